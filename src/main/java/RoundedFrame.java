/*
 * Paints a filled rounded rectangle with an outline as thick as the inherited border field, drawn
 * as nested one-pixel outlines. readFrom and writeTo store the four fields after the Widget data
 * in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/** A rounded-rectangle border */
public final class RoundedFrame extends Widget {
	private int fillColor;
	private int arcWidth;
	private int arcHeight;
	private int borderColor;

	public RoundedFrame(final int fillColor, final int arcWidth, final int arcHeight, final int borderColor, final int border) {
		this.fillColor = fillColor;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
		this.borderColor = borderColor;
		this.border = border;
	}

	public final void draw(final int x, final int y, int w, int h, final Graphics g) {
		// Fill the background
		g.setColor(fillColor);
		g.fillRoundRect(x, y, w, h, arcWidth, arcHeight);
		// Outlines cover one pixel more than their width and height, so the size is reduced to
		// keep them inside the fill.
		--w;
		--h;

		// Draw the border
		g.setColor(borderColor);
		g.drawRoundRect(x, y, w, h, arcWidth, arcHeight);
		if (border > 1) {
			// Each inner outline shrinks two pixels: border 3 with w=19 adds outlines of width 15
			// and 17.
			for (int i = border - 1; i > 0; i--) {
				g.drawRoundRect(x+i, y+i, w-2*i, h-2*i, arcWidth, arcHeight);
			}
		}
	}
	public RoundedFrame() {}

	public final void readFrom(final DataInputStream dis) throws IOException {
		super.readFrom(dis);
		arcHeight = dis.readInt();
		arcWidth = dis.readInt();
		borderColor = dis.readInt();
		fillColor = dis.readInt();
	}

	public final void writeTo(final DataOutputStream dos) throws IOException {
		super.writeTo(dos);
		dos.writeInt(arcHeight);
		dos.writeInt(arcWidth);
		dos.writeInt(borderColor);
		dos.writeInt(fillColor);
	}
}

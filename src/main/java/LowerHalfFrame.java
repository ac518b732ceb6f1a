/*
 * Paints a frame whose top corners are rounded and whose lower half is square: it fills and
 * outlines a rounded rectangle, then paints over the lower half with a plain rectangle and
 * straight border lines. The border thickness comes from the inherited border field and is drawn
 * as nested outlines one pixel apart. readFrom and writeTo use the same field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/** A lower-half frame border */
public final class LowerHalfFrame extends Widget {
	private int fillColor;
	private int arcWidth;
	private int arcHeight;
	private int borderColor;

	public LowerHalfFrame(final int fillColor, final int arcWidth, final int arcHeight, final int borderColor, final int border) {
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
		// keep the outline inside the fill.
		--w;
		--h;

		// Draw the border
		g.setColor(borderColor);
		g.drawRoundRect(x, y, w, h, arcWidth, arcHeight);
		if (border > 1) {
			for (int i = border-1; i > 0; i--) {
				g.drawRoundRect(x + i, y + i, w - (i << 1), h - (i << 1), arcWidth, arcHeight);
			}
		}

		// Fill the background
		g.setColor(fillColor);
		// hh is the first row of the lower half, one row lower when h is odd: y=0, h=9 gives hh=5
		// and rows 5 to 9.
		int hh = y + (h/2);
		if ((h&1)==1) ++hh;
		final int hh2 = h/2;
		// Width w - 2*border + 1 leaves the border columns on both sides unpainted.
		g.fillRect(x + border, hh, w - 2*border + 1, 1 + hh2);

		// Draw the border
		g.setColor(borderColor);
		g.drawLine(x, hh, x, hh + h/2);
		g.drawLine(x+w, hh, x+w, hh + h/2);
		g.drawLine(x, hh + h/2, x + w, hh + h/2);
		if (border > 1) {
			for (int i = border-1; i > 0; i--) {
				g.drawLine(x+i, hh, x+i, hh + h/2);
				g.drawLine(x+w-i, hh, x+w-i, hh + h/2);
				g.drawLine(x, hh + hh2-i, x + w, hh + hh2-i);
			}
		}
	}
	public LowerHalfFrame() {}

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

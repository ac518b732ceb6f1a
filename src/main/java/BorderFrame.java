/*
 * Draws a rectangular border as nested one-pixel outlines in one color. It stores that color on a
 * data stream after the base class's fields, so readFrom and writeTo must keep the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class BorderFrame extends Border {

    public int borderColor;


    public BorderFrame(int aColor, int aThickness) {
	borderColor = aColor;
	thickness = aThickness;
    }

    public final void paint(int x, int y, int width, int height, Graphics g) {
	// drawRect covers width+1 by height+1 pixels, so shrinking by one keeps the outline inside the
	// given area.
	width--;
	height--;
	g.setColor(borderColor);
	g.drawRect(x, y, width, height);
	if (thickness > 1) {
	    int i = thickness - 1;
	    while (i > 0) {
		g.drawRect(x + i, y + i, width - (i << 1), height - (i << 1));
		i--;
	    }
	}
    }

    public final void readFrom(DataInputStream aStream) throws IOException {
	super.readFrom(aStream);
	borderColor = aStream.readInt();
    }

    public final void writeTo(DataOutputStream aStream) throws IOException {
	super.writeTo(aStream);
	aStream.writeInt(borderColor);
    }

    public BorderFrame() {}
}

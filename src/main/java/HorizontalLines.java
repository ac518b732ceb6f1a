/*
 * Draws a horizontal rule of one color from x to x+width, and writes that color after the base
 * class's fields on a data stream.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class HorizontalLines extends Border {

    private int lineColor;


    public HorizontalLines(int aColor, int aThickness) {
	lineColor = aColor;
	thickness = aThickness;
    }

    public final void paint(int x, int y, int width, int height, Graphics g) {
	g.setColor(lineColor);
	int right = x + width;
	g.drawLine(x, y, right, y);
	if (thickness > 1) {
	    // Extra lines stack upward from y, so a thickness of 3 at y 10 draws rows 10, 9 and 8.
	    int i = thickness - 1;
	    while (i > 0) {
		g.drawLine(x, y - i, right, y - i);
		i--;
	    }
	}
    }

    public final void readFrom(DataInputStream aStream) throws IOException {
	super.readFrom(aStream);
	lineColor = aStream.readInt();
    }

    public final void writeTo(DataOutputStream aStream) throws IOException {
	super.writeTo(aStream);
	aStream.writeInt(lineColor);
    }

    public HorizontalLines() {}
}

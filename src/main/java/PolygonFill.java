/*
 * Fills a rectangle as a four-point polygon through DirectGraphics, passing the color as ARGB so
 * its top byte is the alpha. The point arrays are kept between draws and rewritten only when the
 * position or size changes. On a stream it writes the base fields, the color, and for each array a
 * presence flag, its length and its values; readFrom keeps the current array when the flag is
 * false.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class PolygonFill extends Widget {

    private int color;
    private int[] xPoints;
    private int[] yPoints;    


    public PolygonFill(int aColor) {
	color = aColor;
	xPoints = new int[4];
	// Integer.MIN_VALUE differs from any normal coordinate, so the first draw always fills in the
	// points.
	xPoints[0] = Integer.MIN_VALUE;
	yPoints = new int[4];
	yPoints[0] = Integer.MIN_VALUE;
    }

    public final void draw(int x, int y, int width, int height, Graphics g) {
	DirectGraphics direct = DirectUtils.getDirectGraphics(g);

	// Only initialize points once, or when layout changes
	if ((xPoints[0] != x) || (xPoints[1] != x + width)) {
	    // Corners go clockwise from top-left: drawing at x 10, y 5 with size 100 by 20 gives x 10,
	    // 110, 110, 10 and y 5, 5, 25, 25.
	    xPoints[0] = x;
	    xPoints[1] = x + width;
	    xPoints[2] = x + width;
	    xPoints[3] = x;
	}

	if ((yPoints[0] != y) || (yPoints[2] != y + height)) {
	    yPoints[0] = y;
	    yPoints[1] = y;
	    yPoints[2] = y + height;
	    yPoints[3] = y + height;
	}

	direct.fillPolygon(xPoints, 0, yPoints, 0, 4, color);
    }

    public final void onShow() {}

    public final void readFrom(DataInputStream aStream) throws IOException {
	super.readFrom(aStream);
	color = aStream.readInt();
	if (aStream.readBoolean()) {
	    int itemCount = aStream.readInt();
	    xPoints = new int[itemCount];
	    for (int i = 0; i < itemCount; i++) {
		xPoints[i] = aStream.readInt();
	    }
	}
	if (aStream.readBoolean()) {
	    int itemCount = aStream.readInt();
	    yPoints = new int[itemCount];
	    for (int i = 0; i < itemCount; i++) {
		yPoints[i] = aStream.readInt();
	    }
	}
    }

    public final void writeTo(DataOutputStream aStream) throws IOException {
	super.writeTo(aStream);
	aStream.writeInt(color);
	if (xPoints != null) {
	    aStream.writeBoolean(true);
	    int itemCount = xPoints.length;
	    aStream.writeInt(itemCount);
	    for (int i = 0; i < itemCount; i++) {
		aStream.writeInt(xPoints[i]);
	    }
	} else {
	    aStream.writeBoolean(false);
	}
	if (yPoints != null) {
	    aStream.writeBoolean(true);
	    int itemCount = yPoints.length;
	    aStream.writeInt(itemCount);
	    for (int i = 0; i < itemCount; i++) {
		aStream.writeInt(yPoints[i]);
	    }
	} else {
	    aStream.writeBoolean(false);
	}
    }

    public PolygonFill() {}
}

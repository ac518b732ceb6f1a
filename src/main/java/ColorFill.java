/*
 * Fills a rectangle with one color, taken from a ColorSource on the first draw and cached after
 * that. Its stream form is the base fields, the color, a presence flag followed by the source,
 * then the resolved flag, and readFrom reads them in that order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ColorFill extends Widget {

    private int color;
    private boolean colorResolved;
    private ColorSource colorSource;
    

    public ColorFill(ColorSource aColorSource) {
	colorSource = aColorSource;
	colorResolved = false;
    }

    public final void draw(int x, int y, int width, int height, Graphics g) {
	if (colorResolved == false) {
	    color = colorSource.getColor();
	    colorResolved = true;
	    // Once the color is resolved the source is dropped, so writeTo then records no source.
	    colorSource = null;
	}

	g.setColor(color);
	g.fillRect(x, y, width, height);
    }

    public final void readFrom(DataInputStream aStream) throws IOException {
	super.readFrom(aStream);
	color = aStream.readInt();
	if (aStream.readBoolean()) {
	    colorSource = new ColorSource();
	    colorSource.readFrom(aStream);
	}
	colorResolved = aStream.readBoolean();
    }

    public final void writeTo(DataOutputStream aStream) throws IOException {
	super.writeTo(aStream);
	aStream.writeInt(color);
	if (colorSource != null) {
	    aStream.writeBoolean(true);
	    colorSource.writeTo(aStream);
	} else {
	    aStream.writeBoolean(false);
	}
	aStream.writeBoolean(colorResolved);
    }

    public ColorFill() {}
}

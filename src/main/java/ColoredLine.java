/*
 * A border drawn as a single-colour horizontal line along the bottom edge of a box, with its
 * colour serialized after the data the parent Border reads and writes.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ColoredLine extends Border {
    private int color;

    public ColoredLine(int c, int t) {
        color = c;
        thickness = t;
    }

    /**
     * Draws the bottom row at y + height, then one row upward for each extra unit of thickness;
     * with thickness 3 it draws rows y + height, y + height - 1 and y + height - 2.
     */
    public final void paint(int x, int y, int width, int height, Graphics g) {
        g.setColor(color);
        g.drawLine(x, y + height, x + width, y + height);
        if (thickness > 1) {
            for (int i = thickness - 1; i > 0 ; i--) {
                g.drawLine(x, y + height - i, x + width, y + height - i);
            }
        }
    }


    public ColoredLine() {
    }

    /**
     * Must read the same fields in the same order that writeTo writes them: the parent's data
     * first, then the colour int.
     */
    public final void readFrom(DataInputStream dis) throws IOException {
        super.readFrom(dis);

        color = dis.readInt();
    }

    public final void writeTo(DataOutputStream dos) throws IOException {
        super.writeTo(dos);

        dos.writeInt(color);
    }
}

/*
 * Base for borders drawn around an area, with a thickness that is saved and restored as a single
 * int; subclasses supply paint, and readFrom reads the same order writeTo writes.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A border drawn around an item or screen.
 */
public abstract class Border implements Persistable {
    public int thickness;

    public static boolean isActive() {
        return false;
    }

    public abstract void paint(int x, int y, int width, int height, Graphics g);

    public void readFrom(DataInputStream in) throws IOException {
        thickness = in.readInt();
    }

    public void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(thickness);
    }
}

/*
 * Holds one RGB colour that is saved and restored as a single int; the no-argument constructor
 * leaves it 0 until readFrom fills it.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An RGB colour value.
 */
public class ColorSource implements Persistable {
    private int color;

    public ColorSource() {
    }

    public ColorSource(int rgb) {
        color = rgb;
    }

    public int getColor() {
        return color;
    }

    public void readFrom(DataInputStream in) throws IOException {
        color = in.readInt();
    }

    public void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(color);
    }
}

/*
 * Contract for objects that write their state to a data stream and read it back.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Persistable {

    public void writeTo(DataOutputStream dataoutputstream)
        throws IOException;

    public void readFrom(DataInputStream datainputstream)
        throws IOException;
}

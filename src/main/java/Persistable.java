import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Persistable {

    public void writeState(DataOutputStream dataoutputstream)
        throws IOException;

    public void readState(DataInputStream datainputstream)
        throws IOException;
}

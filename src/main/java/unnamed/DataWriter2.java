package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Big-endian writer of packet heads and bodies. */
public class DataWriter2 extends DataOutputStream {

    public DataWriter2(OutputStream out) {
        super(out);
    }

    /** Writes one byte a char, so a length written before it counts chars and bytes alike. */
    public void writeString(String s) throws IOException {
        writeBytes(s);
    }
}

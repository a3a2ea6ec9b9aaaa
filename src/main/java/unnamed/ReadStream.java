package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Big-endian reader of packet heads and bodies. */
public class ReadStream extends DataInputStream {

    public ReadStream(InputStream in) {
        super(in);
    }

    /** Reads len bytes as GBK text (ASCII reads as itself). */
    public String readString(int len) throws IOException {
        byte[] bytes = new byte[len];
        readFully(bytes);
        return new String(bytes, "GBK");
    }
}

package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/** A data file of the app's bundle, read as a stream. */
public class DataFileInputStream extends DataInputStream {

    public DataFileInputStream(InputStream in) {
        super(in);
    }
}

package unnamed;

import java.io.OutputStream;

/** The writer of a request packet: a DataWriter2 that tells how much it has written. */
public class PacketWriter extends DataWriter2 {

    public PacketWriter(OutputStream out) {
        super(out);
    }

    public int writtenLength() {
        return size();
    }
}

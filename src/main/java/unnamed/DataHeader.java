/*
 * Reads a fixed 26-byte header at an offset into the MiniDataHead fields plus a trailing two-byte
 * marker, and treats the header as invalid when that marker reads -256. Bad bounds or a read error
 * give null, and data the legacy codec does not recognize throws.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class DataHeader extends MiniDataHead {
    private short marker;

    private DataHeader() {
        headLength = 26;
    }

    public static DataHeader parse(byte[] data, int index, int len) {
        // At least 26 bytes must remain after index, whatever len says; len is only checked to fit
        // inside the array.
        if (index < 0 || len < 0 || len > data.length - index || data.length - index < 26) {
            return null;
        }
        if (!PacketCodec.getLegacyCodec().isExpectedType(data)) {
            throw new IllegalArgumentException("old version should not go this way");
        }
        ReadStream stream = new ReadStream(new ByteArrayInputStream(data, index, 26));

        try {
            int h = stream.readUnsignedShort();
            int d = stream.readInt();
            int dt = stream.readInt();
            int p = stream.readUnsignedShort();
            int dl = stream.readInt();
            int fiId = stream.readInt();
            int tl = stream.readInt();
            // A raw value of 65280 (0xFF00) becomes -256 after the cast, which is the value
            // isValid rejects.
            short mk = (short) stream.readUnsignedShort();
            DataHeader dataHead = new DataHeader();
            dataHead.headLength = h;
            dataHead.id = d;
            dataHead.type = dt;
            dataHead.pageId = p;
            dataHead.dataLength = dl;
            dataHead.frameId = fiId;
            dataHead.textLength = tl;
            dataHead.marker = mk;
            return dataHead;
        } catch (IOException ex) {
            // A read failure is printed and gives null; the finally block still closes the stream
            // and ignores any error from closing it.
            ex.printStackTrace();
            return null;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    public boolean isValid() {
        return marker != -256;
    }
}

/*
 * Holds lazily created single instances of the standard and legacy codecs. Static helpers read and
 * write big-endian shorts at fixed head offsets: the leading length at bytes 0-1 and the type at
 * bytes 10-11. Subclasses supply checkLength.
 */
package unnamed;

public abstract class PacketCodec {

    private static volatile StandardPacketCodec standardCodec;
    private static volatile ProtocolCheck legacyCodec;

    public static StandardPacketCodec getStandardCodec() {
        if (standardCodec == null) {
            // Double-checked locking on the volatile field creates one instance even under
            // concurrent first calls. The lock object is the codec's class, not PacketCodec.
            synchronized (StandardPacketCodec.class) {
                if (standardCodec == null) {
                    standardCodec = new StandardPacketCodec();
                }
            }
        }
        return standardCodec;
    }

    public static ProtocolCheck getLegacyCodec() {
        if (legacyCodec == null) {
            synchronized (ProtocolCheck.class) {
                if (legacyCodec == null) {
                    legacyCodec = new ProtocolCheck();
                }
            }
        }
        return legacyCodec;
    }

    static byte[] copyOfRange(byte[] src, int index, int length) {
        // Only length is validated against the whole array here; a range running past the end is
        // left to System.arraycopy, which throws IndexOutOfBoundsException.
        if (length > src.length || index < 0 || length < 0) {
            throw new IllegalArgumentException(
                    "length is " + length + ", index is " + index + ", bufflen is " + src.length);
        }
        byte[] ret = new byte[length];
        System.arraycopy(src, index, ret, 0, length);
        return ret;
    }

    /**
     * Needs at least 4 bytes although only the first 2 are read. Null or shorter input gives -1.
     * The signed result means bytes FF FF also give -1. The head's fields are big-endian, as
     * MiniDataHead writes them.
     */
    static int readLength(byte[] data) {
        if (data != null && data.length >= 2 + 2) {
            // 读取前2个字节，也仅需读取前2个字节
            return (short) ((data[0] & 0xff) << 8 | data[1] & 0xff);
        }
        return -1;
    }

    public static void writeLeadingShort(byte[] data, short leadingShort) {
        if (data == null || data.length < 2) {
            return;
        }
        // High byte first: 0x1234 stores 0x12 then 0x34. Null or shorter arrays are left
        // unchanged.
        data[0] = (byte) (leadingShort >> 8);
        data[1] = (byte) leadingShort;
    }

    static short readType(byte[] data) {
        // No bounds check: callers must pass at least 12 bytes, which StandardPacketCodec.isValid
        // ensures by calling checkLength first.
        return (short) ((data[10] & 0xff) << 8 | data[11] & 0xff);
    }

    static void writeType(byte[] data, short type) {
        if (data == null || data.length < 10 + 2) {
            return;
        }
        data[10] = (byte) (type >> 8);
        data[11] = (byte) type;
    }

    protected abstract boolean checkLength(byte[] data);

}

package unnamed;

public abstract class PacketCodec {

    private static StandardPacketCodec standardCodec;
    private static ProtocolCheck legacyCodec;

    /**
     * Lazily created singleton, built on the first call.
     */
    public static StandardPacketCodec getStandardCodec() {
        if (standardCodec == null) {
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
        // Only length is checked against the whole array. For example, src of 10 bytes with index
        // 9 and length 2 passes here, then System.arraycopy throws.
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
     * The signed result means bytes FF FF also give -1.
     */
    static int readLength(byte[] data) {
        if (data != null && data.length >= 2 + 2) {
            // 读取前2个字节，也仅需读取前2个字节
            return (int) ByteConverter.bytesToShort(copyOfRange(data, 0, 2));
        }
        return -1;
    }

    /**
     * Arrays shorter than 2 bytes are left untouched.
     */
    public static void writeLeadingShort(byte[] data, short leadingShort) {
        if (data == null || data.length < 2) {
            return;
        }
        byte[] bs = ByteConverter.shortToBytes(leadingShort);
        System.arraycopy(bs, 0, data, 0, bs.length);
    }

    /**
     * Reads bytes 10–11. There is no length guard, so callers must supply at least 12 bytes.
     */
    static short readType(byte[] data) {
        return ByteConverter.bytesToShort(copyOfRange(data, 10, 2));
    }

    static void writeType(byte[] data, short type) {
        // Arrays shorter than 12 bytes are silently ignored.
        if (data == null || data.length < 10 + 2) {
            return;
        }
        byte[] bs = ByteConverter.shortToBytes(type);
        System.arraycopy(bs, 0, data, 10, 2);
    }

    protected abstract boolean checkLength(byte[] data);

}

/*
 * Packs int and short values into little-endian byte arrays and unpacks a two-byte little-endian
 * array back into a short. StandardPacketCodec uses intToBytes for the fields it writes.
 */
package unnamed;

/**
 * 字节转换工具
 */
public class ByteConverter {

    /**
     * int值转4字节数组
     * （目标字节序为：小端）
     *
     * @param value int值
     * @return 字节数组
     */
    public static byte[] intToBytes(int value) {
        byte[] dst = new byte[4];
        int len = dst.length;
        for (int i = 0; i < len; i++) {
            int offset = i * 8;
            // Shifting by i*8 puts the least significant byte first, so 0x01020304 yields 04 03 02
            // 01.
            dst[i] = (byte) ((value >> offset) & 0xff);
        }
        return dst;
    }

    /**
     * short值转2字节数组
     * （目标字节序为：小端）
     *
     * @param value short值
     * @return 字节数组
     */
    public static byte[] shortToBytes(short value) {
        byte[] dst = new byte[2];
        int len = dst.length;
        for (int i = 0; i < len; i++) {
            int offset = i * 8;
            dst[i] = (byte) ((value >> offset) & 0xff);
        }
        return dst;
    }

    /**
     * 2字节数组转short值
     * （源字节序为：小端）
     *
     * @param data 字节数组
     * @return short值
     */
    public static short bytesToShort(byte[] data) {
        if (data == null || data.length != 2) {
            throw new IllegalArgumentException("input data is illegal");
        }
        short value = 0;
        for (int i = data.length - 1; i >= 0; i--) {
            // The compound assignment narrows the int back to a short, so {0x34, 0x12} gives
            // 0x1234 and {0x00, 0x80} gives -32768.
            value |= ((data[i] & 0xff) << (i * 8));
        }
        return value;
    }

}

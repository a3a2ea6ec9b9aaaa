/*
 * Validates standard-protocol packets: at least 34 bytes and a type of -253 or more. It writes
 * little-endian int fields into them, a checksum at bytes 28-31 and the data head length at bytes
 * 12-15, skipping each write when the data fails its check.
 */
package unnamed;

/**
 * 标准协议编解码器
 */
public class StandardPacketCodec extends PacketCodec {

    @Override
    protected boolean checkLength(byte[] data) {
        return data != null && data.length >= 24;
    }

    public boolean isValid(byte[] data) {
        return checkLength(data) && readType(data) >= -253 && data.length >= 34;
    }

    public void writeChecksum(byte[] data, int checksum) {
        if (data == null || data.length < 34) {
            return;
        }
        byte[] bs = ByteConverter.intToBytes(checksum);
        System.arraycopy(bs, 0, data, 28, 4);
    }


    public void writeDataHeadLength(byte[] data, int length) {
        if (!isValid(data)) {
            return;
        }
        byte[] bs = ByteConverter.intToBytes(length);
        System.arraycopy(bs, 0, data, 12, 4);
    }

}

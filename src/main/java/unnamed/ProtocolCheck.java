/*
 * Accepts packets of 24 or more bytes and flags those whose read length equals 26.
 */
package unnamed;

public class ProtocolCheck extends PacketCodec {
    @Override
    protected boolean checkLength(byte[] data) {
        return data != null && data.length >= 24;
    }

    public boolean isExpectedType(byte[] data) {
        return readLength(data) == 26;
    }
}

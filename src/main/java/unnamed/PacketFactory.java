/*
 * Chooses the head class. create follows ProtocolSwitch, parse uses the extended head when the
 * standard codec accepts the bytes, and parseLegacy uses DataHeader when the legacy codec
 * recognizes the type; otherwise both fall back to MiniDataHead.parseHead.
 */
package unnamed;

public class PacketFactory {

    public static MiniDataHead create() {
        if (ProtocolSwitch.isEnabled()) {
            return new ExtendedMiniDataHead();
        }
        return new MiniDataHead();
    }

    public static MiniDataHead parse(byte[] data, int index, int len) {
        if (PacketCodec.getStandardCodec().isValid(data)) {
            return ExtendedMiniDataHead.parseExtended(data, index, len);
        }
        return MiniDataHead.parseHead(data, index, len);
    }

    public static MiniDataHead parseLegacy(byte[] data, int index, int len) {
        if (PacketCodec.getLegacyCodec().isExpectedType(data)) {
            return DataHeader.parse(data, index, len);
        }
        return MiniDataHead.parseHead(data, index, len);
    }
}

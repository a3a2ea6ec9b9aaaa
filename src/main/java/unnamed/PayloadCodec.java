/*
 * Prepares a packet for sending: unwrap leaves packets the standard codec rejects untouched, and
 * for valid ones computes a CRC, writes it into the header, encodes the bytes after the header and
 * returns header plus encoded body. If the CRC or the encoding fails, it turns ProtocolSwitch off
 * and returns the packet with six header bytes removed instead. Codes travel in WrapData: 0
 * success, -1 CRC input failure, -2 empty encoding, -3 no body.
 */
package unnamed;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class PayloadCodec {
    private static final byte[] magicTag = "TONG".getBytes();
    private static final byte[] defaultKey = "0".getBytes();

    /**
     * CRC input is the applet version string, the magic tag, the body after offset 34 and the key
     * string, or the default key when that is null or empty. A buffer shorter than 34 bytes gives
     * a negative length, and write throws IndexOutOfBoundsException.
     */
    private static byte[] buildPacket(byte[] buffer, String str) {
        if (buffer == null) {
            throw new NullPointerException("input buffer is null");
        }

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        try {
            bao.write(HardwareConfigManager.fullAppletVersion.getBytes());
            bao.write(magicTag);
            bao.write(buffer, 34, buffer.length - 34);

            if (TextUtils.isEmpty(str)) {
                bao.write(defaultKey);
            } else {
                bao.write(str.getBytes());
            }

            return bao.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static int checksum(byte[] buffer, String str) {
        byte[] data = buildPacket(buffer, str);
        if (data == null) {
            return -1;
        }
        return SecurityModuleManager.getInstance().computeCrc(data);
    }

    private static WrapData encodePayload(byte[] buffer, String str) {
        int crc = checksum(buffer, str);
        if (crc == -1) {
            return new WrapData(-1);
        }

        // The checksum goes into the caller's array itself, so the input is altered even when
        // encoding later fails.
        PacketCodec.getStandardCodec().writeChecksum(buffer, crc);
        // The first 34 bytes are the header; only the rest is encoded.
        if (buffer.length > 34) {
            byte[] secondArr = Arrays.copyOfRange(buffer, 34, buffer.length);
            byte[] bytes = SecurityModuleManager.getInstance().encodeBase64(secondArr);

            if (bytes != null && bytes.length != 0) {
                // The header's length field must hold the encoded size; e.g. a 100-byte packet
                // whose 66-byte body encodes to 88 bytes yields a 122-byte result with 88
                // recorded.
                PacketCodec.getStandardCodec().writeDataHeadLength(buffer, bytes.length);

                byte[] result = new byte[bytes.length + 34];
                System.arraycopy(buffer, 0, result, 0, 34);
                System.arraycopy(bytes, 0, result, 34, bytes.length);
                return new WrapData(0, result);
            }
            return new WrapData(-2);
        }
        // A packet of exactly 34 bytes has nothing to encode; -3 is neither success nor failure,
        // so unwrap returns it as is.
        return new WrapData(-3, buffer);
    }

    private static byte[] stripHeader(byte[] rawData) {
        if (PacketCodec.getStandardCodec().isValid(rawData)) {
            // Drops the six bytes between offsets 28 and 34.
            byte[] result = new byte[rawData.length - 6];
            // e.g. 100 bytes in, 94 out: offsets 0 to 27 kept, then 34 to 99 moved down to 28.
            System.arraycopy(rawData, 0, result, 0, 28);
            System.arraycopy(rawData, 34, result, 28, rawData.length - 34);
            PacketCodec.writeType(result, (short) -256);
            PacketCodec.writeLeadingShort(result, (short) 28);
            return result;
        }
        throw new IllegalStateException("go wrong way");
    }

    public static byte[] unwrap(byte[] input, String str) {
        if (input == null || input.length == 0) {
            throw new NullPointerException("input buffer is null");
        }
        if (!PacketCodec.getStandardCodec().isValid(input)) {
            return input;
        }

        WrapData wrapData = encodePayload(input, str);
        if (wrapData.isSuccess()) {
            return wrapData.data;
        }
        // Only codes -1 and -2 take this fallback; the switch is disabled before the shortened
        // packet is built.
        if (wrapData.isFailure()) {
            ProtocolSwitch.setEnabled(false);
            return stripHeader(input);
        }
        return input;
    }

    /**
     * data is set only by the two-argument constructor and stays null for codes -1 and -2.
     */
    public static class WrapData {
        private int errorCode;
        public byte[] data;

        WrapData(int errorCode) {
            this.errorCode = errorCode;
        }

        WrapData(int errorCode, byte[] data) {
            this.errorCode = errorCode;
            this.data = data;
        }

        boolean isSuccess() {
            return errorCode == 0;
        }

        boolean isFailure() {
            return errorCode == -2 || errorCode == -1;
        }

        @Override
        public String toString() {
            return "WrapData{" +
                    "errorCode=" + errorCode +
                    ", data=" + Arrays.toString(data) +
                    '}';
        }
    }
}

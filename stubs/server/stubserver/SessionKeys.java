/*
 * Part of the stand-in quote/trade server: the key pair whose public half the app ships as
 * src/main/assets/pubkey.dat (512-bit modulus at offset 0xC2, e = 65537), made for the stand-in,
 * and the session-key handling the client's trade login and encrypted pages use: the login frame
 * (12001, 12102) carries RSA(PKCS#1 type 2)(u16 random + 16-byte AES key) as its text; a frame of
 * an encrypted page carries AES-CTR(zero counter)(u16 id, u16 random, u16 type, text, data, zero
 * pad to 8), with type bit 0x10000000 (0x50000000 for the login frame).
 */
package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class SessionKeys {
    static final BigInteger MODULUS = new BigInteger(
            "b12854a3474eb838c78f89679b3116213cf4d31ac9a24bdd23a66a13403cd0629320abc929f5ad8012258b9e97581d4ada63cb3745f0cb2af97a7140ce3e9929", 16);
    static final BigInteger PRIVATE_EXPONENT = new BigInteger(
            "384a705a51561a0330a5d32b308cb0536f62fb910f709a5a71f176d3171e3bb80db8aba7d4d742672333b7923030e5e700ffc52bb4394c8f18b524f9d471dc1", 16);
    static final int ENCRYPTED = 0x10000000, LOGIN_ENCRYPTED = 0x50000000;

    private SessionKeys() {
    }

    static boolean isLoginFrame(int frameId) {
        return frameId == 12001 || frameId == 12102;
    }

    /** The random and the AES key of a login frame's text, or null when it does not decrypt. */
    static byte[] openLoginKey(byte[] blob) {
        byte[] m = new BigInteger(1, blob).modPow(PRIVATE_EXPONENT, MODULUS).toByteArray();
        byte[] block = new byte[64];
        int n = Math.min(m.length, 64);
        System.arraycopy(m, m.length - n, block, 64 - n, n);
        if (block[0] != 0 || block[1] != 2) {
            return null;
        }
        int i = 2;
        while (i < 64 && block[i] != 0) {
            i++;
        }
        byte[] payload = Arrays.copyOfRange(block, Math.min(i + 1, 64), 64);
        return payload.length == 18 ? payload : null;
    }

    static void aes(byte[] key, byte[] buf) {
        try {
            Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(new byte[16]));
            c.doFinal(buf, 0, buf.length, buf, 0);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes the session key from a login frame and opens an encrypted frame in place, so the
     * request reads as if it had been sent plain. Returns false when it cannot be opened.
     */
    static boolean open(QuoteTradeServer.Session s, Wire.Packet p) {
        boolean loginFrame = isLoginFrame(p.frameId) && p.textBytes.length > 0 && p.textBytes.length <= 64
                && p.data.length > 0 && (p.type & Wire.TYPE_ASCII_TEXT) == 0;
        if (loginFrame) {
            byte[] k = openLoginKey(p.textBytes);
            if (k == null) {
                return false;
            }
            s.aesKey = Arrays.copyOfRange(k, 2, 18);
            p.textBytes = new byte[0];
            p.text = "";
        }
        if ((p.type & LOGIN_ENCRYPTED) == LOGIN_ENCRYPTED && loginFrame) {
            p.data = unwrap(s.aesKey, p.data);
        } else if ((p.type & ENCRYPTED) != 0) {
            if (s.aesKey == null) {
                return false;
            }
            byte[] all = new byte[p.textBytes.length + p.data.length];
            System.arraycopy(p.textBytes, 0, all, 0, p.textBytes.length);
            System.arraycopy(p.data, 0, all, p.textBytes.length, p.data.length);
            byte[] plain = unwrap(s.aesKey, all);
            int textLength = Math.min(p.textBytes.length, plain.length);
            p.textBytes = Arrays.copyOf(plain, textLength);
            p.text = (p.type & Wire.TYPE_ASCII_TEXT) != 0
                    ? new String(p.textBytes, StandardCharsets.ISO_8859_1)
                    : new String(p.textBytes, StandardCharsets.UTF_16BE);
            p.data = Arrays.copyOfRange(plain, textLength, plain.length);
        }
        return true;
    }

    /** Decrypts and drops the 6-byte lead (id, random, type); the zero pad stays at the end. */
    private static byte[] unwrap(byte[] key, byte[] sealed) {
        byte[] b = sealed.clone();
        aes(key, b);
        return b.length <= 6 ? new byte[0] : Arrays.copyOfRange(b, 6, b.length);
    }
}

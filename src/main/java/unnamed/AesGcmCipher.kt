/*
 * Encrypts and decrypts byte arrays with AES in GCM mode without padding, as a BaseCipher whose
 * flag defaults to 2001. Each call builds a new Cipher from the stored key bytes and the companion
 * IV, and any exception is printed and returned as null.
 */
package unnamed

import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AesGcmCipher(private var aesKey: ByteArray, flag: Int = 2001) : BaseCipher(flag) {

    /**
     * The key string is encoded with the given charset. AES needs 16, 24 or 32 bytes, so a key of
     * any other length makes cipher.init throw, and every call then returns null.
     */
    constructor(desKeyString: String = defaultKey, charset: Charset = Charsets.UTF_8) : this(desKeyString.toByteArray(charset))

    override fun encrypt(bs: ByteArray?): ByteArray? {
        return try {
            val ivSpec = IvParameterSpec(defaultIv.toByteArray())
            val key = SecretKeySpec(aesKey, "AES")
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec)
            cipher.doFinal(bs)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun decrypt(bs: ByteArray?): ByteArray? {
        try {
            val ivSpec = IvParameterSpec(defaultIv.toByteArray())
            val key = SecretKeySpec(aesKey, "AES")
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec)
            // doFinal checks the GCM tag. Altered input or a different key fails that check, which
            // throws and ends in the null return below.
            return cipher.doFinal(bs)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    companion object {
        private var defaultKey = "YOUR_AES_KEY_16B"
        // the same IV is used for every encryption and decryption
        private var defaultIv = "nationalnational"
    }

}

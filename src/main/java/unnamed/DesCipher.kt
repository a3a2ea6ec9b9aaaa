/*
 * Implements BaseCipher with the JCA "DES" algorithm. Each call rebuilds a secret key from the
 * stored key bytes, creates a fresh Cipher and runs one doFinal over the whole input. Mode and
 * padding are whatever the provider uses for the bare "DES" name, and the default flag is 1001.
 */
package unnamed

import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import kotlin.text.Charsets

/**
 * DES加密
 */
class DesCipher(private val desKey: ByteArray, flag: Int = 1001) : BaseCipher(flag) {

    /**
     * Turns a key string into bytes with the given charset, UTF-8 unless stated.
     */
    constructor(desKeyString: String = "CHANGEME", charset: Charset = Charsets.UTF_8) : this(desKeyString.toByteArray(charset))

    override fun encrypt(data: ByteArray?): ByteArray? {
        val sr = SecureRandom()
        // DESKeySpec reads the first 8 bytes of desKey and throws InvalidKeyException if there are
        // fewer.
        val dkey = DESKeySpec(desKey)
        val factory = SecretKeyFactory.getInstance("DES")
        val key = factory.generateSecret(dkey)
        val cipher = Cipher.getInstance("DES")
        cipher.init(Cipher.ENCRYPT_MODE, key, sr)
        // Null data throws NullPointerException here rather than returning null.
        return cipher.doFinal(data!!)
    }

    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    override fun decrypt(data: ByteArray?): ByteArray? {
        val sr = SecureRandom()
        val dkey = DESKeySpec(desKey)
        val factory = SecretKeyFactory.getInstance("DES")
        val key = factory.generateSecret(dkey)
        val cipher = Cipher.getInstance("DES")
        cipher.init(Cipher.DECRYPT_MODE, key, sr)
        return cipher.doFinal(data)
    }

    companion object {

    }
}

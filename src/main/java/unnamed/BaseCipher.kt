/*
 * Defines the abstract cipher that subclasses complete with encrypt and decrypt, plus helpers
 * built on them. For encryption, text becomes bytes, then goes through encrypt, then becomes
 * Base643 text. The companion methods then add URL encoding or fall back to the plain input.
 * Decryption runs the other way, from Base643 text through decrypt to a string. The flag given at
 * construction is only stored and read back.
 */
package unnamed

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/**
 * 加密器抽象基类
 */
abstract class BaseCipher(private var flag: Int) {

    /**
     * Returns the flag given at construction; DesCipher passes 1001 unless told otherwise.
     */
    fun getFlag(): Int {
        return flag
    }

    /**
     * 对数据进行加密
     */
    abstract fun encrypt(data: ByteArray?): ByteArray?

    /**
     * 对密文进行解密
     */
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    abstract fun decrypt(data: ByteArray?): ByteArray?

    /**
     * 对字符串进行加密
     */
    fun encryptText(content: String?): ByteArray? {
        // Kotlin's toByteArray encodes as UTF-8. A null content gives null data, and DesCipher
        // throws on that.
        val data = content?.toByteArray()
        return encrypt(data)
    }

    /**
     * 对数据进行加密并返回Base64编码的密文
     */
    fun encryptToBase64(content: String?): String? {
        // A null encryption result yields null here, so callers never get encoded text for it;
        // flag 0 is passed to Base643.encodeToString.
        val cipher = encryptText(content) ?: return null
        val b64EncodedResult = Base643.encodeToString(cipher, 0)
        return b64EncodedResult
    }

    /**
     * 对密文进行解密,返回字符串
     */
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    fun decryptToString(data: ByteArray?): String? {
        val decrypt = decrypt(data)
        // Kotlin's String(ByteArray) decodes as UTF-8, matching encryptText; a null decrypt result
        // gives null.
        return if (decrypt != null) String(decrypt) else null
    }

    companion object {
        /**
         * 加密后进行URL编码，无加密器或加密结果为空时返回原文
         */
        @JvmStatic
        fun encryptUrl(content: String, cipher: BaseCipher?): String? {
            // result starts as the plain content, so a null cipher or a null encryption returns
            // the original text, not URL encoded.
            var result = content
            try {
                if (cipher != null) {
                    val encrypted = cipher.encryptToBase64(content)
                    if (encrypted != null) {
                        // Only the Base643 ciphertext is URL encoded, so '+' becomes '%2B', '/'
                        // becomes '%2F' and '=' becomes '%3D'.
                        result = URLEncoder.encode(encrypted)
                    }
                }
                return result
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                return result
            }
        }

        /**
         * 加密为Base64字符串，无加密器或加密结果为空时返回原文
         */
        @JvmStatic
        fun encryptString(content: String, cipher: BaseCipher?): String? {
            val result = content
            try {
                if (cipher != null) {
                    val encrypted = cipher.encryptToBase64(content)
                    if (encrypted != null) {
                        return encrypted
                    }
                }
                return result
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                // Unlike encryptUrl, this path returns an empty string, not the original content,
                // when an UnsupportedEncodingException is caught.
                return ""
            }

        }

        /**
         * 对Base64编码的密文进行解密
         */
        @JvmStatic
        @Throws(
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            InvalidKeySpecException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class,
        )
        fun decryptString(content: String?, baseCipher: BaseCipher): String? {
            // Flag 0 is passed to Base643.decode; decoding and the listed crypto exceptions are
            // not caught here and reach the caller, and a null decryption gives null.
            val baseData = Base643.decode(content, 0)
            val decryptData: String

            try {
                decryptData = baseCipher.decryptToString(baseData) ?: return null
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                return ""
            }

            return decryptData

        }
    }
}

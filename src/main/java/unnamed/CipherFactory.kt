/*
 * Maps a type name to a cipher or digest instance; names match exactly and case-sensitively, so
 * anything unknown, such as "aes", falls back to DesCipher or Md5Digest.
 */
package unnamed

/**
 * 加密器和摘要器创建工厂
 */
object CipherFactory {

    @JvmStatic
    fun createCipher(cipherType: String): BaseCipher =
        when (cipherType) {
            "AES" -> AesGcmCipher()
            "DES" -> DesCipher()
            else -> DesCipher()
        }

    @JvmStatic
    fun createDigest(cipherType: String): Codec =
        when (cipherType) {
            "SHA1" -> Sha1Hasher.getInstance()
            "MD5" -> Md5Digest
            "MD5_System" -> {
                Md5SystemDigest.getInstance()
                Md5Digest // 返回默认的MD5摘要器
            }
            "SHA256" -> Sha256Hasher.getInstance()
            else -> Md5Digest
        }
}

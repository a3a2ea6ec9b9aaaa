/*
 * Codec with id 0 that hashes through a lazily created MD5; encodeString turns the raw digest
 * bytes into a String with the default charset, not hex.
 */
package unnamed

/**
 * Md5算法
 *
 */
object Md5Digest : Codec() {

    private val md5 by lazy {
        MD5()
    }

    override fun encodeString(bytesString: String?): String {
        return String(md5.digest(bytesString?.toByteArray()))
    }

    override fun encodeBytes(data: ByteArray?): ByteArray? {
        return md5.digest(data)
    }

    override fun getId(): Int = 0
}

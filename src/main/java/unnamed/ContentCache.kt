/*
 * Caches string content, each entry sized by its value's UTF-8 byte count.
 */
package unnamed

@PublishedApi
internal class ContentCache :
    SizeBoundedCache<String, String>(4194304) {

    override fun sizeOf2(key: String, value: String): Int {
        return value.toByteArray().size
    }

}

/*
 * Holds parsers by name in registration order; parse hands the bytes to the first parser whose
 * matches accepts the header.
 */
package unnamed

object ParserRegistry {
    private val parsers: MutableMap<String, MessageParser2> = LinkedHashMap()

    @JvmStatic
    @Synchronized
    fun parse(
            header: MiniDataHead?,
            data: ByteArray?,
            offset: Int,
            len: Int
    ): ResponseData? {
        var result: ResponseData? = null
        for (parser in parsers.values) {
            if (parser.matches(header)) {
                result = parser.parse(data, offset, len)
                break
            }
        }
        return result
    }

    @Synchronized
    fun register(parser: MessageParser2?): Boolean {
        if (parser != null) {
            // A duplicate name replaces the earlier parser but keeps that parser's original place
            // in the order.
            parsers[parser.name] = parser
            return true
        }
        return false
    }
}

/*
 * Parser contract: matches selects by header, and parse turns bytes into a response.
 */
package unnamed

interface MessageParser2 {
    val name: String

    fun matches(header: MiniDataHead?): Boolean

    fun parse(data: ByteArray?, offset: Int, len: Int): ResponseData?
}

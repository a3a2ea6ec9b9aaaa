/*
 * Claims headers with type 0 and page id field 13 and returns a copy of the requested byte range
 * as a BinaryMessage.
 */
package unnamed

class InstanceReceiveParser : MessageParser2 {
    override val name: String
        get() = "sid_instance_receive"

    override fun matches(header: MiniDataHead?): Boolean {
        return header != null && header.type == 0 && header.getPageIdField() == 13
    }

    override fun parse(
            data: ByteArray?,
            offset: Int,
            len: Int
    ): ResponseData? {
        // Offset must lie inside the array and len must fit after it; an empty array always fails
        // this check, so null comes back.
        if (data == null || offset < 0 || offset > data.size - 1 || len < 0 || len > data.size - offset) {
            return null
        }
        return createResponse(data, offset, len)
    }

    /**
     * 拷贝 offset 起的 len 个字节，包装成二进制响应
     */
    private fun createResponse(
            data: ByteArray,
            offset: Int,
            len: Int
    ): ResponseData {
        val bytes = ByteArray(len)
        System.arraycopy(data, offset, bytes, 0, len)
        return BinaryMessage(3, bytes, null)
    }
}

/*
 * Collects key-value pairs in insertion order and joins them into a CRLF-separated text block.
 */
package unnamed

/**
 * 简单请求参数构建类
 * 把 属性:属性值 转换成 属性=属性值\r\n 形式 固定参数形式
 */
class RequestParamsBuilder @JvmOverloads constructor(
        private val needCount: Boolean = true
) {

    /**
     * mutableMapOf keeps insertion order, so build writes keys in the order they were first put;
     * putting a key again overwrites its value in place.
     */
    private val params: MutableMap<String, String?> = mutableMapOf()

    fun put(
            key: String,
            value: String?
    ) = apply { params[key] = value }


    fun put(
            key: String,
            value: Int
    ) = apply { params[key] = value.toString() }


    /**
     * 拼接成 key=value 形式，各项之间用\r\n 区分
     * needCount 为 true 时先写入 ctrlcount=参数个数
     * 没有参数时返回 null
     */
    fun build(): String? {
        return when {
            params.isEmpty() -> null
            else -> {
                var number = 0
                buildString {
                    if (needCount) {
                        append("ctrlcount=")
                        append(params.size)
                        append("\r\n")
                    }
                    params.forEach { (key, value) ->
                        ++number
                        append(key)
                        append("=")
                        // A null value is appended as the text "null".
                        append(value)

                        // Example: put("a","1").put("b",2) builds "ctrlcount=2\r\na=1\r\nb=2",
                        // with no separator after the last pair.
                        if (params.size != number) {
                            append("\r\n")
                        }
                    }
                }
            }
        }
    }


}

/*
 * Builds a MessageStruct with constructor argument 3, then copies in the given type, caption and
 * content. The content may be null. Because of @JvmOverloads, Java callers also get an overload
 * without the caption, which uses the default.
 */
package unnamed

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

class DialogFactory3 {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun createDialog(type: Int, content: String?, caption: String = ""): MessageStruct {
            val messageStruct = MessageStruct(3)
            messageStruct.type = type
            messageStruct.caption = caption
            messageStruct.content = content
            return messageStruct
        }
    }
}

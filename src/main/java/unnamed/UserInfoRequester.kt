/*
 * Sends a user info request through MiddlewareProxy and, on reply, stores the returned bytes as a
 * string in the current user info's sid. request binds and allocates an instance id before
 * sending. receive releases that id before checking the type, so the id is released for any
 * response, and only a BinaryMessage is parsed.
 */
package unnamed

import com.evtanix.middleware.MiddlewareProxy
import java.io.ByteArrayInputStream
import java.io.IOException

class UserInfoRequester : DataReceiver {
    override fun receive(response: ResponseData?) {
        ClientInstanceRegistry.releaseInstanceId(this)
        if (response is BinaryMessage) {
            applyUserInfo(response)
        }
    }

    private fun applyUserInfo(message: BinaryMessage) {
        val bytes = message.getBuffer()
        if (bytes != null) {
            // The buffer is read into an array of the same size and decoded as UTF-8 by Kotlin's
            // String constructor. An IOException is logged and leaves sid unchanged.
            val dataInputStream = ReadStream(ByteArrayInputStream(bytes))
            try {
                val available = dataInputStream.available()
                if (available > 0) {
                    val byteArray = ByteArray(bytes.size)
                    dataInputStream.read(byteArray, 0, bytes.size)
                    val value = String(byteArray)
                    // If getUserInfo returns null, the decoded value is dropped.
                    MiddlewareProxy.getUserInfo()?.run {
                        this.sid = value
                    }
                }
            } catch (e: IOException) {
                AppLog.logThrowable(e)
            }

        }
    }

    override fun request() {
        // The id 13 is bound before allocation. The request then carries an empty string and uses
        // 2021 as both function and packet id.
        ClientInstanceRegistry.bindInstanceId(this, 13)
        val instanceId = ClientInstanceRegistry.allocateInstanceId(this)
        MiddlewareProxy.request(UserInfoRequester.FunctionID, UserInfoRequester.PacketID, instanceId, "", true)
    }

    companion object {
        private const val FunctionID = 2021
        private const val PacketID = 2021
        @JvmStatic
        fun requestUserInfo() {
            UserInfoRequester().request()
        }
    }
}

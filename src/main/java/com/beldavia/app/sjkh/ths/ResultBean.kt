/*
 * Holds a server reply parsed by Gson; code stays -1 when the JSON omits it.
 */
package com.beldavia.app.sjkh.ths

import com.google.gson.annotations.SerializedName

class ResultBean {
    @SerializedName("data")
    var data: Any? = null
    @SerializedName("msg")
    var msg: String? = null
    @SerializedName("code")
    var code: Int = -1
}

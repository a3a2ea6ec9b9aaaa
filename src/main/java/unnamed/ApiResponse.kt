/*
 * Wraps a Gson-parsed reply whose errorcode must be 0 for success. The Int.MIN_VALUE default makes
 * a reply without errorcode fail isSuccess.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class ApiResponse<T>{

    @SerializedName("errorcode")
    private var errorCode: Int = Int.MIN_VALUE
    @SerializedName("result")
    private var result: T? = null

    fun getResult(): T? {
        return result
    }

    fun isSuccess(): Boolean {
        return errorCode == 0
    }

    companion object
}

/*
 * Reads an int field by name through reflection. Any failure is logged and returns -1 instead.
 */
package unnamed

object ReflectUtils {
    private val TAG = javaClass.simpleName

    @JvmStatic
    fun getIntFieldValue(variableName: String, c: Class<*>): Int {
        var ret = -1
        try {
            val field = c.getDeclaredField(variableName)
            ret = field.getInt(field)
        } catch (e: Exception) {
            AppLog.e(TAG, e.message)
        }
        return ret
    }
}

/*
 * Activity-result callback matched by both its request code and result code.
 */
package unnamed

abstract class RequestAndResultCodeResult(
    val requestCode: Int,
    val resultCode: Int
) : ActivityResultListener2

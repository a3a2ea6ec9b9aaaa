/*
 * Activity-result callback matched by its own requestCode field, not the registered code.
 */
package unnamed

abstract class RequestCodeResult : ActivityResultListener2 {
    var requestCode: Int = 0
        private set
}

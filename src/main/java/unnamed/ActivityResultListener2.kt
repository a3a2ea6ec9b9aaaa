package unnamed

import android.content.Intent

/**
 * This callback is triggered when the Activity receives a result from its child Activity.
 */
interface ActivityResultListener2 : ResultCallback4 {
    /**
     * Called when the activity that was launched exits.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(),
     * allowing you to identify who this result came from.
     * @param resultCode The integer result code returned by the child activity through its
     * setResult().
     * @param data An Intent, which can return result data to the caller (various data can be attached
     * to Intent "extras").
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}

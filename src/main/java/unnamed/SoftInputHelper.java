/*
 * Shows or hides the soft keyboard for an EditText through the application context's
 * InputMethodManager. Nothing happens when that context is null.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evtanix.plat.android.HexinApplication;

public class SoftInputHelper {

    private static final int[] thresholds = { 16, 13, 11, 9, 8, 7, 4, 3, 2, 0 };
    private static boolean initialized;
    
    public static void setSoftInputVisible(EditText input, boolean show) {
        Context c =  HexinApplication.getHxApplication();
        if(c != null) {
            InputMethodManager imm = (InputMethodManager) c.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if(show) {
                // Focus comes first, so the keyboard that the toggle brings up targets this field.
                input.requestFocus();
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                // Hiding uses the field's window token, so the field must be attached to a window
                // to have one.
                imm.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        
    }

}

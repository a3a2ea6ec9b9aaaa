/*
 * Declares one callback that receives an activity and an integer event code.
 */
package unnamed;

import android.app.Activity;

public interface ActivityEventListener {
    void onActivityEvent(Activity activity, int event);
}

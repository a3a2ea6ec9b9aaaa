/*
 * Starts a third-party login, resumes a deferred one in a new activity, and forwards activity
 * results.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

public interface ThirdAuthController {
    void startAuth(int type, Activity curActivity, AuthCallback<ThirdAuthParams> authCallback);

    void resumeAuth(Activity curActivity);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}

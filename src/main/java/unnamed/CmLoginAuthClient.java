package unnamed;

import android.app.Activity;

import com.zenvivo.android.b2c.securityauth.third.client.OneKeyAuthClient;

/**
 * A one-key client whose carrier authorisation page is opened from an activity: OneKeyLoginManager
 * hands it the current activity before the phone number is fetched.
 */
public interface CmLoginAuthClient extends OneKeyAuthClient {

    void setActivity(Activity activity);
}

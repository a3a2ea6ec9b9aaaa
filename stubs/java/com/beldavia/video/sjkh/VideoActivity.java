/* Stand-in for the account-opening SDK's video witness page (com.beldavia.video.sjkh, not served): a device service that is not rebuilt here. */
package com.beldavia.video.sjkh;

import android.app.Activity;

/** The app only tells this activity apart in its lifecycle callbacks; nothing here starts it. */
public class VideoActivity extends Activity {
}

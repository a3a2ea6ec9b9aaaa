/* Stand-in for the account-opening SDK's camera page (com.beldavia.app.sjkh.ui, not served): a device service that is not rebuilt here. */
package com.beldavia.app.sjkh.ui;

import android.app.Activity;

/** The app only tells this activity apart in its lifecycle callbacks; nothing here starts it. */
public class CameraActivity extends Activity {
}

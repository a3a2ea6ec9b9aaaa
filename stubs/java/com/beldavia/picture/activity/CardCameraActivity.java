/* Stand-in for the account-opening SDK's ID-card camera page (com.beldavia.picture.activity, not served): a device service that is not rebuilt here. */
package com.beldavia.picture.activity;

import android.app.Activity;

/** The app only tells this activity apart in its lifecycle callbacks; nothing here starts it. */
public class CardCameraActivity extends Activity {
}

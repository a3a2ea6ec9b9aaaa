package com.evtanix.performancemonitor.securitymode;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

/**
 * Tells the user that the security mode cleared the app's data after repeated crashes.
 */
public class DialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setMessage("The app's data was cleared after repeated crashes.")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }
}

/* Stand-in for the LZQH account-opening SDK's camera page (com.belnerix.app.kaihu.ui, not served): a device service that is not rebuilt here. */
package com.belnerix.app.kaihu.ui;

import android.app.Activity;
import android.os.Bundle;

/** Takes no picture: it closes at once, cancelled, so the opening page gets no photo. */
public class CameraMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

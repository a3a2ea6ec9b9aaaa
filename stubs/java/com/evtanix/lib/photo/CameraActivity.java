/* Stand-in for the photo library's camera page (com.evtanix.lib.photo, not served): a device service that is not rebuilt here. */
package com.evtanix.lib.photo;

import android.app.Activity;
import android.os.Bundle;

/** Takes no picture: it closes at once as cancelled, so its caller gets no image. */
public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

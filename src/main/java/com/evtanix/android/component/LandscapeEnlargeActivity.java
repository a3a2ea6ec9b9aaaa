/*
 * Full-screen activity that loads the URL passed in the "param" extra into a Browser. It records
 * in UserSession that the landscape view was closed, either on a tap on the container layout,
 * which also finishes the activity, or on the back key.
 */
package com.evtanix.android.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;

import unnamed.IntentUtils;
import unnamed.UserSession;

public class LandscapeEnlargeActivity extends Activity {

    private Browser browser;
    private String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landscape_enlarge_activity);
        browser = (Browser) findViewById(R.id.show_web);
        LinearLayout landscapeEnlargeLl = (LinearLayout) findViewById(R.id.landscape_enlarge_ll);
        landscapeEnlargeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLandscape();
                finish();
            }
        });
        Intent intent = getIntent();
        url = IntentUtils.getStringExtra(intent, "param");
        // Posted so the load runs after onCreate returns, once the view is attached.
        browser.post(new Runnable() {
            @Override
            public void run() {
                browser.safeLoadUrl(url);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is not consumed: the flag is set and default dispatch still runs, on both key down
        // and key up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeLandscape();
        }
        return super.dispatchKeyEvent(event);
    }

    private void closeLandscape() {
        UserSession.getInstance().setLandscapeClosed(true);
    }
}

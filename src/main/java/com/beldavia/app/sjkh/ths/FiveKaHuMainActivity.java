/*
 * Activity for the fifth-version flow. onCreate builds beldaviaUrl from intent extras and
 * registers a KaiHuActivityLifecycleCallbacksImpl, whose resume handler reads the URL back through
 * getBeldaviaUrl. onDestroy unregisters the callbacks and clears KhQiBaoUtils.sendInfo.
 */
package com.beldavia.app.sjkh.ths;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.beldavia.app.cfmmckh.activity.BeldaviaMainActivity;
import com.beldavia.app.sjkh.R;
import com.beldavia.common.utils.StringUitl;

import unnamed.IntentUtils;

public class FiveKaHuMainActivity extends BeldaviaMainActivity {
    private String beldaviaUrl;
    private KaiHuActivityLifecycleCallbacksImpl khActivityLifecycleCallbacks
            = new KaiHuActivityLifecycleCallbacksImpl();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        khActivityLifecycleCallbacks = new KaiHuActivityLifecycleCallbacksImpl();
        Application application = getApplication();
        // Registered before this activity's first onResume, so the callbacks see that resume and
        // parse beldaviaUrl.
        application.registerActivityLifecycleCallbacks(khActivityLifecycleCallbacks);

        Intent intent = getIntent();
        if (intent!=null) {
            beldaviaUrl = IntentUtils.getStringExtra(intent, "beldaviaUrl");
            // A missing or empty extra falls back to the beldavia_url string resource; this also
            // covers the null url that KhQiBaoUtils can pass on.
            if (TextUtils.isEmpty(beldaviaUrl)) {
                beldaviaUrl = getResources().getString(R.string.beldavia_url);
            }
            String brokerId = IntentUtils.getStringExtra(intent, "brokerId");
            String channel = IntentUtils.getStringExtra(intent, "channel");
            beldaviaUrl += "?brokerId=" + brokerId;
            if (StringUitl.isNotBlank(beldaviaUrl)) {
                beldaviaUrl += "&channel=" + channel;
            }
        }
    }


    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. If the inherited back handling throws, the activity
        // finishes and the key is consumed instead.
        if(i == 4){
            try {
                return super.onKeyDown(i,keyEvent);
            }catch (Exception e){
                finish();
                return true;
            }
        }else {
            return super.onKeyDown(i, keyEvent);
        }
    }

    public String getBeldaviaUrl() {
        return beldaviaUrl;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Application application = getApplication();
        application.unregisterActivityLifecycleCallbacks(khActivityLifecycleCallbacks);
        // Clearing the shared text when the flow ends means a later reader sees null rather than
        // this session's values.
        KhQiBaoUtils.sendInfo = null;
    }
}

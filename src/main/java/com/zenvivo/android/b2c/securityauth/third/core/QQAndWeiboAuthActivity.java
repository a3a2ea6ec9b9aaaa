/*
 * Hosts the QQ and Weibo authorization flows in a 1x1 pixel window pinned to the top-left corner,
 * registers itself with AuthSdkManager and forwards activity results there. While another activity
 * covers it, onPause cancels the auto-finish task, and each onResume posts that task again with a
 * delay of 1000. The activity therefore closes itself soon after it regains the foreground,
 * logging and reporting that event. The back key is ignored, so the user cannot dismiss it
 * directly.
 */
package com.zenvivo.android.b2c.securityauth.third.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.AuthLogger;
import unnamed.AuthSdkManager;
import unnamed.ErrorReporter;
import unnamed.MainHandler;

// 这个Activity 主要针对QQ以及微博，在单独的Activity中显示QQ和微博授权页面，当关闭了QQ或者微博的Activity之后，需要关闭该Activity
public class QQAndWeiboAuthActivity extends AppCompatActivity {
    /**
     * Set in onCreate, and each onPause logs the time elapsed since then.
     */
    private long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        AuthSdkManager.getInstance().setAuthActivity(this);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AuthSdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    private Runnable autoFinishTask = new Runnable() {
        @Override
        public void run() {
            // Skips both the report and finish when the activity is already closing.
            if (!isFinishing()) {
                autoFinish();
                finish();
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        MainHandler.postDelayed(autoFinishTask, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        AuthLogger.debug("QQAndWeiboAuthActivity showDateTime time={}",
                (System.currentTimeMillis() - startTime));
        MainHandler.removeCallbacks(autoFinishTask);
    }

    private void autoFinish() {
        AuthLogger.error("QQAndWeiboAuthActivity.autoFinishTask() run !");
        ErrorReporter.report(0, "QQAndWeiboAuthActivity.autoFinishTask() run !", null);
    }
}

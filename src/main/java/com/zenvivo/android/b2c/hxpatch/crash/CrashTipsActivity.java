/*
 * Shows a full-screen tip page whose background and HTML text come from HXPatchExceptionHandler,
 * and closes itself once that handler signals its wait is over. onCreate inflates the layout,
 * applies the background and renders the text. It then starts a background thread that polls for a
 * marker file in the app's files directory, which HXPatchExceptionHandler.doLoading creates after
 * its 15-second wait. The page finishes when the file appears, deleting it on the way, or after
 * about 20 seconds of polling.
 */
package com.zenvivo.android.b2c.hxpatch.crash;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.zenvivo.android.b2c.hxpatch.R;
import com.zenvivo.android.b2c.hxpatch.log.HexinLog;

import java.io.File;

public class CrashTipsActivity extends Activity {
    private TextView textView;
    private RotateAnimation rotateAnimation;

    /**
     * Fallback text, used whenever the handler's loadingContent is null or empty.
     */
    private static final String TIPS_THS = "启动出现异常,建议重新安装";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View inflate = LayoutInflater.from(this).inflate(R.layout.hxpatch_activity_crash_tips, null);
        setContentView(inflate);
        setBackground(inflate);

        //旋转动画
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        textView = (TextView) findViewById(R.id.text);

        // sayError writes into textView, so the lookup above must run first.
        sayError();

        // The polling loop sleeps between checks, so it runs off the UI thread.
        new Thread() {//启动一个线程判断是否启动完毕
            @Override
            public void run() {
                checkMainProcess();
            }
        }.start();
    }

    ;

    private void setBackground(View rootView) {
        if (rootView != null) {
            Drawable cid = HXPatchExceptionHandler.getInstance().loadingDrawable;
            // The drawable is set through setCrashLoadingInfo and reset to null by
            // stopCrashProtect; when it is null the layout keeps its own background.
            if (cid != null) {
                rootView.setBackground(cid);
            }
        }
    }

    void sayError() {
        // The content is parsed as HTML, and LinkMovementMethod makes any links in it tappable.
        Spanned spanned = Html.fromHtml(getLoadingContent());
        textView.setText(spanned);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private String getLoadingContent() {
        String content = HXPatchExceptionHandler.getInstance().loadingContent;
        if (!TextUtils.isEmpty(content)) {
            return content;
        }
        return TIPS_THS;
    }

    /**
     * 判断主进程是否启动完毕
     */
    void checkMainProcess() {
        // Same file name that HXPatchExceptionHandler.doLoading creates when its wait ends.
        File file = new File(getFilesDir(), "crash_loading_over.txt");
        int checkCount = 0;
        // 100 ms per check and a cap of 200 checks give about 20 seconds, longer than the
        // 15-second wait in doLoading, so normally the file ends the loop.
        while (true) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            checkCount++;

            if (file.exists()) {
                // The file is removed so that a later opening of this page does not close at once
                // on a leftover marker.
                file.delete();
                finishSelf();
                return;
            } else if (checkCount >= 200){
                finishSelf();
                return;
            }


        }
    }

    void finishSelf() {
        HexinLog.d("hxpatch Crash Tips", "finishSelf");
        finish();
        // The anonymous object only forwards to Activity.overridePendingTransition with no enter
        // animation and the platform fade-out for exit; the 0, 0 arguments it receives are
        // ignored.
        new Object() {
            public void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
                activity.overridePendingTransition(0, android.R.anim.fade_out);
            }
        }.overridePendingTransition(CrashTipsActivity.this, 0, 0);
    }

}

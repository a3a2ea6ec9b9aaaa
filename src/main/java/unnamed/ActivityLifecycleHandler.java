/*
 * Passes activity lifecycle callbacks on to app-wide static helpers. Starting or destroying an
 * activity notifies SelfStockFloatManager. Resuming one records it with MiddlewareProxy, resumes
 * the check-code timer, sets the communication mode, cancels background toasts and may stop an
 * idle float window. Pausing sets the mode the other way, and stopping hands off pending send info
 * for two activity types and pauses the timer once the whole app is in the background.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.beldavia.app.sjkh.ths.FiveKaHuMainActivity;
import com.beldavia.app.sjkh.ths.KhMainActivity;
import com.beldavia.app.sjkh.ths.KhQiBaoUtils;
import com.beldavia.app.sjkh.ths.OpenFuturesAccountHelper;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.util.HexinUtils;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        SelfStockFloatManager.onActivityResumed(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // 设置当前显示的窗口
        MiddlewareProxy.setResumingActivity(activity);

        CheckCodeTimer.getInstance().resumeTimer();

        CommunicationService.updateCommunicationMode(false);

        BackgroundToastHelper.cancelToast();
        
        SelfStockFloatManager.stopFloatWindowIfIdle();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // When switching activities, the outgoing one pauses before the incoming one resumes, so
        // false is the last value set while any activity is in the foreground.
        CommunicationService.updateCommunicationMode(true);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // isInstance also matches subclasses. Clearing sendInfo after the send keeps the next stop
        // from passing the same value again.
        if (KhMainActivity.class.isInstance(activity) || FiveKaHuMainActivity.class.isInstance(activity)) {
            OpenFuturesAccountHelper.sendOpenAccountInfo(KhQiBaoUtils.sendInfo);
            KhQiBaoUtils.sendInfo = null;
        }

        // 应用进入后台时暂停计时
        if (HexinUtils.isAPPBackground()) {
            CheckCodeTimer.getInstance().pauseTimer();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        SelfStockFloatManager.onActivityResumed(activity);
    }
}

/*
 * Static helpers for the curve screens that read current state through MiddlewareProxy. They show
 * a one-button prompt dialog, set orientation only on a LandscapeActivity, report runtime and
 * draw-line state, and widen a zero-range price point. They keep no state of their own: each call
 * looks up the current activity, page or manager afresh and returns quietly when it is absent.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.evtanix.android.component.curve.patternline.LineDataManager;
import com.evtanix.android.component.curve.view.landscape.LandScapeCurvePageContainer;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.LandscapeActivity;

public class CurveUiHelper {

    /**
     * Builds the dialog through DialogFactory from three string resources and wires its ok_btn
     * view to dismiss it; without a current activity nothing is shown.
     */
    public static void showDrawLineLimitDialog() {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        if (activity == null) {
            return;
        }
        final Dialog dialog = DialogFactory.createPromptDialog((Context) activity, activity.getResources().getString(R.string.revise_notice), (CharSequence) activity.getResources().getString(R.string.drawline_maxcount_tip), activity.getResources().getString(R.string.i_know));
        Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Orientation is requested only on a LandscapeActivity; any other current activity, or none,
     * leaves it unchanged.
     */
    public static void setScreenOrientation(int orientation) {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        if (activity instanceof LandscapeActivity) {
            activity.setRequestedOrientation(orientation);
        }
    }

    /**
     * Returns what isFirstLoad reports, or false when no RuntimeDataManager exists yet.
     */
    public static boolean isRuntimeDataReady() {
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeDataManager == null) {
            return false;
        }
        return runtimeDataManager.isFirstLoad();
    }

    /**
     * True only when the current page's content view is a LandScapeCurvePageContainer and
     * LineDataManager is also in draw-line mode.
     */
    public static boolean isLandscapeCurvePage() {
        Page currentPageController = MiddlewareProxy.getCurrentPage();
        if (currentPageController == null) {
            return false;
        }
        return (currentPageController.getContentView() instanceof LandScapeCurvePageContainer) && LineDataManager.getInstance().isDrawLineMode();
    }

    public static void expandFlatRange(CurveData.CurvePoint point) {
        if (point == null) {
            return;
        }
        double high = point.getHigh();
        double low = point.getLow();
        double close = point.getClose();
        if (CurveDataUtil.isNaNOrInfinite(high) || CurveDataUtil.isNaNOrInfinite(low) || CurveDataUtil.isNaNOrInfinite(close)) {
            return;
        }
        // Worked example: high, low and close all 10 give high about 10.006 and low about 9.994. A
        // zero close is left flat, since scaling zero gives zero again.
        if (high == low && low == close && close != 0) {
            // Flat point: widen high/low slightly around the close so the range is not zero
            high = 1.000599980354309 * close;
            low = 0.9994000196456909 * close;
        }
        // Values are written back even when unchanged; a point with a NaN or infinite price
        // returned earlier without any write.
        point.setHigh(high);
        point.setLow(low);
    }
}

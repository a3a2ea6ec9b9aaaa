/*
 * Shows two notices. The first is a risk notice shown only once, tracked by a boolean in shared
 * preferences. The second is a settlement notice shown while the server-time hour is 17 or 18.
 * RiskDialogClickListener runs the settlement check before every click and stops the click when
 * the notice appears.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import com.evtanix.android.futures.R;

import java.util.Calendar;

/**
 * 风险提示弹窗（只弹一次，状态保存在本地）与清算提示弹窗
 */
public class ProfitLossRiskDialog {

    /**
     * 风险提示弹窗，已提示过则不再弹出。
     * @param context  上下文
     * @param isCondition  true 为条件单风险提示，false 为止盈止损风险提示
     */
    public static void showRiskDialog(Context context,final boolean isCondition) {

        // Once the flag is true the notice never shows again, unless saveRiskAgreed(false) is
        // called.
        if (isRiskAgreed()) {
            return;
        }
        AlertDialog2.newBuilder(context)
                .setTitle(R.string.profit_loss_risk_title)
                .setMessage(context.getString(R.string.profit_loss_risk_msg))
                .setMessageGravity(Gravity.LEFT)
                .setPositiveButton(R.string.profit_loss_risk_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tracking event name depends on whether the caller is the
                        // condition-order or the profit/loss flow; the button label event is the
                        // same.
                        if (isCondition) {
                            BehaviorTracker.logSubPage("tiaojiandan_fengxiantishi", "liaojie");
                        } else {
                            BehaviorTracker.logSubPage("zhiyingzhisun_fengxiantishi", "liaojie");
                        }
                    }
                })
                .setCancelable2(false)
                .setCanceledOnTouchOutside2(false)
                .createAndShow();
        // The flag is written right after the dialog is shown, not when the button is pressed, so
        // the notice counts as seen even if it is never confirmed.
        saveRiskAgreed(true);
    }

    /**
     * 清算提示。
     * 服务器时间在 17:00~19:00 之间时弹出清算提示。
     * @param context  上下文
     * @return  是否弹出清算提示
     */
    public static boolean showSettlementNotice(Context context) {
        // When this debug option returns true, the time window is skipped and no settlement notice
        // is shown.
        if (DebugOptionsDialog.isConditionTimeLimit()) {
            return false;
        }
        long serverTime = ServerTimeManager.INSTANCE.getServerTimeMillis();
        Calendar cal = Calendar.getInstance();
        // The server timestamp is split into fields using the device's default time zone, since
        // Calendar.getInstance uses it.
        cal.setTimeInMillis(serverTime);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Only hours 17 and 18 pass, so 17:00:00 through 18:59:59 shows the notice, while 16:59
        // and 19:00 return false.
        if (hour < 17 || hour >= 19) {
            return false;
        }
        AlertDialog2.newBuilder(context)
                .setTitle(R.string.revise_notice)
                .setMessage(context.getString(R.string.condition_tip_msg))
                .setMessageGravity(Gravity.LEFT)
                .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BehaviorTracker.logPageToggle("qingsuan", true);
                    }
                })
                .setCancelable2(false)
                .setCanceledOnTouchOutside2(false)
                .createAndShow();
        // A true result tells callers the notice is on screen so they can stop the action they
        // were about to run.
        return true;
    }

    /**
     * 保存风险提示是否已弹出
     *
     * @param isAgreed  是否已弹出
     */
    public static void saveRiskAgreed(boolean isAgreed) {
        // Reads and writes share this preferences name and key; the reader defaults to false when
        // nothing is stored.
        SharedPrefs.putBoolean("sp_name_profit_loss_risk", "sp_key_profit_loss_risk", isAgreed);
    }

    /**
     * 获取风险提示是否已弹出
     *
     * @return  是否已弹出
     */
    public static boolean isRiskAgreed() {
        return SharedPrefs.getBoolean("sp_name_profit_loss_risk",
                "sp_key_profit_loss_risk", false);
    }

    /**
     * 点击时若处于清算时段则弹出清算提示并拦截点击
     */
    public interface RiskDialogClickListener extends OnClickCallback {
        @Override
        default void onClick(View view) {
            // If the settlement notice is shown, the click is consumed and handleClick does not
            // run; otherwise the view is passed on to handleClick.
            if (ProfitLossRiskDialog.showSettlementNotice(view.getContext())) {
                return;
            }
            handleClick(view);
        }
    }
}

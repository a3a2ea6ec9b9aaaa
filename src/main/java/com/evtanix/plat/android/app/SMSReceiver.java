/*
 * Shows a long toast describing the result of an SMS send whenever a broadcast carrying the
 * send-result action arrives. onReceive keeps the context it is given, and notifySendResult maps
 * the broadcast's result code to a message, calling hasSimCard for codes it does not list.
 */
package com.evtanix.plat.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ToastUtils;

public class SMSReceiver extends BroadcastReceiver {
    /**
     * Only broadcasts whose action equals this string lead to a toast; any other action is
     * ignored.
     */
    public static String smsSendAction = "HEXIN_SMS_SEND_ACTIOIN";
    private Context context;

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context paramContext, Intent paramIntent) {
        String str = paramIntent.getAction();
        // Kept so that notifySendResult, which takes no arguments, can pass it to the toast.
        this.context = paramContext;
        if (str.equals(smsSendAction)) {
            notifySendResult();
        }
    }

    public boolean hasSimCard() {
        // Asks the telephony service through the current activity. State 1 is
        // TelephonyManager.SIM_STATE_ABSENT, and every other state, including unknown or locked,
        // counts as having a card.
        TelephonyManager telmgr = (TelephonyManager) MiddlewareProxy.getUiManager().getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telmgr.getSimState();
        switch (simState) {
            case 1:
                return false;
            default:
                return true;
        }
    }

    private void notifySendResult() {
        String msg = "";
        try {
            // The code comes from the broadcast's sender: -1 is Activity.RESULT_OK, and 1 to 3 are
            // the SmsManager generic-failure, radio-off and null-PDU errors.
            int result = getResultCode();
            switch (result) {
                case -1:
                    msg = "信息已发送";
                    break;
                case 0:
                default:
                    // Code 0 and any unlisted code show the no-SIM message only when the card is
                    // absent; otherwise msg stays empty and the toast has no text.
                    if (!hasSimCard()) {
                        msg = "无SIM卡,请插入SIM卡后重试.";
                        break;
                    }
                    break;
                case 1:
                    msg = "发送短信失败";
                    break;
                case 2:
                    msg = "发送短信失败";
                    break;
                case 3:
                    msg = "RESULT_ERROR_NULL_PDU";
                    break;
            }
        } catch (Exception e) {
            e.getStackTrace();
            msg = "发送短信失败!";
        }
        ToastUtils.showToast(this.context, msg, Toast.LENGTH_LONG);
    }
}

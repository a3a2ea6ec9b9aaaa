/*
 * Turns patch outcomes dispatched by ResultReporter into debug logs and into feedback sent through
 * HexinPatch under a two-digit type code. Every outcome except load success also saves a log entry
 * under the same code. Load outcomes send feedback only from the main process with a known
 * context, while apply, failure, exception and interpret outcomes send it from any process.
 */
package com.zenvivo.android.b2c.hxpatch.reporter;

import android.content.Context;
import android.text.TextUtils;

import com.zenvivo.android.b2c.hxpatch.HexinPatch;
import com.zenvivo.android.b2c.hxpatch.log.HexinLog;

public class DefaultResultReporter extends ResultReporter {
    private static final String TAG = "hxpatch.DefaultResultReporter";

    @Override
    public void onLoadError(int code, String msg) {
        HexinLog.d(TAG, "onLoadError: code = " + code + " ,msg" + msg);
        Context context = HexinPatch.getInstance().getContext();
        // A null context or another process only skips the feedback; the saved log below is still
        // written.
        if (context != null && HexinPatch.isInMainProcess(context)) {
            sendFeedBack("41", "patch load error, code:" + code + " ,msg" + msg);
        }
        HexinPatch.getInstance().saveLog("41", "patch load error, code:" + code + " ,msg" + msg);
    }

    /**
     * Success is reported only as feedback; unlike the error paths, nothing is written through
     * saveLog.
     */
    @Override
    public void onLoadSuccess(int code) {
        HexinLog.d(TAG, "onLoadSuccess: code = " + code);
        Context context = HexinPatch.getInstance().getContext();
        if (context != null && HexinPatch.isInMainProcess(context)) {
            sendFeedBack("40", "patch load success, code:" + code);
        }
    }

    /**
     * Tags feedback with the current patch id from HexinPatch and swaps each CR LF pair for an
     * underscore, e.g. "a\r\nb" becomes "a_b"; a lone newline stays, and null or empty messages
     * pass through unchanged.
     */
    private void sendFeedBack(String errType, String msg) {
        HexinPatch.getInstance().sendFeedback(HexinPatch.getInstance().getCurId(), errType, !TextUtils.isEmpty(msg) ? msg.replaceAll("\r\n", "_") : msg);
    }

    @Override
    public void onApplySuccess(int code) {
        HexinLog.d(TAG, "onApplySuccess: code = " + code);
        sendFeedBack("50", "patch apply success, code:" + code);
    }

    @Override
    protected void onApplyFail(int code, String msg) {
        HexinLog.d(TAG, "onApplyFail: code:" + code + ", msg = " + msg);
        sendFeedBack("51", "apply fail, code:" + code + ", msg = " + msg);
        HexinPatch.getInstance().saveLog("51", "apply fail, code:" + code + ", msg = " + msg);
    }

    @Override
    public void onFailure(int code) {
        HexinLog.d(TAG, "onFailure: code = " + code);
        sendFeedBack("61", "patch fail, code:" + code);
        HexinPatch.getInstance().saveLog("61", "patch fail, code:" + code);

    }

    @Override
    public void onException(String msg) {
        HexinLog.d(TAG, "onException: msg = " + msg);
        sendFeedBack("62", "patch exception, msg:" + msg);
        HexinPatch.getInstance().saveLog("62", "patch exception, msg:" + msg);
    }

    @Override
    protected void onLoadInterpret(int code, String msg) {
        HexinLog.d(TAG, "onLoadInterpret: code:" + code + ", msg = " + msg);
        sendFeedBack("42", "load interpret, code:" + code + ", msg = " + msg);
        HexinPatch.getInstance().saveLog("42", "load interpret, code:" + code + ", msg = " + msg);
    }
}

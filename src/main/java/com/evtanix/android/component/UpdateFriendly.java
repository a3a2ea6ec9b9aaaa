/*
 * Dialog content for an optional app update. Once inflated, it sends an UPDATE_OPEN log request,
 * shows text passed in through a runtime action, and fills in the dialog's title and buttons. The
 * positive button checks SD card availability and then the network type. Depending on the result,
 * it starts download-and-install at once, opens a second confirmation dialog, or shows a toast;
 * every path that starts the download also sends an UPDATE_DO log request. Both log methods
 * allocate a client instance id for this view, send the request and release the id afterwards,
 * while most lifecycle and data callbacks do nothing.
 */
package com.evtanix.android.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.common.library.ShapeLinearLayout;
import com.evtanix.android.futures.R;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.ActionArgs;
import unnamed.AutoUpdateManager;
import unnamed.ClientInstanceRegistry;
import unnamed.AlertDialog2;
import unnamed.ComponentLifecycle;
import unnamed.DataRequester;
import unnamed.DialogButtonInitializer;
import unnamed.DialogFactory;
import unnamed.ResponseData;
import unnamed.TitleProvider;
import unnamed.ToastUtils;

public class UpdateFriendly extends ShapeLinearLayout implements ComponentLifecycle, DialogButtonInitializer, TitleProvider, DataRequester {
    /**
     * Latest payload from parseRuntimeParam; the posted Runnable reads this field when it runs, so
     * a later call can change what an earlier post displays.
     */
    private String text;
    /**
     * Created only by the (Context, AttributeSet) constructor; parseRuntimeParam posts its text
     * update through it.
     */
    private Handler handler;
    private TextView contentView;

    public UpdateFriendly(Context context) {
        super(context);
        text = "";
    }

    public UpdateFriendly(Context context, AttributeSet set) {
        super(context, set);
        text = "";
        // The no-argument Handler binds to the constructing thread's Looper, normally the
        // inflating UI thread, so posted work runs there.
        handler = new Handler();
    }

    public UpdateFriendly(Context context, AttributeSet set, int i) {
        super(context, set);
        text = "";
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Requires the inflated layout to contain R.id.content; the lookup happens before the log
        // request below.
        contentView = (TextView) findViewById(com.evtanix.android.futures.R.id.content);
        // Sends the "opened" log once per inflation of this view.
        requestUpdateOpenLog();
    }

    //请求更新打开的日志
    private void requestUpdateOpenLog() {
        // Builds, for example, "log=UPDATE_OPEN:updateid=<id>,forceupdate=0"; forceupdate is
        // always 0 from this view.
        StringBuilder cacheStringBuilder = new StringBuilder();
        cacheStringBuilder.append("log=UPDATE_OPEN:updateid=");
        cacheStringBuilder.append(AutoUpdateManager.getInstance().getFileListManager().getUpdateId());
        cacheStringBuilder.append(",forceupdate=");
        cacheStringBuilder.append("0");
        // A full request queue makes the log be dropped silently; nothing is retried.
        try {
            //请求log
            MiddlewareProxy.request(2019, 1005, ClientInstanceRegistry.allocateInstanceId(this), cacheStringBuilder.toString(), true, true, false);
        } catch (QueueFullException ex) {

        }
        // Runs after the try block on both the success and the QueueFullException path, so every
        // allocation above is paired with a release.
        ClientInstanceRegistry.releaseInstanceId(this);
    }

    //当需要没有sd卡时的弹窗
    private void showSdcardMissingDialog() {
        // Single-button notice only; no download starts from this path, so the user must tap the
        // update button again.
        Dialog promptDialog = DialogFactory.createPromptDialog(getContext(), getContext().getResources().getString(R.string.notice), (CharSequence) getContext().getResources().getString(R.string.needSdcard), getContext().getResources().getString(R.string.label_ok_key));
        promptDialog.show();
    }

    /**
     * 没有WIFI时的弹窗
     */
    private void showWifiConfirmDialog() {
        // Two-button confirmation used for network type 2; the download waits for the user's OK
        // here.
        final Dialog dialog = DialogFactory.createWeituoConfirmDialog(getContext(), getContext().getResources().getString(R.string.notice),
                getContext().getResources().getString(R.string.needWifi), getResources().getString(R.string.button_cancel), getContext().getResources().getString(R.string.label_ok_key));
        View btn_ok = dialog.findViewById(R.id.ok_btn);
        View btn_cancel = dialog.findViewById(R.id.cancel_btn);
        TextView promptContent = (TextView) dialog.findViewById(R.id.prompt_content);
        promptContent.setGravity(Gravity.CENTER);
        // OK repeats the network type 1 branch of initDialogBtn (download, UPDATE_DO log, toast)
        // and also dismisses this dialog.
        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoUpdateManager.getInstance().getFileListManager().downloadAndInstall();
                requestUpdateDoLog();
                dialog.dismiss();
                ToastUtils.show(getResources().getString(R.string.download_apk_toast_msg));
            }
        });
        // Cancel only dismisses, so no UPDATE_DO log is sent.
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //请求更新下载的log
    private void requestUpdateDoLog() {
        StringBuilder cacheStringBuilder = new StringBuilder();
        // Builds "log=UPDATE_DO:updateid=<id>", which, unlike the open log, has no forceupdate
        // field.
        cacheStringBuilder.append("log=UPDATE_DO:updateid=");
        cacheStringBuilder.append(AutoUpdateManager.getInstance().getFileListManager().getUpdateId());
        try {
            //请求log
            MiddlewareProxy.request(2019, 1005, ClientInstanceRegistry.allocateInstanceId(this), cacheStringBuilder.toString(), true, true, false);
        } catch (QueueFullException ex) {

        }
        ClientInstanceRegistry.releaseInstanceId(this);
    }


    @Override
    public void request() {

    }

    @Override
    public void receive(ResponseData responseData) {

    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    public int OnNotifyProcess(String s) {
        return 0;
    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void onRemove() {

    }

    @Override
    public void parseRuntimeParam(ActionArgs args) {
        if (args == null) {
            return;
        }
        // Only action id 61 sets the dialog text; args with other ids are ignored.
        if (args.getActionId() == 61) {
            // The cast requires a String payload; any other type throws ClassCastException.
            text = (String) args.getPayload();
            // A null or empty payload leaves the shown text as it was, though the field still
            // takes the new value.
            if (text != null && !text.equals("")) {
                // Posted instead of set directly so the TextView is touched on the handler's
                // thread after the current message.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        contentView.setText(text);
                    }
                });
            }
        }
    }

    @Override
    public void initDialogBtn(AlertDialog2.Builder builder) {
        builder.setPositiveButton(R.string.btn_update_friendly_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //点击确定后判断网络状态，如果不是wifi，给提示，用户可点击结束或使用流量
                //如果是，则走下载流程
                if (HexinUtils.isCanUseSdcard()) {
                    // Network type 1 starts the download, the log and the toast immediately with
                    // no further prompt.
                    if (HexinUtils.currentNetworkType(getContext()) == 1) {
                        AutoUpdateManager.getInstance().getFileListManager().downloadAndInstall();
                        requestUpdateDoLog();
                        ToastUtils.show(getResources().getString(R.string.download_apk_toast_msg));
                    } else if (HexinUtils.currentNetworkType(getContext()) == 2) {
                        // Network type 2 defers to showWifiConfirmDialog, where only OK starts the
                        // download.
                        showWifiConfirmDialog();
                    } else {
                        // Any other network type value only shows the "network not available"
                        // toast.
                        ToastUtils.show(getResources().getString(R.string.network_not_avaliable));
                    }
                } else {
                    showSdcardMissingDialog();
                }
            }
        }).setNegativeButton(R.string.btn_update_friendly_no, null);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.title_dialog_app_update_friendly);
    }
}

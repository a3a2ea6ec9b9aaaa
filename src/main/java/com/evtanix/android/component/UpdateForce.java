/*
 * Content view of the forced-update dialog. It shows update text passed in through
 * parseRuntimeParam and reports an open event when inflated. Its dialog buttons either report a do
 * event and start the download, or exit the app. Each report goes through MiddlewareProxy.request
 * with a client instance id allocated for this view and released right after the call. The
 * lifecycle and data callbacks have empty bodies.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.android.futures.R;

import unnamed.AlertDialog2;
import unnamed.AutoUpdateManager;
import unnamed.ActionArgs;
import unnamed.ClientInstanceRegistry;
import unnamed.ComponentLifecycle;
import unnamed.DataReceiver;
import unnamed.DialogButtonInitializer;
import unnamed.ResponseData;
import unnamed.TitleProvider;

public class UpdateForce extends LinearLayout implements ComponentLifecycle,
        DialogButtonInitializer, TitleProvider, DataReceiver {

    public static final int DIALOGID = 2050;
    private String updateContent = "";
    private Handler handler;
    private TextView contentView;

    public UpdateForce(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
    }

    public UpdateForce(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    public UpdateForce(Context context) {
        super(context);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = (TextView) findViewById(R.id.content);
        // The open event is reported as soon as the layout is inflated, before any update text has
        // arrived.
        reportUpdateOpen();// 打卡数据
    }

    /**
     * 行为打点
     */
    private void reportUpdateOpen() {
        // The log string is built from the current update id. For example, id abc gives
        // log=UPDATE_OPEN:updateid=abc,forceupdate=1.
        String log = "log=UPDATE_OPEN:"
                + "updateid="
                + AutoUpdateManager.getInstance().getFileListManager().getUpdateId()
                + "," + "forceupdate=1";
        // A full request queue drops the report silently. The instance id is released whether or
        // not the request was queued.
        try {
            MiddlewareProxy.request(2019, 1005, ClientInstanceRegistry.allocateInstanceId(this), log, true, true,
                    false);
        } catch (QueueFullException e) {
        }
        ClientInstanceRegistry.releaseInstanceId(this);
    }

    /**
     * 行为打点
     */
    private void reportUpdateDo() {
        // Same format as the open report without the forceupdate field. For example, id abc gives
        // log=UPDATE_DO:updateid=abc.
        String log = "log=UPDATE_DO:" + "updateid="
                + AutoUpdateManager.getInstance().getFileListManager().getUpdateId();
        try {
            MiddlewareProxy.request(2019, 1005, ClientInstanceRegistry.allocateInstanceId(this), log, true, true,
                    false);
        } catch (QueueFullException e) {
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
    public void onForeground() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onRemove() {

    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void parseRuntimeParam(ActionArgs paramActionArgs) {
        // Only action id 61 carries update text, and its payload must be a String. Null or empty
        // text leaves the shown content unchanged.
        if (paramActionArgs != null
                && paramActionArgs.getActionId() == 61) {
            updateContent = (String) paramActionArgs.getPayload();
            if (updateContent != null && !updateContent.equals("")) {
                // Posting runs setText on the thread whose looper the handler was bound to when
                // the view was constructed, so this method may be called from another thread. The
                // runnable reads the field when it runs, so a newer payload that arrives first
                // wins.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        contentView
                                .setText(updateContent);
                    }
                });

            }
        }
    }


    @Override
    public void initDialogBtn(AlertDialog2.Builder builder) {
        // Accepting sends the do report first and then starts the download. Declining exits the
        // whole app, so there is no way past this dialog without updating.
        builder.setPositiveButton(
                com.evtanix.android.futures.R.string.btn_update_friendly_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        reportUpdateDo();
                        AutoUpdateManager.getInstance().getFileListManager()
                                .beginDownload();
                    }
                }).setNegativeButton(
                com.evtanix.android.futures.R.string.btn_update_friendly_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MiddlewareProxy.exitApp();
                    }
                });
    }

    @Override
    public String getTitle() {
        return getResources().getString(
                com.evtanix.android.futures.R.string.title_dialog_app_update_force);
    }

    /**
     * Ignores its argument and returns 0.
     */
    public int OnNotifyProcess(String str) {
        return 0;
    }
}

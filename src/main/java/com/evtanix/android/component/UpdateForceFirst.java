/*
 * Content view of an update-prompt dialog. It shows update text from parseRuntimeParam in the same
 * way as the forced dialog, but sends no reports. Accepting starts the download and then runs a
 * reset-state action; declining runs a back-key action instead of exiting the app. The lifecycle
 * callbacks have empty bodies.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.android.futures.R;

import unnamed.AlertDialog2;
import unnamed.AutoUpdateManager;
import unnamed.BackKeyAction;
import unnamed.ActionArgs;
import unnamed.ComponentLifecycle;
import unnamed.DialogButtonInitializer;
import unnamed.ResetStateAction;

/**
 * 检测升级的dialog
 */
public class UpdateForceFirst extends LinearLayout implements ComponentLifecycle,
        DialogButtonInitializer {

    private TextView contentView;
    private String updateContent = "";
    private Handler handler;

    public UpdateForceFirst(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The handler is bound to the looper of the thread that constructs the view;
        // parseRuntimeParam posts to it.
        handler = new Handler();
    }

    public UpdateForceFirst(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    public UpdateForceFirst(Context context) {
        super(context);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = (TextView) findViewById(R.id.content);
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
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
    public void onActivity() {
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void parseRuntimeParam(ActionArgs paramActionArgs) {
        // As in the forced dialog, only action id 61 carries text, its payload must be a String,
        // and null or empty text changes nothing.
        if (paramActionArgs != null && paramActionArgs.getActionId() == 61) {
            updateContent = (String) paramActionArgs.getPayload();
            if (updateContent != null && !updateContent.equals("")) {
                // The runnable reads the field when it runs, so the newest payload set before it
                // runs is the text shown.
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
        builder.setPositiveButton(
                com.evtanix.android.futures.R.string.btn_update_friendly_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The download starts, as the forced prompt's update button starts it, before the reset action runs.
                        AutoUpdateManager.getInstance().getFileListManager()
                                .beginDownload();
                        // The reset action is run through the middleware only after beginDownload
                        // returns.
                        MiddlewareProxy.executorAction(new ResetStateAction(1));
                    }
                }).setNegativeButton(
                com.evtanix.android.futures.R.string.btn_update_force_first_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Declining dispatches a back-key action and starts no download, whereas
                        // the forced dialog exits the app.
                        MiddlewareProxy.executorAction(new BackKeyAction(1));
                    }
                });
    }

    /**
     * Ignores its argument and returns 0.
     */
    public int OnNotifyProcess(String str) {
        return 0;
    }
}

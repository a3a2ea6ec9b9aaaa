/*
 * Waiting indicator with an optional close area, meant to be placed in a Dialog from createDialog.
 * showWaitingView starts a spinner, which rotates the ImageView's matrix by 20 degrees every 80 ms
 * through a Handler, and stores the close listener. hideDialogView stops the rotation and drops
 * the listener. A click on the close area calls the stored listener, if there is one.
 */
package com.evtanix.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.android.futures.R;

import unnamed.CustomDialog;

/**
 * 带关闭按钮的等待提示dialog
 */

@SuppressWarnings("deprecation")
public class HXProgressDialogWithCloseBtn extends RelativeLayout implements View.OnClickListener {
    private TextView contentView;
    
    private ImageView waitingView;
    
    private View closeLayout;
    
    /**
     * Bound to the looper of the thread that created the view; it runs the rotation runnable.
     */
    private Handler handler = new Handler();

    private CloseListener closeListener;
                        
    public HXProgressDialogWithCloseBtn(Context context) {
        super(context);
    }

    public HXProgressDialogWithCloseBtn(Context context, AttributeSet att) {
        super(context, att);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = (TextView) findViewById(R.id.content);
        waitingView = (ImageView) findViewById(com.evtanix.android.futures.R.id.waiting_view);
        closeLayout = findViewById(com.evtanix.android.futures.R.id.closeLayout);
        closeLayout.setOnClickListener(this);
    }

    /**
     * Passing false hides both the spinner and the close area; passing true leaves their
     * visibility as it is, so it does not bring them back after an earlier false.
     */
    public void setDialogContent(String content, boolean isclose) {
        contentView.setText(content);
        if (!isclose) {
            waitingView.setVisibility(View.GONE);
            closeLayout.setVisibility(View.GONE);
        }
    }

    public void showWaitingView(CloseListener closeListener) {
        if (waitingView != null) {
            handler.postDelayed(rotateRunnable, 80);
        }
        this.closeListener = closeListener;
    }

    public void hideDialogView() {
        if (waitingView != null) {
            handler.removeCallbacks(rotateRunnable);
        }
        closeListener = null;
    }
    
    private Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            if (waitingView == null) {
                return;
            }
            
            Matrix matrix = waitingView.getImageMatrix();
            // Rotates by -20 degrees around the image centre and posts itself again, so it keeps
            // running until hideDialogView removes it.
            matrix.postRotate(-20f, 1f * waitingView.getWidth() / 2, 1f * waitingView.getHeight() / 2);
            waitingView.invalidate();
            handler.postDelayed(this, 80);
        }
    };

    @Override
    public void onClick(View v) {
        if (v == closeLayout) {
            if (closeListener != null) {
                closeListener.onClose();
            }
        }
    }
    
    /**
     * Returns null when MiddlewareProxy.getHexin() is null. The dialog ignores the back key and
     * outside touches, so its content must close it, and its width wraps the content.
     */
    public static Dialog createDialog(View content) {
        if (MiddlewareProxy.getHexin() == null) {
            return null;
        }
        Dialog dialog = new CustomDialog(MiddlewareProxy.getHexin(), com.evtanix.android.futures.R.style.JiaoYiDialog);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(com.evtanix.android.futures.R.drawable.hexin_middle_tip_dialog_bg);
        dialog.getWindow().getAttributes().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        return dialog;
    }
    
    public interface CloseListener {
        public void onClose();
    }
}

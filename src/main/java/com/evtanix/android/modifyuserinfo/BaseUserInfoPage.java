/*
 * Base for user-info pages that shows a non-cancellable upload progress dialog driven by handler
 * messages. SHOW creates or reuses the dialog and arms a 20-second timeout. CANCEL disarms the
 * timeout and dismisses the dialog. When the timeout fires, onAction("modifyavatar") is called,
 * which is empty here so subclasses can react. onRemove drops all pending messages and the dialog
 * so nothing fires after the page is gone.
 */
package com.evtanix.android.modifyuserinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ComponentLifecycle;
import unnamed.PageAction;
import unnamed.ToastUtils;
import unnamed.ActionArgs;
import unnamed.ProgressDialog2;

public class BaseUserInfoPage extends LinearLayout implements ComponentLifecycle {
	/**
	 * 上传图片相关
	 */
	public final static int WHAT_SHOW_UPLOAD_DIALOG = 0;
	public final static int WHAT_CANCEL_UPLOAD_DIALOG = 1;
	/**
	 * Sent only by the handler to itself, delayed, after the dialog is shown.
	 */
	public final static int WHAT_SHOW_UPLOAD_TIMEOUT_TOAST = 2;

	public final static String KEY_AVATAR_NICKNAME = "nickname"; 
	
	private ProgressDialog2	 dialog;
	/**
	 * Built while the page is constructed, so messages run on the constructing thread's looper.
	 */
	public Handler mHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case WHAT_SHOW_UPLOAD_DIALOG:
					// Cleared first so a repeated SHOW restarts the window: SHOW at 0 s and again
					// at 15 s times out at 35 s, not 20 s.
					mHandler.removeMessages(WHAT_SHOW_UPLOAD_TIMEOUT_TOAST);
					if (getContext() == null) {
						return;
					}
					
					// The dialog is reused across SHOW messages until CANCEL or onRemove sets it
					// back to null.
					if (dialog == null) {
						dialog = new ProgressDialog2(getContext(),R.style.HXNoMessageDialogStyle);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								// Any dismissal also disarms the pending timeout.
								if (mHandler != null) {
								mHandler.removeMessages(WHAT_SHOW_UPLOAD_TIMEOUT_TOAST);
								}
							}
						});
							
							// Neither back nor outside touches close it, so only CANCEL or
							// onRemove does.
							dialog.setCancelable(false);
							dialog.setCanceledOnTouchOutside(false);
					}
					
					
					if (dialog != null && !dialog.isShowing()) {
						dialog.show();
					}
	
					// 20000 ms, that is 20 seconds, after the dialog is shown.
					mHandler.sendEmptyMessageDelayed(
									WHAT_SHOW_UPLOAD_TIMEOUT_TOAST, 20000);
						break;
				case WHAT_CANCEL_UPLOAD_DIALOG:
					mHandler.removeMessages(WHAT_SHOW_UPLOAD_TIMEOUT_TOAST);
    				
					// Setting it to null makes the next SHOW build a fresh dialog; a dialog that
					// is not showing is kept.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
						break;
				case WHAT_SHOW_UPLOAD_TIMEOUT_TOAST:
					// The dialog stays up; only the subclass's onAction reacts to the timeout.
					onAction("modifyavatar");
					break;
				default:
					break;
			}
		}
	};


	public BaseUserInfoPage(Context context) {
		super(context);
	}

	public BaseUserInfoPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseUserInfoPage(Context context, AttributeSet attrs) {
		super(context, attrs);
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
	public void onForeground() {

	}

	@Override
	public void onBackground() {

	}

	@Override
	public void onPageFinishInflate() {

	}

	@Override
	public void parseRuntimeParam(ActionArgs arg0) {

	}
	
	/**
	 * Always returns 0 here; subclasses can override it.
	 */
	public int OnNotifyProcess(String freshFlag) {
		return 0;
	}
	
	protected void showResToast(int res)
	{
		showResToast(res, 4);
	}
	
	protected void showResToast(int res, int duration)
	{
		String msg = this.getResources().getString(res);
		ToastUtils.showToast(getContext(), msg, 2000, duration);
	}
	
	protected void showToast(String msg, int duration)
	{
		// Null or empty messages show no toast.
		if (TextUtils.isEmpty(msg))
			return;
		ToastUtils.showToast(getContext(), msg, 2000, duration);
	}
	
	protected void onAction(String action)
	{
		
	}
	
	protected void executeDefaultAction()
	{
		MiddlewareProxy.executorAction(new PageAction(1));
	}
	
	@Override
	public void onRemove() {
		if (mHandler != null) {
			// A null token removes every pending message and callback, including the timeout, so
			// onAction cannot fire after removal.
			mHandler.removeCallbacksAndMessages(null); 
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}
}

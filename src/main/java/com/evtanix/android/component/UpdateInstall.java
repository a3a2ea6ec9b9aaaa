/*
 * Content for the install step of an app update dialog; it supplies the dialog's message and its
 * two buttons. Both buttons first run PageAction(1) through MiddlewareProxy. The positive button
 * then asks the file list manager to install the downloaded package, while the negative one does
 * nothing further.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.AutoUpdateManager;
import unnamed.AlertDialog2;
import unnamed.DialogButtonInitializer;
import unnamed.MessageProvider;
import unnamed.PageAction;

/**
 * 应用软件更新--安装界面
 * 
 */
public class UpdateInstall extends LinearLayout implements
		DialogButtonInitializer, MessageProvider {
	
	public UpdateInstall(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	public UpdateInstall(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UpdateInstall(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void initDialogBtn(AlertDialog2.Builder builder) {
		builder.setPositiveButton(R.string.btn_update_install_yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On accept, executorAction is called before installApk.
						MiddlewareProxy.executorAction(new PageAction(1));
						AutoUpdateManager.getInstance().getFileListManager().installApk();
					}
				}).setNegativeButton(R.string.btn_update_install_no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This is the same page action as the positive button, so accepting and
						// declining leave the page the same way; only accepting triggers
						// installApk.
						MiddlewareProxy.executorAction(new PageAction(1));
					}
				});
	}

	@Override
	public String getMessage() {
		return getResources().getString(
				R.string.update_install_label);
	}

}

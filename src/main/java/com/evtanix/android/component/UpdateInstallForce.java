/*
 * Content for the forced update install dialog. It shows the same message as UpdateInstall, but
 * its buttons do different things. Accepting calls installApk first and then runs
 * ResetStateAction(1) through MiddlewareProxy. Declining, under the btn_update_force_no label,
 * calls MiddlewareProxy.exitApp instead of leaving the dialog.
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
import unnamed.ResetStateAction;

public class UpdateInstallForce extends LinearLayout implements
		DialogButtonInitializer, MessageProvider {
	public UpdateInstallForce(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	public UpdateInstallForce(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UpdateInstallForce(Context context) {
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
						//强制升级----YES按钮
						AutoUpdateManager.getInstance().getFileListManager().installApk();
						// This is the reverse of UpdateInstall's order: the install is requested
						// first and the state reset action runs afterwards.
						MiddlewareProxy.executorAction(new ResetStateAction(1));
					}
				}).setNegativeButton(R.string.btn_update_force_no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining offers no path back into the app from this dialog's buttons;
						// it exits instead.
						MiddlewareProxy.exitApp();
					}
				});
	}

	@Override
	public String getMessage() {
		return getResources().getString(
				R.string.update_install_label);
	}

}

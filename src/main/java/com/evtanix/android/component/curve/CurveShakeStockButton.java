/*
 * A TextView that takes the roles of click listener and user-state listener; isMultiable reports
 * false and getUserLicense returns null.
 */
package com.evtanix.android.component.curve;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import unnamed.UserStateListener;

public class CurveShakeStockButton extends TextView implements
		View.OnClickListener, UserStateListener {
	
	/**
	 * Only the Context constructor is declared, so this view is created in code rather than
	 * inflated from layout XML.
	 */
	public CurveShakeStockButton(Context context) {
		super(context);

	}


	@Override
	public void onClick(View v) {

	}

	@Override
	public void onNameChanged(String oldName, String newName) {
		
	}

	@Override
	public void onSidChanged(String oldName, String newName) {
		
	}

	@Override
	public boolean isMultiable() {
		return false;
	}

	@Override
	public String getUserLicense() {
		return null;
	}


}

/*
 * Shows the last logged-in trading account as a name line plus a masked account number. Tapping it
 * opens the login dialog for that account when more than one account exists. foldStatus drives the
 * arrow icon: each tap flips it, and the dialog opens only on the flip to expanded. The listener
 * given through setListener is registered with LoginManagerDialog while the view is attached.
 */
package com.evtanix.android.weituo.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.List;

import unnamed.BehaviorTracker;
import unnamed.LoginDialogListener;
import unnamed.LoginManagerDialog;
import unnamed.MoniGameAccountManager;
import unnamed.TradeInfo;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;

public class AccountInfoLayoutView extends LinearLayout implements View.OnClickListener {
	/**
	 * True while expanded (up arrow); showAccount resets it to false.
	 */
	private boolean foldStatus = false;


	private TextView qsNameText;
	private TextView accountInfoText;
	private ImageView foldIcon;
	
	private WeituoAccount accountInfo; //当前选中的账户
	private LoginDialogListener listener;


	public AccountInfoLayoutView(Context context) {
		super(context);
	}

	public AccountInfoLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AccountInfoLayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		// Sets the initial down arrow, since foldStatus starts false.
		updateFoldArrow();
	}

	private void initViews() {
		qsNameText = (TextView) findViewById(R.id.account_qsname_text);
		accountInfoText = (TextView) findViewById(R.id.account_info_text);
		foldIcon = (ImageView) findViewById(R.id.fold_icon);
		setOnClickListener(this);
	}
	/**
	 * 是否在期货账户切换页面
	 * @return
	 */
	private boolean isInQhzhPage(){
		// Compares the current page id with a fixed id. The result only picks which tracking event
		// a tap logs.
		return MiddlewareProxy.getCurrentPageId() == 12006;
	}

	public void initData() {
		showAccount(false);
	}

	/**
	 * 更新显示当前选中的账号
	 */
	public void showAccount(boolean isFutureGame) {
		WeituoAccount latestAccount  = WeituoAccountManager.getInstance().getLastLoginAccount();
		foldStatus = false;
		this.accountInfo = latestAccount;
		// With no last-login account the whole view is hidden and the earlier labels are left as
		// they were.
		if(accountInfo != null){
			setVisibility(View.VISIBLE);
			WeituoYYBInfo yybInfo = accountInfo.getAccountInfo();
			qsNameText.setText(yybInfo.getDisplayName());
			// In game mode the masked number is appended to the name line and the second line is
			// hidden. Otherwise the number sits on its own line.
			if(isFutureGame){
				qsNameText.append(WeituoAccount.maskAccountNo(accountInfo.getAccountNo()));
				accountInfoText.setVisibility(View.GONE);
			} else {
				accountInfoText.setText(WeituoAccount.maskAccountNo(accountInfo.getAccountNo()));
				accountInfoText.setVisibility(View.VISIBLE);
			}
			setFoldEnabled(hasMultipleAccounts());
			updateFoldArrow();
		}else{
			setVisibility(View.GONE);
		}

	}
	
	public TextView getQsNameTxt(){
		return qsNameText;
	}

	/**
	 * Counts normal accounts plus game accounts, with a null game list counting as zero. For
	 * example, one normal and one game account give 2, so tapping is enabled, while a single
	 * normal account gives 1.
	 */
	private boolean hasMultipleAccounts() {
		ArrayList<TradeInfo> miniGameAccounts = MoniGameAccountManager.getInstance().getGameAccounts();
		List<WeituoAccount> normalAccounts = WeituoAccountManager.getInstance().getAccounts();
		int size = normalAccounts.size();
		if(miniGameAccounts != null){
			size += miniGameAccounts.size();
		}
		return size > 1;

	}

	/**
	 * 设置是否可以点击
	 * @param enabled
	 */
	private void setFoldEnabled(boolean enabled) {
		// With a single account this turns off the click set up in initViews, so the tap handler
		// cannot run, and hides the arrow to match.
		setClickable(enabled);
		foldIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	private void updateFoldArrow() {
		if (foldStatus) {
			foldIcon.setImageResource(R.drawable.arrow_select_up);
		} else {
			foldIcon.setImageResource(R.drawable.arrow_select_down);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The click listener is this view itself, so this case needs the view to carry the
		// account_info_layout id in its layout.
		case R.id.account_info_layout:
			if(isInQhzhPage()){
				BehaviorTracker.logPageToggle("qhzh", true);
			}else{
				BehaviorTracker.logPageToggle("fenshi.xiadan.qhzh", false);
			}
			// Only the flip to expanded opens the dialog; the next tap just turns the arrow back
			// down.
			foldStatus = !foldStatus;
			updateFoldArrow();
			if(foldStatus){
				if(accountInfo != null){
					LoginManagerDialog.getInstance().startLoginWithType(getContext(), 3, accountInfo);
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers whatever listener is set at this moment, so setListener has to be called
		// before attach for it to be added. The same field is removed on detach.
		LoginManagerDialog.getInstance().addLoginListener(listener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LoginManagerDialog.getInstance().removeLoginListener(listener);
	}



	/**
	 * Changes the arrow directly, without opening the dialog or logging a tap.
	 */
	public void setFoldStatus(boolean foldStatus) {
		this.foldStatus = foldStatus;
		updateFoldArrow();
	}

	public void setListener(LoginDialogListener listener) {
		this.listener = listener;
	}
}

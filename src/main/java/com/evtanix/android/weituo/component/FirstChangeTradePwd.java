/*
 * Screen for changing the trade password, built on BaseChangeTradePwd and laid out like
 * FirstChangeCapitalPwd. After inflation it binds the three-label step indicator and, for sort
 * column 3092, highlights the first two steps; the new-password hint depends on the account's
 * WtType. submit sends the passwords through TradeServiceFacade when logged in, or otherwise as a
 * control-list payload through MiddlewareProxy. handleResult maps the reply id to a failure
 * dialog, a success toast with account reload, or a plain message, and the back key and title bar
 * back action both open a confirm dialog.
 */
package com.evtanix.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.TitleBar;
import com.evtanix.android.weituo.account.WeituoYYBInfo;
import com.evtanix.android.weituo.account.WeituoYYBInfo.WtType;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.BehaviorTracker;
import unnamed.ClientInstanceRegistry;
import unnamed.DialogFactory;
import unnamed.MessageStruct;
import unnamed.PageHeaderConfig;
import unnamed.RuntimeDataManager;
import unnamed.ToastUtils;
import unnamed.TradeServiceFacade;
import unnamed.WeituoAccountManager;

/**
 * 交易密码修改
 *
 */
public class FirstChangeTradePwd extends BaseChangeTradePwd implements TitleBar.OnBackActionListener {

	private TextView stepOne;

	private TextView stepDivider1;

	private TextView stepTwo;

	private TextView stepDivider2;

	private TextView stepThree;

	private LinearLayout stepLayout;

	private View stepTitleDivider;

	public FirstChangeTradePwd(Context context) {
		super(context);
	}

	public FirstChangeTradePwd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		showKeyboard();
	}
	
	/**
	 * Picks the hint by WtType: JSD, CTP and FM get trade_changepwd_only_2, UFX gets
	 * trade_changepwd_only_1, and any other type gets trade_changepwd_not_chat. With no runtime
	 * data manager or no WeituoYYBInfo, the hint is left as it was.
	 */
	@Override
	protected void initNewPwdHint() {
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		if (runtimeDataManager != null) {
			WeituoYYBInfo info = runtimeDataManager.getYybInfo();
			if (info != null) {
				WtType wtType = info.getWtType();
				if (WtType.JSD == wtType || WtType.CTP == wtType
						|| WtType.FM == wtType) {
					newPwdEdit.setHint(R.string.trade_changepwd_only_2);
				} else if (WtType.UFX == wtType) {
					newPwdEdit.setHint(R.string.trade_changepwd_only_1);
				} else {
					newPwdEdit.setHint(R.string.trade_changepwd_not_chat);
				}

			}
		}

	}

	/**
	 * Registers for title bar back actions before the base handling, then takes focus so
	 * dispatchKeyEvent sees the back key. This is paired with the removal in
	 * onComponentContainerBackground.
	 */
	@Override
	public void onComponentContainerForeground() {
		if(MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getTitleBar() != null){
			MiddlewareProxy.getUiManager().getTitleBar().setOnBackActionOnTopListener(this);
		}
		super.onComponentContainerForeground();
		setFocusable(true);
		requestFocus();
		setFocusableInTouchMode(true);
	}
	
	
	@Override
	public void onComponentContainerBackground() {
		if(MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getTitleBar() != null){
			MiddlewareProxy.getUiManager().getTitleBar().removeOnBackActionOnTopListener();
		}
		super.onComponentContainerBackground();
	}

	/**
	 * Binds the step views. Only for sort column 3092 does it show the indicator, with steps one
	 * and two and both dividers in the accent color and step three muted; otherwise nothing is
	 * recolored.
	 */
	private void showKeyboard() {
		stepLayout = (LinearLayout) findViewById(R.id.change_pwd_step);
		stepOne = (TextView) findViewById(R.id.step_one);
		stepDivider1 = (TextView) findViewById(R.id.step_divider1);
		stepTwo = (TextView) findViewById(R.id.step_two);
		stepDivider2 = (TextView) findViewById(R.id.step_divider2);
		stepThree = (TextView) findViewById(R.id.step_three);
		stepTitleDivider = findViewById(R.id.step_title_divider);
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();

		if (runtimeDataManager != null && runtimeDataManager.getSortColumn() == 3092) {
			stepLayout.setVisibility(View.VISIBLE);
			stepTitleDivider.setVisibility(View.VISIBLE);
			stepOne.setTextColor(ThemeManager.getColor(R.color.theme_general_4765c4_4765c4));
			stepDivider1.setTextColor(ThemeManager.getColor(R.color.theme_general_4765c4_4765c4));
			stepTwo.setTextColor(ThemeManager.getColor(R.color.theme_general_4765c4_4765c4));
			stepDivider2.setTextColor(ThemeManager.getColor(R.color.theme_general_4765c4_4765c4));
			stepThree.setTextColor(ThemeManager.getColor(R.color.theme_text_bbbbbb_666666));
		}
	}

	/**
	 * When logged in, the old and new passwords go to updateUserPassword with receive as the
	 * callback, and the handle is kept in pendingRequest. Otherwise a three-entry CRLF control
	 * list is built with ids 36630, 36631 and 36632 for old, new and confirm. It is sent as
	 * request 12032/1834 with an allocated instance id and, unlike the capital-password page, no
	 * extra numeric argument.
	 */
	@Override
	protected void submit(String oldPwd, String newPwd, String confirmPwd) {
		if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
			this.pendingRequest = TradeServiceFacade.INSTANCE.updateUserPassword(oldPwd, newPwd, this::receive);
			return;
		}
		String content = String.format("ctrlcount=3\r\nctrlid_0=36630\r\nctrlvalue_0=%1$s\r\n" +
				"ctrlid_1=36631\r\nctrlvalue_1=%2$s\r\n" +
				"ctrlid_2=36632\r\nctrlvalue_2=%3$s", oldPwd, newPwd, confirmPwd);
		MiddlewareProxy.request(12032, 1834, ClientInstanceRegistry.tryAllocateInstanceId(this), content);
	}

	/**
	 * Null replies are dropped, and an empty caption becomes the notice string. Id 3003 shows a
	 * dialog with the failure text as fallback. Id 3002 clears the inputs, shows the content or
	 * success text as a 2-second toast, logs the toggle and requests an account reload, with no
	 * sort-column branch. Other ids show their content as given.
	 */
	@Override
	protected void handleResult(MessageStruct data) {
		if (data == null) {
			return;
		}
		int fid = data.getId();
		String title = data.getCaption();
		if (TextUtils.isEmpty(title)) {
			title = getContext().getResources().getString(R.string.notice);
		}
		String content = data.getContent();
		if (fid == 3003) {
			content = TextUtils.isEmpty(content) ? getContext().getResources().getString(R.string.trade_changepwd_failed) : content;
			showMessageDialog(title, content);
		} else if (fid == 3002) {
			content = TextUtils.isEmpty(content) ? getContext().getResources().getString(R.string.trade_changepwd_success) : content;
			clearInputs();
			ToastUtils.showWithDuration(content, 2000);
			hideKeyboard();
			WeituoAccountManager.getInstance().sendReloadRequest();
		} else {
			showMessageDialog(title, content);
		}
	}
	
	/**
	 * Cancel only dismisses; ok requests an account reload and then dismisses. The ok label comes
	 * from another resource package.
	 */
	public void showTipDialog(){
		String ok = getResources().getString(com.beldavia.app.sjkh.R.string.button_ok);
		String cancle = getResources().getString(R.string.button_cancel);
		String title = getResources().getString(R.string.revise_notice);
		String content = getResources().getString(R.string.login_change_pwd_dialog_tip);
		final Dialog promptDialog = DialogFactory.createWeituoConfirmDialog(getContext(), title, content, cancle, ok);
		((Button) promptDialog.findViewById(R.id.cancel_btn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (promptDialog != null) {
					promptDialog.dismiss();
				}
			}
		});

		((Button) promptDialog.findViewById(R.id.ok_btn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WeituoAccountManager.getInstance().sendReloadRequest();
				if (promptDialog != null) {
					promptDialog.dismiss();
				}
			}
		});
		promptDialog.show();
	}

	
	/**
	 * Only records a page-toggle behavior event for this key with false.
	 */
	private void hideKeyboard() {
		BehaviorTracker.logPageToggle("jiaoyi_tjzh_jymm.queren", false);
	}

	@Override
	public PageHeaderConfig getTitleStruct() {
		PageHeaderConfig headerConfig = new PageHeaderConfig();
		headerConfig.setShowTitle(true);
		return headerConfig;
	}
	
	/**
	 * 返回按键处理
	 */
	@Override
	public void onBackAction() {
		showTipDialog();
	}

	/**
	 * A back key down opens the tip dialog and returns true. The up event and all other keys reach
	 * the base class.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				showTipDialog();
				return true;
			}  else {
				return super.dispatchKeyEvent(event);
			}
		}
		return super.dispatchKeyEvent(event);
	}

}

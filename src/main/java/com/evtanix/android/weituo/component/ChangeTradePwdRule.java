/*
 * Extends the password-change form with rules for the new password. After the base views are set
 * up, it picks a hint from the current trading account's type. Its checkInput runs the base checks
 * first, then requires the new password to be at most 14 characters and made only of ASCII letters
 * and digits.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evtanix.android.component.hangqing.qihuo.QiHuoCompany;
import com.evtanix.android.futures.R;

import unnamed.ToastUtils;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;

/**
 * 修改交易密码时的新密码规则校验
 *
 */
public class ChangeTradePwdRule extends ChangePwd {
	/**
	 * Stays null when there is no current account, which sends setupPasswordHint to the default
	 * hint.
	 */
	QiHuoCompany.WtType wtType = null;
	
	public ChangeTradePwdRule(Context context) {
		super(context);
	}

	public ChangeTradePwdRule(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setupPasswordHint();
	}

	protected void setupPasswordHint() {
		WeituoAccount tradeAccount = WeituoAccountManager.getInstance().getCurrentAccount();
		if(tradeAccount != null){
			wtType = QiHuoCompany.WtType.match(tradeAccount.getAccountInfo().getWtType().name());
		}

		if(QiHuoCompany.WtType.JSD == wtType || QiHuoCompany.WtType.CTP == wtType){
			newPwdEdit.setHint(R.string.trade_changepwd_only_2);
		}else if(QiHuoCompany.WtType.UFX == wtType){
			newPwdEdit.setHint(R.string.trade_changepwd_only_1);
		}else{
			newPwdEdit.setHint(R.string.trade_changepwd_not_chat);
		}
	}

	/**
	 * Both empty text and text longer than 14 characters fail with the same tip toast; for
	 * example, 15 characters fails and 14 passes.
	 */
	private boolean checkLength(String pwd){
		if(!TextUtils.isEmpty(pwd)){
			int len = pwd.length();
			if(len > 14 ){//长度不应超过14
				ToastUtils.showToast(getContext().getResources().getString(R.string.trade_changepwd_tip));
				return false;
			}else{
				return true;
			}
		}else{
			ToastUtils.showToast(getContext().getResources().getString(R.string.trade_changepwd_tip));
			return false;
		}
	}
	
	/**
	 * Accepts only 0-9, A-Z and a-z, so any other character, including non-ASCII letters, returns
	 * false. An empty string returns true, which is why the length check has to run first.
	 */
	private boolean checkAlphanumeric(String pwd){

		for(char ch: pwd.toCharArray())
		{
			if(ch >= '0' && ch <= '9')
				continue;
			else if(ch >= 'A' && ch <= 'Z')
				continue;
			else if(ch >= 'a' && ch <= 'z')
				continue;
			else
				return false;
		}

		return true;
	}

	@Override
	protected boolean checkInput(String oldPwd, String newPwd, String newPwdConfirm){
		if(!super.checkInput(oldPwd, newPwd, newPwdConfirm)){
			return false;
		}		
		// The alphanumeric check runs only after the length check passes, so at most one tip toast
		// appears.
		boolean b = checkLength(newPwd);
		if(b){
			if(!checkAlphanumeric(newPwd)){
				ToastUtils.showToast(getContext().getResources().getString(R.string.trade_changepwd_tip));
				return false;
			}
		}
		
		return b;
	}

}

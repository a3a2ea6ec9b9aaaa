/*
 * A password-change form view: once inflated it finds three text fields and a submit control. A
 * submit, by tap or by the custom keyboard's done action on the last field, hides the keyboard,
 * reads the three texts and runs checkInput before passing them to onSubmit. Responses given to
 * receive are forwarded as message 1 to a main-looper handler that calls handleResult, so
 * subclasses see results on the UI thread whatever thread called receive. The custom keyboard is
 * built when the container comes to the foreground and dropped when it goes to the background, and
 * the request listener is unregistered on removal.
 */
package com.evtanix.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.SelfStockListener;
import unnamed.SelfStockChangeListener;
import unnamed.TitleStruct;
import unnamed.ToastUtils;
import unnamed.CustomKeyboard;
import unnamed.KeyboardEvents;
import unnamed.DialogFactory;
import unnamed.RequestManager;
import unnamed.ResponseData;
import unnamed.ResultMessage;

public class ChangePwd extends LinearLayout implements SelfStockListener, View.OnClickListener, SelfStockChangeListener{	
	/**
	 * Filled in by initViews after inflation; clearInputs checks each one for null in case it runs
	 * before that.
	 */
	protected EditText oldPwdEdit;
	protected EditText newPwdEdit;
	protected EditText confirmPwdEdit;
	
	protected TextView submitButton;
	/**
	 * Built by registerKeyboard on foreground and set to null on background, so hideKeyboard
	 * checks for null.
	 */
	private CustomKeyboard keyboard;
	

	public ChangePwd(Context context) {
		super(context);
	}
	
	public ChangePwd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
	
	protected void initViews() {
		oldPwdEdit = (EditText) findViewById(R.id.et_oldPwd);
		newPwdEdit = (EditText) findViewById(R.id.et_newPwd);		
		confirmPwdEdit = (EditText) findViewById(R.id.et_newPwdConfirm);
		
		// setupImeAction dereferences confirmPwdEdit, so it has to follow the lookup above and
		// needs the layout to contain et_newPwdConfirm.
		setupImeAction();
		
		submitButton = (TextView) findViewById(R.id.submitBtn);
		submitButton.setOnClickListener(this);
	}
	
	protected void clearInputs(){
		if (oldPwdEdit != null) {
			oldPwdEdit.setText("");
		}
		if (newPwdEdit != null) {
			newPwdEdit.setText("");
		}
		if (confirmPwdEdit != null) {
			confirmPwdEdit.setText("");
		}

	}

	private void setupImeAction(){
		// Only the last field gets the done action and its label; the other two fields keep their
		// default action.
		confirmPwdEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		confirmPwdEdit.setImeActionLabel("完成",EditorInfo.IME_ACTION_DONE);
	}

	@Override
	public void onClick(View v) {
		onSubmitClick(v);
	}

	/**
	 * The keyboard is hidden before the id check, so this happens for any view passed in. Only the
	 * submit id goes on to validation, and onSubmit runs only when checkInput returns true.
	 */
	private void onSubmitClick(View v){
		hideKeyboard();		
		if (v.getId() == R.id.submitBtn) {
			String oldPwd = oldPwdEdit.getText().toString();
			String newPwd = newPwdEdit.getText().toString();
			String newPwdConfirm = confirmPwdEdit.getText().toString();
			if(checkInput(oldPwd,newPwd,newPwdConfirm)){
				onSubmit(oldPwd,newPwd,newPwdConfirm);
			}			
		}
	}

	/**
	 * Checks run in order (old, new and confirm non-empty, then new equals confirm) and stop at
	 * the first failure with a toast and false. Example: old "a", new "b", confirm "c" passes the
	 * three empty checks and fails on the mismatch. Subclasses call this first and then add their
	 * own rules.
	 */
	protected boolean checkInput(String oldPwd, String newPwd, String newPwdConfirm){
		if (TextUtils.isEmpty(oldPwd)) {
			ToastUtils.showToast(getContext().getResources().getString(R.string.trade_changepwd_pwd_please_input_oldpwd), 2000);
			return false;
		}

		if (TextUtils.isEmpty(newPwd)) {
			ToastUtils.showToast(getContext().getResources().getString(R.string.trade_changepwd_pwd_please_input_newpwd), 2000);
			return false;
		}
		
		if(TextUtils.isEmpty(newPwdConfirm)){
			ToastUtils.showToast(getContext().getResources().getString(R.string.trade_changepwd_pwd_please_input_newpwd_confirm), 2000);
			return false;
		}
		
		if (!newPwd.equals(newPwdConfirm)) {
			ToastUtils.showToast(getContext().getResources().getString(R.string.trade_changepwd_pwd_newpwd_not_identical), 2000);
			return false;
		}
		
		return true;
	}
	
	protected void onSubmit(String oldPwd, String newPwd, String newPwdConfirm){	

	}
	

	@Override
	public void request() {
		
	}

	@Override
	public void receive(ResponseData obj) {
		// Only ResultMessage responses are forwarded; any other response type is ignored here.
		if(obj instanceof ResultMessage){
			Message msg = new Message();
			msg.what = 1;
			msg.obj = obj;
			if(messageHandler != null){
				messageHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Bound to the main looper so handleResult runs on the UI thread. The what value 1 and the
	 * type check match what receive sends.
	 */
	private Handler messageHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1 && msg.obj instanceof ResultMessage){
				handleResult((ResultMessage)msg.obj);
			}
		};
	};


	protected void handleResult(ResultMessage result){		
	}


	/**
	 * Returns without showing anything when either text is null. The dialog's ok_btn is rewired so
	 * that it only dismisses the dialog.
	 */
	protected void showMessageDialog(String title, String content){
		if(title == null || content == null)
			return;
		String okStr = getContext().getResources().getString(com.beldavia.app.sjkh.R.string.button_ok);
		final Dialog dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) content, okStr);
		View okBtn = dialog.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null)
					dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public TitleStruct getTitleStruct() {
		TitleStruct titleStruct = new TitleStruct();
		titleStruct.setTitleVisible(false);
		return titleStruct;
	}

	@Override
	public boolean onMenuItemSelected(MenuItem which) {
		return false;
	}

	@Override
	public boolean getBottomVisiable() {
		return false;
	}

	@Override
	public void onComponentContainerForeground() {
		registerKeyboard();
	}

	@Override
	public void onComponentContainerBackground() {
		// Dropping the reference makes the next foreground build a fresh keyboard in
		// registerKeyboard.
		keyboard = null;
	}

	@Override
	public void onComponentContainerRemove() {
		RequestManager.unregisterListener(this);
	}
	
	
	/**
	 * Skips rebuilding while a keyboard is already showing. Otherwise it creates a new keyboard,
	 * binds all three fields with the value 7, wires the listeners and registers the keyboard with
	 * the current page.
	 */
	private void registerKeyboard(){
		if(keyboard != null && keyboard.isShowing())return;

		keyboard = new CustomKeyboard(this.getContext());

		CustomKeyboard.EditBinding oldPwdBinding = new CustomKeyboard.EditBinding(oldPwdEdit, 7);

		keyboard.addBinding(oldPwdBinding);

		CustomKeyboard.EditBinding newPwdBinding = new CustomKeyboard.EditBinding(newPwdEdit, 7);		

		keyboard.addBinding(newPwdBinding);

		CustomKeyboard.EditBinding confirmPwdBinding = new CustomKeyboard.EditBinding(confirmPwdEdit, 7);			

		keyboard.addBinding(confirmPwdBinding);

		KeyboardEvents.VisibilityListener visibilityListener = new KeyboardEvents.VisibilityListener(){
		    private int keyCount = 0;

			@Override
			public void onKeyBoardShow(int id, View view) {
			}

			@Override
			public void onKeyBoardDismiss(int id, View view) {
			}
		};

		keyboard.setVisibilityListener(visibilityListener);

		// The done action walks focus from old to new to confirm. On the confirm field it submits
		// as if submitButton were tapped, so the same hide-and-validate path runs.
		CustomKeyboard.ActionListener actionListener = new CustomKeyboard.ActionListener() {
			@Override
			public void onAction(int action, View fromEditor) {
				if(action == -101){//完成按钮事件
					if(fromEditor == oldPwdEdit){
						newPwdEdit.requestFocus();
					}else if (fromEditor == newPwdEdit) {
						confirmPwdEdit.requestFocus();
					}else if (fromEditor == confirmPwdEdit) {
						onSubmitClick(submitButton);
					}
				}
			}
		};		

		keyboard.setActionListener(actionListener);
		MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);
	}
	
	private void hideKeyboard(){
		if(keyboard != null){
			keyboard.hide();
		}
	}
}

/*
 * Runs a trading login form that reads an account field, a password field, a WeituoYYBInfo picker
 * and a protocol checkbox, and from them decides whether the login button is locked or unlocked. A
 * login click goes through checkReady, builds an AccountBindingInfo from the fields and
 * currentYybInfo, and hands it to loadAccount with loginCallback. Text watchers and the checkbox
 * listener recompute readiness on each edit. onForeground and onBackground refresh or wipe the
 * form and the runtime flags as the page is shown or hidden. Keyboard callbacks scroll the form
 * and temporarily stretch its content, and replies that fail handling may start an automatic
 * re-login.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.library.SuperTextView;
import com.evtanix.android.component.hangqing.qihuo.PickQiHuoCompanyPage;
import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.account.WeituoYYBInfo;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.List;

import unnamed.WeituoAccountManager;
import unnamed.StockAction;
import unnamed.MessageStruct;
import unnamed.ResponseData;
import unnamed.BinaryMessage;
import unnamed.ClientHtmlJump;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.DataReceiver;
import unnamed.KeyboardInputHelper;
import unnamed.SoftKeyboard;
import unnamed.LoginCallbackListener;
import unnamed.AccountBindingInfo;
import unnamed.LoginManager;
import unnamed.WeituoLoginHelper;
import unnamed.ClientInstanceRegistry;
import unnamed.PageHeaderConfig;
import unnamed.QihuoCompanyManager;
import unnamed.ActionArgs;
import unnamed.RuntimeDataManager;
import unnamed.LoginManagerDialog;
import unnamed.SkinManager;
import unnamed.BehaviorTracker;
import unnamed.ToastUtils;
import unnamed.WheelViewDialog;
import unnamed.FuturesYybInfoManager;
import unnamed.UserInfoManager2;
import unnamed.UserStateListener;
import unnamed.WeituoAccount;

public class WeituoLogin extends AbstractWeituoLogin implements View.OnClickListener, View.OnTouchListener, ComponentLifecycle, ComponentContainer, DataReceiver,
		FuturesYybInfoManager.SyncListener, UserStateListener {
	/**
	 * Public constant that nothing in this class reads.
	 */
	public static final int DEFAULT = 0;
	private final static String tag = "WeituoLogin";
	

	public ScrollView scrollFrame;
	protected LinearLayout editLayout;

	protected EditText accountEdit;
	protected ImageView deleteAccountIcon;

	protected LinearLayout selectYybLayout;

	public EditText passwordEdit;
	public CheckBox protocolCheck;
	protected ImageView deletePasswordIcon;
	protected TextView loginProblemView;
	public SuperTextView loginButton;

	public KeyboardInputHelper hexinKeyboard;

	/**
	 * Set to true by the two-argument constructor, which the one-argument constructor also
	 * reaches; nothing else in this class changes it.
	 */
	public boolean active;

	/**
	 * Set by onNameChanged when the user name really changes; the next onForeground consumes it to
	 * redirect instead of showing the form.
	 */
	private boolean nameChanged = false;
	/**
	 * Becomes true only in loginCallback.onResult and is never reset in this class; once set, it
	 * stops onBackground from clearing the cache-loaded and enabled runtime flags.
	 */
	private boolean loggedIn = false;
	private View protocolLayout;// 同意协议
	public WeituoLogin(Context context) {
		this(context, null);
	}

	public WeituoLogin(Context context, AttributeSet attrs) {
		super(context, attrs);
		active = true;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Registers this view with UserInfoManager2 so onNameChanged and onSidChanged are
		// delivered; onRemove undoes it.
		registerUserInfoListener();

		// 获取营业部信息
		PickQiHuoCompanyPage.CompanyItem group = buildYybGroup();
		// A null group means there are no non-simulated entries or more than one company ID, so no
		// default is picked. Otherwise the first entry of the only company becomes current.
		if (group != null) {
			List<WeituoYYBInfo> yybs = group.infos;
			if (yybs != null && !yybs.isEmpty()) {
				WeituoYYBInfo firstYYB = yybs.get(0);
				setCurrentWeiTuoYybInfo(firstYYB);
			}
		}
	}

	@Override
	protected void initViews() {
		// Used by onLoginFailed; the Handler binds to the Looper of the thread running initViews,
		// so clearInputs runs there.
		handler = new ClearHandler();
		// tradeManager is the inherited field that loadAccount and the base class use for
		// callbacks; it must be set before any login starts.
		tradeManager = this;
		scrollFrame = (ScrollView) findViewById(R.id.scrollViewFrame);
		// Touching the scroll area dismisses the custom keyboard, as handled in onTouch.
		scrollFrame.setOnTouchListener(this);
		editLayout = (LinearLayout) findViewById(R.id.edit_layout);
		protocolCheck = (CheckBox) findViewById(R.id.check_protocol);
		protocolLayout = findViewById(R.id.protocol_ll);
		// textView设置
		TextView protocolTextView = (TextView) findViewById(R.id.check_protocol_tv);
		protocolTextView.setText(R.string.weituo_protocal_tip);
		Resources resources = getContext().getResources();
		String pro =resources.getString(R.string.weituo_protocal_tip2);
		SpannableString spanString = new SpannableString(pro);
		// The whole second protocol string becomes one clickable span. A tap closes the login
		// dialog and runs a page action, and updateDrawState paints the link in the skin's theme
		// color instead of the default link style.
		ClickableSpan protocol = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				LoginManagerDialog.getInstance().dismissLoginDialog();
				MiddlewareProxy.executorAction(new StockAction(1, 2010, false));
				LoginManagerDialog.getInstance().dismissLoginDialog();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(getContext().getResources().getColor(SkinManager.getSkinId(R.color.theme_main_color)));
			}
		};

		spanString.setSpan(protocol, 0, spanString.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
		// LinkMovementMethod is required, or the ClickableSpan never receives taps.
		protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
		protocolTextView.append(spanString);
		// Long click is disabled so a long press does not start text selection on the link.
		protocolTextView.setLongClickable(false);
		// Tapping the text outside the link toggles the checkbox, which then fires the change
		// listener below.
		protocolTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				protocolCheck.setChecked(!protocolCheck.isChecked());
			}
		});
		protocolCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ticking or unticking the protocol box re-evaluates button readiness, because
				// readiness requires the box while the protocol row is visible.
				recordLoginCount();

			}
		});

		loginButton = (SuperTextView) findViewById(R.id.weituo_btn_login);
		loginButton.setOnClickListener(this);
		loginButton.setOnTouchListener(this);
		

		// 登录问题入口
		loginProblemView = (TextView) findViewById(R.id.login_problem);
		// Whether the login-problem entry shows is controlled by a boolean resource, not by code.
		loginProblemView.setVisibility(getResources().getBoolean(R.bool.weituo_login_probelm_show) ? View.VISIBLE : View.GONE);
		loginProblemView.setOnClickListener(this);

		// 账户输入框以及右边清除按钮
		accountEdit = (EditText) findViewById(R.id.weituo_edit_account);
		deleteAccountIcon = (ImageView) findViewById(R.id.iv_deleteaccount);
		deleteAccountIcon.setVisibility(View.GONE);
		deleteAccountIcon.setOnClickListener(this);

		passwordEdit = (EditText) findViewById(R.id.weituo_edit_trade_password);
		final TextWatcher passwordTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each password edit recomputes readiness and the visibility of the password clear
				// icon.
				recordLoginCount();
			}
		};

		passwordEdit.addTextChangedListener(passwordTextWatcher);

		final TextWatcher accountTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each account edit recomputes readiness and the visibility of the account clear
				// icon.
				updateLoginStateFromAccount();
			}

		};
		accountEdit.addTextChangedListener(accountTextWatcher);

		// 密码输入框右边删除按钮
		deletePasswordIcon = (ImageView) findViewById(R.id.iv_deletePassword);
		deletePasswordIcon.setVisibility(View.GONE);
		deletePasswordIcon.setOnClickListener(this);
		selectYybLayout = (LinearLayout) findViewById(R.id.iv_select_yyb);
		selectYybLayout.setOnClickListener(this);

		setupImeOptions();

	}

	/**
	 * Computes readiness and toggles the password clear icon. The account counts as present when
	 * its field is hidden or non-empty, a password is required, and the checkbox is required only
	 * while the protocol row is visible. For example, a hidden account field, the password "abc"
	 * and a visible but unticked box give lock().
	 */
	protected void recordLoginCount() {
		boolean isAccountExist = true;
		if (accountEdit.getVisibility() == View.VISIBLE && accountEdit.getText().length() <= 0) {
			isAccountExist = false;
		}
		boolean isPasswordExist = passwordEdit.getText().length() > 0 ? true : false;
		deletePasswordIcon.setVisibility(isPasswordExist ? View.VISIBLE : View.GONE);
		boolean isReady = isAccountExist && isPasswordExist;
		if (protocolLayout.getVisibility() == View.VISIBLE) {
			isReady = isReady && protocolCheck.isChecked();
		}
		if (isReady) {
			loginButton.unlock();
		} else {
			loginButton.lock();
		}
	}
	
	/**
	 * Same readiness rule as recordLoginCount, but this one toggles the account clear icon instead
	 * of the password one; the two are called in turn so both icons stay current.
	 */
	protected void updateLoginStateFromAccount() {
		boolean isPasswordExist = passwordEdit.getText().length() > 0 ? true : false;
		// As in recordLoginCount, a hidden account field counts as filled for readiness.
		boolean isAccountExist = accountEdit.getText().length() > 0 ? true : false;
		deleteAccountIcon.setVisibility(isAccountExist ? View.VISIBLE : View.GONE);
		boolean isReady = isPasswordExist && (isAccountExist || accountEdit.getVisibility() != View.VISIBLE);
		if (protocolLayout.getVisibility() == View.VISIBLE) {
			isReady = isReady && protocolCheck.isChecked();
		}
		if (isReady) {
			loginButton.unlock();
		} else {
			loginButton.lock();
		}
	}

	@Override
	public void onClick(View v) {
		handleClick(v);
	}

	/**
	 * Dispatches by identity against the fields assigned in initViews; any other view does
	 * nothing.
	 */
	private void handleClick(View v) {
		UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
		if (v == deletePasswordIcon) {
			reportClick(v);
			passwordEdit.setText("");
		} else if (v == deleteAccountIcon) {
			reportClick(v);
			accountEdit.setText("");
		} else if (v == selectYybLayout) {
			// Logs the picker tap, then shows the picker only when every non-simulated entry
			// belongs to a single company; with several companies nothing opens.
			BehaviorTracker.logStockAction(1, "jigou", null, true);
			PickQiHuoCompanyPage.CompanyItem group = buildYybGroup();
			if (group != null) {
				showYybPicker(group);
			}
		} else if (v == loginButton) {
			// Login is blocked while there is no user info or needLogin reports that the user must
			// log in first.
			if (userInfo == null || needLogin(userInfo)) {
				return;
			}
			Log.e("error", "cbasobj login:");
			reportClick(v);
			loginThs();
		} else if (v == loginProblemView) {
			// Opens the login-problem page URL from resources with a fixed title and page ID.
			ClientHtmlJump.openUrl(getResources().getString(R.string.login_problem), "登录常见问题", 2804);
		}
	}
	/**
	 * Groups the non-simulated entries of the company list under the first company ID found. It
	 * returns null as soon as a second, different company ID appears, and also when no
	 * non-simulated entry exists. For example, entries with company IDs A, A and simulated B give
	 * one group of two entries with ID A.
	 */
	private PickQiHuoCompanyPage.CompanyItem buildYybGroup() {
		PickQiHuoCompanyPage.CompanyItem group = null;
		final List<WeituoYYBInfo> companyList = QihuoCompanyManager.getInstance().getCompanyList();
		for (WeituoYYBInfo info : companyList) {
			// 跳过模拟营业部
			if (info.isMoniYyb()) {
				continue;
			}
			String companyId = info.getCompanyId();
			if (group == null) {// 新建一个组
				group = new PickQiHuoCompanyPage.CompanyItem();
				group.companyId = companyId;
				group.companyName = info.getName();
				group.infos.add(info);
			} else {
				if (!group.companyId.equals(companyId)) {
					// 存在多个公司id时返回null
					return null;
				} else {
					// 往组里添加数据
					group.infos.add(info);
				}
			}
		}
		return group;
	}

	/**
	 * 展示选择营业部的Dialog
	 * 
	 * @param group
	 */
	private void showYybPicker(PickQiHuoCompanyPage.CompanyItem group) {
		// The wheel dialog opens only with at least two entries; with one there is nothing to
		// choose.
		if (group == null) {
			return;
		}
		final List<WeituoYYBInfo> qihuo_group = group.infos;
		if (qihuo_group != null && qihuo_group.size() > 1) {
			int centerIndex = 0;
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < qihuo_group.size(); i++) {
				WeituoYYBInfo company = qihuo_group.get(i);
				list.add(company.getDisplayName());
				// The loop does not break, so if several entries match the current one, the wheel
				// starts centered on the last match.
				if (currentYybInfo != null && currentYybInfo.isSameCompany(company)) {
					centerIndex = i;
				}
			}
			final WheelViewDialog dialog = new WheelViewDialog(getContext(), R.style.JiaoYiDialog);
			dialog.setCenterItems(list, centerIndex);
			dialog.setOkListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The index read from the wheel maps back into the same list used to build the
					// labels, so label order and entry order must stay aligned.
					WeituoYYBInfo company = qihuo_group.get(dialog.getCenterIndex());
                        setCurrentWeiTuoYybInfo(company);
				}
			});
			dialog.show();
		}
	}

	@Override
	protected void setCurrentWeiTuoYybInfo(WeituoYYBInfo yybInfo) {
		// Refreshing the displayed name afterwards may clear the account field when the name
		// changes; see initWeiTuoYybIinfo.
		super.setCurrentWeiTuoYybInfo(yybInfo);
		initWeiTuoYybIinfo();
	}

	private void reportClick(View v) {
		String obj = null;
		if (v == selectYybLayout) {
			obj = "qhyh";
		}
		if (v == loginButton) {
			// The same login tap is logged under different event names depending on whether the
			// current page ID is 12001.
			if (MiddlewareProxy.getCurrentPageId() == 12001) {
				obj = "denglu";
			} else {
				obj = "dlkuang.denglu";
			}
		}
		if (obj != null) {
			Log.e("error","cbasobj:"+obj);
			BehaviorTracker.logPageToggle(obj, true);
		}
	}

	private boolean isLoginInfoValid() {
		UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
		if (userInfo == null) {
			return false;
		}
		return !needLogin(userInfo);
	}

	@Override
	protected boolean checkReady() {
		boolean result = true;
		String dialogContent = null;
		String dialogTitle = null;
		if (accountEdit != null && accountEdit.getVisibility() == View.VISIBLE) {
			String account = getEditAccount();
			if (TextUtils.isEmpty(account)) {
				result = false;
				dialogContent = getResources().getString(R.string.revise_notice);
				dialogTitle = getResources().getString(R.string.wt_notice_account_empty);
			}
		}
		if (passwordEdit != null && passwordEdit.getVisibility() == View.VISIBLE) {
			String password = passwordEdit.getText().toString();
			// "".endsWith(password) is true only when password is the empty string.
			if (password == null || "".endsWith(password)) {
				result = false;
				dialogContent = getResources().getString(R.string.revise_notice);
				dialogTitle = getResources().getString(R.string.wt_notice_password_empty);
			}
		}
		if (!result) {
			showDialog(dialogContent, dialogTitle);
		}
		if (result) {
			if (!loginButton.isShapeEnabled()) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Returns the trimmed account text, reshaped by the current entry. For company ID "8890", a
	 * 16-character account loses its first 6 characters. For a DINGDIAN entry, zeros are prepended
	 * until the length is 12: "12345" becomes "000000012345", and a value of 12 or more characters
	 * is left unchanged.
	 */
	protected String getEditAccount() {
		String account = null;
		if (accountEdit != null) {
			account = accountEdit.getText().toString().trim();
			// 公司代码为8890且账号为16位时，取后10位
			if (currentYybInfo != null && TextUtils.equals(currentYybInfo.getCompanyId(), "8890")
					&& account.length() == 16) {
				account = account.substring(6, account.length());
			}
			// 顶点柜台账号补0至12位
			if (!TextUtils.isEmpty(account) && currentYybInfo != null && currentYybInfo.getWtType() == WeituoYYBInfo.WtType.DINGDIAN) {
				int length = account.length();
				for (int i = length; i < 12; i++) {
					account = "0" + account;
				}
			}
		}
		return account;
	}
	
	@Override
	public void onBackground() {
		RuntimeDataManager runtime = MiddlewareProxy.getmRuntimeDataManager();
		if (runtime != null) {
			EQBasicStockInfo stockinfo = null;
			runtime.setSelectedStock(stockinfo);
		}
		clearPasswordIfNeeded();
		LoginManager.getInstance().reset();
		clearLoginFlag();
		clearRuntimeDataFlag();
	}

	private void clearLoginFlag() {
		if (loggedIn) {
			return;
		}
		// When the previous page has ID 2804, the cache-loaded flag is left as it is.
		if (MiddlewareProxy.getLastPageNode() != null && MiddlewareProxy.getLastPageNode().getPageId() == 2804) {
			return;
		}

		RuntimeDataManager runtime = MiddlewareProxy.getmRuntimeDataManager();
		if (runtime != null) {
			runtime.setCacheLoaded(false);
		}
	}

	private void clearRuntimeDataFlag() {
		if (loggedIn) {
			return;
		}
		RuntimeDataManager runtime = MiddlewareProxy.getmRuntimeDataManager();
		if (runtime != null) {
			runtime.setEnabled(false);
		}
	}

	private void clearPasswordIfNeeded() {
		if (LoginManagerDialog.getInstance().isShowingLoginType6()) {
			return;
		}
		if (passwordEdit != null && passwordEdit.getText() != null && passwordEdit.getText().toString().length() > 0) {
			passwordEdit.setText("");
		}
	}

	@Override
	public void onForeground() {
		if (nameChanged) {
			openWeituoPage();
			nameChanged = false;
			return;
		}
		if (hexinKeyboard != null)
			hexinKeyboard.dismissKeyboard();
		showKeyboard(keyboardListener, true);

		initWeiTuoYybIinfo();
		updateLoginStateFromAccount();
		recordLoginCount();
		// Sets the button's solid color from the skin and switches it to shape drawing; checkReady
		// later refuses login unless isShapeEnabled() is true.
		loginButton.setSolidColor(getResources().getColor(SkinManager.getSkinId(R.color.theme_bg_dddddd_27272c)));
		loginButton.useShape();

	}

	private void registerUserInfoListener() {
		UserInfoManager2 manager = MiddlewareProxy.getUserInfo();
		if (manager != null) {
			manager.addLicense(this);
		}
	}

	private void unregisterUserInfoListener() {
		UserInfoManager2 manager = MiddlewareProxy.getUserInfo();
		if (manager != null) {
			manager.removeLicense(this);
		}
	}

	@Override
	public void onRemove() {
		hexinKeyboard = null;
		unregisterUserInfoListener();
		ClientInstanceRegistry.releaseInstanceId(this);
	}

	@Override
	public void parseRuntimeParam(ActionArgs data) {
		// Payload types handled: a MessageStruct with code 3000 shows a long "log in first" toast,
		// a BinaryMessage goes to handleStruct, and a WeituoYYBInfo becomes the current entry.
		// Anything else is ignored.
		Object param = data.getPayload();
		if (param instanceof MessageStruct) {
			MessageStruct s = (MessageStruct) param;
			switch (s.getCode()) {
			case 3000:
				String str = getContext().getResources().getString(R.string.login_first);
				ToastUtils.showWithContextDurationGravity(getContext(), str, 4000, 1);
				break;
			}
		} else if (param instanceof BinaryMessage) {
			BinaryMessage struct = (BinaryMessage) param;
			handleStruct(struct, null);
		} else if (param instanceof WeituoYYBInfo) {
			WeituoYYBInfo curYybInfo = (WeituoYYBInfo) param;
			setCurrentWeiTuoYybInfo(curYybInfo);
		}
	}

	@Override
	public void request() {
	}

	@Override
	public void receive(ResponseData baseStruct) {
		boolean isvalidate = false;
		if (baseStruct instanceof MessageStruct) {
			isvalidate = handleTextStruct((MessageStruct) baseStruct);
		} else if (baseStruct instanceof BinaryMessage) {
			isvalidate = handleStruct((BinaryMessage) baseStruct, null);
		}

		if (isvalidate) {
			BehaviorTracker.logStockAction(1, "denglu", null, true);
		}
		if (isvalidate == false && WeituoAccountManager.getInstance().getCurrentAccount() != null) {
			WeituoLoginHelper.getInstance().tryAutoLogin(false, false);
		}
	}

	@Override
	protected void onLoginFailed() {
		// Message code 1 is the only one ClearHandler acts on; it wipes both input fields.
		handler.sendEmptyMessage(1);
	}

	private void setupImeOptions() {
		passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		passwordEdit.setImeActionLabel("登录", EditorInfo.IME_ACTION_DONE);
	}

	protected void showKeyboard(SoftKeyboard.KeyboardVisibilityListener listener, boolean addEditFirst) {
		// Reuses an existing helper that still has all its listeners; otherwise a new helper is
		// built with the account field selected first, and it replaces the one registered on the
		// current page.
		if (hexinKeyboard != null && hexinKeyboard.hasAllListeners()) {
			return;
		}

		hexinKeyboard = new KeyboardInputHelper(getContext());
		hexinKeyboard.setKeyboardStateListener(keyboardListener);
		KeyboardInputHelper.HexinInputListener inputListener = new KeyboardInputHelper.HexinInputListener() {
			@Override
			public void onHexinImeAction(int action, View view) {
				handleOnImeActionEvent(action, view);
			}
		};
		hexinKeyboard.setInputListener(inputListener);

		// Both fields are registered with the same input type value 7.
		KeyboardInputHelper.InputItem accountInputItem = new KeyboardInputHelper.InputItem(accountEdit, 7);
		accountInputItem.setSelected(true);
		hexinKeyboard.addInputItem(accountInputItem);

		KeyboardInputHelper.InputItem passwordInputItem = new KeyboardInputHelper.InputItem(passwordEdit, 7);
		passwordInputItem.setSelected(false);
		hexinKeyboard.addInputItem(passwordInputItem);

		MiddlewareProxy.registeHexinKeyboardToCurrentPage(hexinKeyboard);
	}

	protected SoftKeyboard.KeyboardVisibilityListener keyboardListener = new SoftKeyboard.KeyboardVisibilityListener() {
		// fieldBottom is the helper's offset between loginButton and the focused field, clamped at
		// 0. The form scrolls by that amount and the content is stretched by it. On dismiss, the
		// form scrolls back by the same amount and the content bottom is restored to the value
		// saved in lastBottom.
		private int originalBottom = 0;// 记录键盘弹出时布局滚动的距离。
		private int lastBottom = 0;// 记录输入完成后，键盘消失后，需要变回去的高度。

		@Override
		public void onKeyBoardShow(int keyHeight, View field) {
			int fieldBottom = hexinKeyboard.calculateOffset(loginButton, field);
			if (fieldBottom < 0) {
				fieldBottom = 0;
			}
			originalBottom = fieldBottom;
			lastBottom = adjustScrollOffset(fieldBottom, true);
			scrollFrame.scrollBy(scrollFrame.getLeft(), fieldBottom);
		}

		@Override
		public void onKeyBoardDismiss(int keyHeight, View field) {
			scrollFrame.scrollBy(scrollFrame.getLeft(), -originalBottom);
			adjustScrollOffset(lastBottom, false);
		}
	};

	// 键盘弹出时加高滚动内容的底部，收起时恢复原来的底部坐标
	private int adjustScrollOffset(int offset, boolean offsetViews) {
		ScrollView scroll = scrollFrame;
		View v = scroll.getChildAt(0);
		if (v == null) {
			return 0;
		}
		if (!offsetViews) {
			if (offset > 0) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					v.layout(v.getLeft(), v.getTop(), v.getRight(), offset);
				} else {
					v.setBottom(offset);
				}
			}
			return 0;
		} else {
			int bottom = v.getBottom();
			if (offset >= 0) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					v.layout(v.getLeft(), v.getTop(), v.getRight(), bottom + offset);
				} else {
					v.setBottom(bottom + offset);
				}
			}
			return bottom;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (v == scrollFrame) {
				if (hexinKeyboard != null) {
					hexinKeyboard.dismissKeyboard();
				}
			}
			if (v == accountEdit || v == passwordEdit || v == loginButton) {
				if (!isLoginInfoValid()) {
					return true;
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * For action -101, the account field passes focus to the password field, and the password
	 * field submits through handleClick, so the same user-info and needLogin checks as a button
	 * tap apply.
	 */
	public void handleOnImeActionEvent(int action, View currentFocusView) {
		if (action == -101) {
			if (currentFocusView == accountEdit) {
				passwordEdit.requestFocus();
			} else if (currentFocusView == passwordEdit) {
				handleClick(loginButton);
			}
		}
	}

	public void loginThs() {
		// When checkReady passes but getTransLoginInfo returns null, nothing happens and no
		// message is shown.
		boolean isReady = checkReady();
		if (isReady) {
			BehaviorTracker.logPageToggle("denglu", true);
			AccountBindingInfo loginInfo = getTransLoginInfo();
			if (loginInfo != null) {
				if (hexinKeyboard != null) {
					hexinKeyboard.dismissKeyboard();
				}
				loadAccount(loginCallback, loginInfo);
			}
		}
	}

	public LoginCallbackListener loginCallback = new LoginCallbackListener() {

		@Override
		public void onResult(AccountBindingInfo param) {
			// Every outcome resets lastTime to 0.
			lastTime = 0;
			loggedIn = true;
		}

		@Override
		public void onError(AccountBindingInfo params) {
			lastTime = 0;
		}

		@Override
		public void onResponse(ResponseData bs, AccountBindingInfo params) {
			lastTime = 0;
			boolean isvalidate = false;

			// Handlers return true when they dealt with the reply. A false result, or a reply of
			// any other type, counts as unhandled here and triggers an automatic login while an
			// account is current.
			if (bs instanceof MessageStruct) {
				isvalidate = !handleTextStruct((MessageStruct) bs);
			} else if (bs instanceof BinaryMessage) {
				isvalidate = !handleStruct((BinaryMessage) bs, null);
			} else {
				isvalidate = true;
			}
			if (isvalidate && WeituoAccountManager.getInstance().getCurrentAccount() != null) {
				WeituoLoginHelper.getInstance().tryAutoLogin(false, false);
			}
		}

	};

	/**
	 * A visible account field builds a new account from getEditAccount and currentYybInfo, or
	 * gives null without a current entry. A hidden field falls back to the inherited
	 * currentAccount. A missing password text becomes "". The last argument is always 0.
	 */
	protected AccountBindingInfo getTransLoginInfo() {
		WeituoAccount account;
		if (accountEdit != null && accountEdit.getVisibility() == View.VISIBLE ) {
			if (currentYybInfo != null) {
				account = WeituoAccount.Factory.create(getEditAccount(), currentYybInfo);
			}else {
				account = null;
			}
		} else {
			account = currentAccount;
		}

		if (account  == null) {
			return null;
		}

		String password = "";
		if (passwordEdit != null && passwordEdit.getText() != null) {
			password = passwordEdit.getText().toString();
		}
		return new AccountBindingInfo(account , password, 0);
	}

	@Override
	public PageHeaderConfig getTitleStruct() {
		PageHeaderConfig config = new PageHeaderConfig();
		config.setShowLeft(true);
		config.setShowBottom(false);
		return config;
	}

	@Override
	public void onComponentContainerForeground() {
		// Pairs with onComponentContainerBackground, so account-manager events reach this view
		// only while its container is in the foreground.
		WeituoAccountManager.getInstance().addListener(this);
	}

	@Override
	public void onPageFinishInflate() {

	}

	@Override
	public void onComponentContainerRemove() {

	}

	@Override
	public void onComponentContainerBackground() {
		WeituoAccountManager.getInstance().removeListener(this);
	}

	public int OnNotifyProcess(String message) {
		return 0;
	}

	@Override
	public boolean getBottomVisiable() {
		return true;
	}

	@Override
	public boolean onMenuItemSelected(MenuItem menuItem) {
		return false;
	}

	@Override
	public void onActivity() {
		
	}

	@Override
	public void unlock() {
		
	}

	@Override
	public void lock() {
		
	}

	@Override
	public boolean isMultiable() {
		return false;
	}

	@Override
	public void onUdataSyncSuccess() {
		// Posted to the view's message queue so the refresh runs on the UI thread. The current
		// entry is looked up again by broker and company ID; if the lookup returns null, the
		// current entry becomes null and the name and account fields are emptied.
		post(new Runnable() {
			@Override
			public void run() {
				// 同步数据时，更新营业部信息
				if (currentYybInfo != null) {
					WeituoYYBInfo weituoYYBInfo = WeituoAccountManager.getInstance().getAccountStore().findInfo(currentYybInfo.getBrokerId(), currentYybInfo.getCompanyId());
					setCurrentWeiTuoYybInfo(weituoYYBInfo);
				}
				initWeiTuoYybIinfo();
			}
		});
	}
	
	/**
	 * Changing the display name wipes the account field only when a different non-empty name was
	 * already shown, so the first fill keeps the typed account. With no current entry, both the
	 * name and the account are cleared.
	 */
	public void initWeiTuoYybIinfo() {
		TextView txt_disply_name = (TextView) findViewById(R.id.qs_name);
		if (currentYybInfo != null) {
			String yybName = currentYybInfo.getDisplayName();
			if (!TextUtils.isEmpty(txt_disply_name.getText()) && !txt_disply_name.getText().equals(yybName)) {
				accountEdit.setText("");
			}
			txt_disply_name.setText(yybName);
		} else {
			txt_disply_name.setText("");
			accountEdit.setText("");
		}

	}
	class ClearHandler extends Handler {
		     
		      @Override
		      public void handleMessage(Message msg) {
		           switch (msg.what) {   
		           case 1:
		        	   clearInputs();
		           break; 
		           }
		      }
	}
	private void clearInputs() {
		if (accountEdit != null) {
			accountEdit.setText("");
		}
		if (passwordEdit != null) {
			passwordEdit.setText("");
		}
	}

	private void openWeituoPage() {
		// Target page ID for the redirect that onForeground performs after a name change.
		int fristPageId = 12002;
		MiddlewareProxy.executorAction(new StockAction(1, fristPageId));
	}

	@Override
	public void onSidChanged(String oldSid, String newSid) {

	}

	@Override
	public void onNameChanged(String oldname, String newName) {
		// Only a non-null name that differs from the old one sets the flag; nulls and equal names
		// are ignored.
		if (oldname != null && newName != null && !oldname.equals(newName)) {
			nameChanged = true;
		}
	}

	@Override
	public String getUserLicense() {
		// Returns the fixed tag string used by UserStateListener.
		return tag;
	}

}

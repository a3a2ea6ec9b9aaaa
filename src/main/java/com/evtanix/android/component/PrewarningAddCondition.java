/*
 * Lets the user pick alert conditions for one stock and submit them to the alarm service.
 * parseRuntimeParam takes the stock from the incoming action, resolves its market and builds the
 * quote header and one condition row per market entry. request() then asks for quote data, and
 * receive() copies the result into stockInfo, the header and every row. The title bar's finish
 * button runs submitWarning, which hands a parameter string to AddAlarmCallback; a -1 or -2 reply
 * can lead, through a dialog, to OrderCallback, whose success runs submitWarning again. onRemove
 * releases the instance ids of this view and both callbacks.
 */
package com.evtanix.android.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpSystemSeting;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.BehaviorTracker;
import unnamed.TitleBarLayouts;
import unnamed.PreWarningConditionList;
import unnamed.ResourceUrlManager;
import unnamed.PushConnectManager;
import unnamed.ComponentLifecycle;
import unnamed.ComponentContainer;
import unnamed.DataReceiver;
import unnamed.PageHeaderConfig;
import unnamed.UiManager;
import unnamed.ToastUtils;
import unnamed.FeedbackViewHelper;
import unnamed.DialogFactory;
import unnamed.AlertDialog2;
import unnamed.XmlResponseParser;
import unnamed.UserInfoManager2;
import unnamed.BackKeyAction;
import unnamed.StartActivityAction;
import unnamed.StockAction;
import unnamed.ActionArgs;
import unnamed.ClientInstanceRegistry;
import unnamed.ResponseData;
import unnamed.BinaryMessage;
import unnamed.MessageStruct;
import unnamed.LayoutListener;
import unnamed.AppLog;
import unnamed.UrlHelper;
import unnamed.SharedPrefs;

/**
 * 添加或者修改预警条件
 */
public class PrewarningAddCondition extends RelativeLayout implements
		View.OnClickListener, ComponentLifecycle, ComponentContainer,
		DataReceiver {

	/**
	 * Sent as the appname value in both the add-alarm and order request strings.
	 */
	public static final String APPNAME = "examplemobilefutures";


	/**
	 * The layout is chosen by market in parseRuntimeParam, refreshed with quote data in receive,
	 * and emptied in onRemove.
	 */
	private PrewarningHangqingContainer hqContainer;

	private LinearLayout conditionsContainer;

	private TextView warnTitle;
	private ImageView warnIcon;

	private PrewarningCondition noticeCondition; // 公告

	/**
	 * Rows are kept in the order PreWarningConditionList returns them, and submitWarning uses a
	 * row's index to pick its prefix from the codes array, so this order must match that array.
	 */
	private List<PrewarningCondition> conditionList;// 条件容器

	private LinearLayout conditionLayout;

	private TextView yunyingText;// 运营条件提示

	private ScrollView mainScrollView;

	// 首次以临时用户请求时跳转登录界面，之后的请求才真正请求行情
	private int requestCount = 0;

	// 行情请求返回的数据项：现价、涨停、涨跌幅、名称、代码
	private static final int[] fieldIds = { 10, 34318, 34315, 55, 4 };

	// 当前预警的股票信息
	private StockInfo stockInfo = null;
	/**
	 * submitWarning only sends for 0 or 1; any other value makes it navigate back instead.
	 */
	private int pushMode = 0;//0表示push推送，1表示短信推送

	/**
	 * Both callbacks are kept in fields so that onRemove can release their instance ids.
	 */
	AddAlarmCallback addAlarmRequest = null;
	OrderCallback orderRequest = null;

	private TextView pushTipText;
	private LinearLayout pushTipLayout;

	public PrewarningAddCondition(Context context) {
		super(context);
	}

	public PrewarningAddCondition(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrewarningAddCondition(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onPageFinishInflate() {

	}

	/**
	 * Views are looked up here, before any runtime parameter arrives, and the notification check
	 * runs once each time the layout is inflated.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		checkNotificationPermission();
	}

	/**
	 * scrollController must be created here because onForeground and onBackground use it without a
	 * null check.
	 */
	private void initViews() {
		mainScrollView = (ScrollView)findViewById(R.id.main_view);
		hqContainer = (PrewarningHangqingContainer)findViewById(R.id.hq_layout);
		conditionLayout = (LinearLayout)findViewById(R.id.warn_condition_layout);
		warnIcon = (ImageView)findViewById(R.id.warn_condition_icon);
		warnTitle = (TextView)findViewById(R.id.warn_condition_title);

		yunyingText = (TextView)findViewById(R.id.yunying_text);

		noticeCondition = (PrewarningCondition)findViewById(R.id.notice);
		noticeCondition.setConditionName(getResources().getString(
				R.string.price_warning_gonggao_tip));

		pushTipText = (TextView)findViewById(R.id.push_tip);
		updatePushTip();

		pushTipLayout = (LinearLayout)findViewById(R.id.push_tip_layout);

		scrollController = new LayoutListener(mainScrollView);

		FeedbackViewHelper.addFeedbackView(getContext(), pushTipLayout);
	}

	/**
	 * Below API 19 (KITKAT) the SMS wording is shown; from KITKAT on, the push wording is shown.
	 */
	private void updatePushTip() {
		String SMS_TIP = getResources().getString(R.string.price_warning_type_push_tip_below_api19);
		String PUSH_TIP = getResources().getString(R.string.price_warning_type_push_tip);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			pushTipText.setText(SMS_TIP);
		} else {
			pushTipText.setText(PUSH_TIP);
		}
	}

	// 初始化预警条件
	private void loadConditions() {
		// Needs stockInfo and its market already set, so it is only called from parseRuntimeParam
		// after the market is resolved. Each call appends rows to both the list and the container,
		// and onRemove clears both.
		if (conditionList == null) {
			conditionList = new ArrayList<PrewarningCondition>();
		}
		if (conditionsContainer == null) {
			conditionsContainer = (LinearLayout)findViewById(R.id.conditions);
		}
		PreWarningConditionList conditions = new PreWarningConditionList(
				stockInfo.getMarket(), getContext());

		List<PreWarningConditionList.PreWarningCondition> tmpConditionList = conditions
				.getConditions();

		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < tmpConditionList.size(); i++) {
			PreWarningConditionList.PreWarningCondition info = tmpConditionList.get(i);
			PrewarningCondition pc = (PrewarningCondition) inflater.inflate(
					R.layout.component_prewarning_condition, null);
			pc.setConditionName(info.getName());
			pc.setConditionUnit(info.getUnit());
			pc.setConditionType(info.getType());
			pc.setConditionParent(mainScrollView);
			pc.setDecilmalPointPlaces(info.getDecimals());

			// Rows alternate backgrounds by index: row 0 gets the fcfcfc theme colour, row 1 gets
			// f8f8f8, row 2 gets fcfcfc again, and so on.
			if (i % 2 == 0) {
				pc.setBackgroundColor(ThemeManager.getColor(getContext(),
						R.color.theme_form_fcfcfc_242429));
			} else {
				pc.setBackgroundColor(ThemeManager.getColor(getContext(),
						R.color.theme_form_f8f8f8_212125));
			}
			conditionList.add(pc);
			conditionsContainer.addView(pc, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		// The separate notice row is shown only for stocks that isSpecialStock accepts, and is
		// hidden for all others.
		if (isSpecialStock()) {
			noticeCondition.setVisibility(View.VISIBLE);
		} else {
			noticeCondition.setVisibility(View.GONE);
		}
	}

	private boolean isSpecialStock() {
		// True only when the market string equals "33" or "17"; a null market gives false.
		return String.valueOf(33).equals(stockInfo.getMarket()) || String.valueOf(17).equals(stockInfo.getMarket());
	}

	private void updateConditionsStockInfo(StockInfo info) {
		int i = 0;
		// Every row receives the same StockInfo instance, so a later change to that object is
		// visible to all rows.
		for (i = 0; i < conditionList.size(); i++) {
			PrewarningCondition pc = conditionList.get(i);
			pc.setStockHQInfo(info);
		}
	}

	private void setInputMethod(boolean isLock) {
		// lock=true hides the keyboard and resizes the window, while false switches to pan mode.
		// Without a UiManager or an Activity, nothing changes.
		UiManager manager = MiddlewareProxy.getUiManager();
		if (manager == null) {
			return;
		}
		Activity activity = manager.getActivity();
		if (activity != null) {
			if (isLock) {
				activity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			} else {
				activity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
		}

	}

	private void requestStockHq() {
		// Builds "\r\nstockcode=" plus the code; for code 600000 the body is
		// "\r\nstockcode=600000". It is sent with this view's instance id, so the reply comes back
		// to receive(). With no stock or an empty code, nothing is sent. A full queue is only
		// printed and is not retried.
		if (stockInfo != null) {
			String code = stockInfo.getCode();
			if (!TextUtils.isEmpty(code)) {
				StringBuffer sb = new StringBuffer();
				sb.append("\r\n");
				sb.append("stockcode=");
				sb.append(code);
				try {
					MiddlewareProxy.request(2205, 1260, ClientInstanceRegistry.getInstanceId(this), sb.toString());
				} catch (QueueFullException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private boolean isLoggedIn() {
		UserInfoManager2 manager = MiddlewareProxy.getUserInfo();
		// Counts as logged in only when user info exists, the user is not temporary, and the
		// application does not report isPayforRelogin.
		if (manager != null && !manager.isTemporary()
				&& !HexinApplication.getHxApplication().isPayforRelogin()) {
			return true;
		}
		return false;
	}

	private void showLoginDialog() {
		String OK = getResources().getString(R.string.btn_signin_str);
		String CANCEL = getResources().getString(R.string.button_cancel);
		String TITLE = getResources().getString(R.string.notice);
		String SIGNIN_TIP = getResources().getString(
				R.string.price_warning_notice6);
		// The OK button dismisses the dialog and opens the login activity with the same
		// StartActivityAction used by the finish button and by request(). Cancel only dismisses.
		final Dialog dlg = DialogFactory.createWeituoConfirmDialog(
				getContext(), TITLE, SIGNIN_TIP, CANCEL, OK);

		dlg.findViewById(R.id.ok_btn)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.dismiss();
						MiddlewareProxy.executorAction(new StartActivityAction(
								1, 0, false));
					}
				});
		dlg.findViewById(R.id.cancel_btn)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
		dlg.show();
	}

	private void submitWarning() {

		// Missing stock identity means there is nothing to submit, so the page just navigates
		// back.
		if (stockInfo == null || stockInfo.getName() == null
				|| stockInfo.getCode() == null) {
			goBack();
			return;
		}

		StringBuffer sb = new StringBuffer();
		StringBuilder arr0sb = new StringBuilder();
		// Prefixes by row index: row i uses codes[i]. For example, if row 0 is checked with
		// content "12.5" and the notice row is checked, arr0sb becomes "a,12.5|g|" and arr0
		// becomes "a,12.5|g".
		String[] codes = { "a,", "b,", "c,", "d,", "e,5,", "f,5,"};

		for (int i = 0; i < conditionList.size(); i++) {
			PrewarningCondition pc = conditionList.get(i);
			// Unchecked rows are skipped. The first checked row that fails validation shows a
			// toast and aborts the whole submit, so nothing is sent. A checked row with empty
			// content adds nothing.
			if (pc.isButtonChecked()) {
				if (!pc.isConditionValid()) {
					String errorMsg = getResources().getString(
							R.string.price_warning_condition_not_valid);
					ToastUtils.showWithContextDurationGravity(getContext(),
							errorMsg, 2000, 1);
					return;
				}
				String content = pc.getConditionContent();
				if (!TextUtils.isEmpty(content)) {
					arr0sb.append(codes[i]);
					arr0sb.append(content);
					arr0sb.append("|");
				}
			}
		}
		if (noticeCondition.isButtonChecked()) {// 拼接公告条件
			arr0sb.append("g");
			arr0sb.append("|");
		}

		String arr0 = null;
		if (arr0sb.length() > 0) {
			// Drops the trailing "|" separator that every appended entry leaves behind.
			arr0 = arr0sb.substring(0, arr0sb.length() - 1);
		}
		// If no condition and no notice was selected, the page goes back without sending anything.
		if (TextUtils.isEmpty(arr0sb.toString())) {
			goBack();
			return;
		}

		final UserInfoManager2 info = MiddlewareProxy.getUserInfo();
		if (info != null && stockInfo != null) {
			// A null user id or account becomes an empty string, so the parameter string never
			// contains the text "null" for them.
			String userId = info.getUserId() == null ? "" : info.getUserId().trim();
			String stockCode = stockInfo.getCode();
			String stockName = stockInfo.getName();
			String account = info.getAccount() == null ? "" : info.getAccount();
			if (arr0 != null && arr0.length() > 0) {
				try {
					// Only the account and stock name are URL-encoded as UTF-8; userid, stockcode
					// and arr0 are appended as they are. If encoding throws, sb stays empty and
					// the check below navigates back.
					sb.append("account=" + URLEncoder.encode(account.trim(), "UTF-8")
							+ "&userid=" + userId + "&stockcode=" + stockCode
							+ "&stockname=" + URLEncoder.encode(stockName, "UTF-8")
							+ "&arr0=" + arr0);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (sb.length() == 0) {
				goBack();
				return;
			}

			if (pushMode == 0) {
				// When the "open_push" flag in "push_setting.dat" is off (it defaults to on), a
				// prompt is shown and the submit stops. The prompt's button turns the flag on and
				// opens push, but the user must press finish again to send.
				if (!SharedPrefs.getBoolean(getContext(), "push_setting.dat", "open_push", true)) {
					final Dialog promptDialog = DialogFactory.createPromptDialog(getContext(), "提示",
							(CharSequence) "您尚未开启海岳行情的推送提醒功能", "立即开启");
					((Button)promptDialog.findViewById(R.id.ok_btn)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							SharedPrefs.putBoolean(getContext(), "push_setting.dat",
									"open_push", true);
							PushConnectManager.getInstance().openPush();
							if (promptDialog != null) {
								promptDialog.dismiss();
							}
						}
					});
					promptDialog.show();
					return;
				}
				// The flags follow the other parameters, giving e.g.
				// "account=...&userid=...&stockcode=...&stockname=...&arr0=a,12.5|g&pushwarning=1&smswarning=0".
				sb.append("&pushwarning=1&smswarning=0");
			} else if (pushMode == 1) {
				sb.append("&pushwarning=0&smswarning=1");
			} else {
				goBack();
				return;
			}

			// The callback is kept in addAlarmRequest so onRemove can release its instance id.
			addAlarmRequest = new AddAlarmCallback(sb.toString());
			addAlarmRequest.request();
		} else {
			goBack();
			return;
		}
	}

	private void goBack() {
		// Navigation back is delegated to the middleware through a BackKeyAction.
		MiddlewareProxy.executorAction(new BackKeyAction(1));
	}

	@Override
	public void onActivity() {
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public PageHeaderConfig getTitleStruct() {
		// The centre view holds two tabs with "add warning" marked selected. "My warning" runs
		// StockAction(1, 2105) with an ActionArgs of 9 and true. The finish button submits when
		// logged in; otherwise it opens the login activity directly, without the dialog that
		// showLoginDialog shows.
		PageHeaderConfig pageHeader = new PageHeaderConfig();
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.view_stock_prewarning_menu, null);
		TextView addWarningView = (TextView) view.findViewById(R.id.add_warning_btn);
		TextView myWarningView = (TextView) view
				.findViewById(R.id.my_warning_btn);
		addWarningView.setSelected(true);
		myWarningView.setSelected(false);
		myWarningView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BehaviorTracker.noOpString("wodeyujing");
				StockAction stockAction = new StockAction(1, 2105);
				stockAction.setParam(new ActionArgs(
						9, Boolean.valueOf(true)));
				MiddlewareProxy.executorAction(stockAction);
			}
		});
		pageHeader.setCenterView(view);

		TitleBarTextView finishRegister = TitleBarLayouts.createLeftTitle(
				getContext(), getContext().getResources().getString(
						R.string.price_warning_finished),
						3,
						new OnClickListener() {
					@Override
					public void onClick(View v) {
						BehaviorTracker.noOpString("wancheng");
						if (isLoggedIn()) {
							submitWarning();
						} else {
							MiddlewareProxy.executorAction(new StartActivityAction(1, 0,
									false));
						}
					}
				});
		finishRegister.setTextColor(ThemeManager
				.getColor(R.color.theme_general_4765c4_4765c4));
		pageHeader.setRightView(finishRegister);

		return pageHeader;
	}

	@Override
	public boolean getBottomVisiable() {
		return false;
	}

	@Override
	public void request() {
		// For a temporary user, the first call opens login instead of asking for quotes, and every
		// later call asks for quotes. requestCount is not reset here. A non-temporary user gets a
		// quote request on every call.
		if (MiddlewareProxy.isUserInfoTemp()) {
			requestCount = requestCount + 1;
			if (requestCount == 1) {
				MiddlewareProxy.executorAction(new StartActivityAction(1, 0,
						false));
			} else {
				requestStockHq();
			}
		} else {
			requestStockHq();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks only matter when logged out, where they open the login dialog; when logged in,
		// they do nothing.
		if (!isLoggedIn()) {
			showLoginDialog();
		}
	}

	/**
	 * Created in initViews, attached in onForeground and detached in onBackground.
	 */
	LayoutListener scrollController;

	@Override
	public void onBackground() {
		// Keep-screen-on is changed only when the global setting is on, so with the setting off
		// this page never touches it.
		if (isKeepScreenOn()) {
			setKeepScreenOn(false);
		}
		setInputMethod(false);
		scrollController.detachLayoutListener();
	}

	@Override
	public void onForeground() {
		if (isKeepScreenOn()) {
			setKeepScreenOn(true);
		}
		setInputMethod(true);
		// Rows stay read-only from here until receive() has applied quote data and calls
		// setEditable(true).
		setEditable(false);
		scrollController.attachLayoutListener();
	}

	private boolean isKeepScreenOn() {
		return SpSystemSeting.INSTANCE.isScreenKeepOn();
	}

	private void checkNotificationPermission() {
		// Push state is set to true before any check. Below KITKAT, a toast appears only once,
		// because it is guarded by the runtime data manager's shown flag, and the method returns
		// early. From KITKAT on, a dialog offers the system settings page whenever notifications
		// are disabled.
		HexinUtils.setPushState(true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			if (MiddlewareProxy.getmRuntimeDataManager() != null && !MiddlewareProxy.getmRuntimeDataManager().isNotificationTipShown()) {
				String tip = getContext().getResources().getString(R.string.notification_enable_tip_below_api19);
				ToastUtils.showWithContextDurationGravity(getContext(), tip, 2000, 1);
				MiddlewareProxy.getmRuntimeDataManager().setNotificationTipShown(true);
			}
			return;
		}
		boolean isPushSwitchOpen = HexinUtils.isNotificationEnable();
		if (!isPushSwitchOpen) {
			String CANCEL = getResources().getString(R.string.button_cancel);
			String OPEN = getContext().getResources().getString(
					R.string.to_setting);
			String TITLE = getResources().getString(R.string.notice);
			String SIGNIN_TIP = getResources().getString(
					R.string.goto_system_setting);
			final Dialog dlg = DialogFactory.createWeituoConfirmDialog(
					getContext(), TITLE, SIGNIN_TIP, CANCEL, OPEN);
			((Button)dlg.findViewById(R.id.ok_btn))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dlg != null) {
								dlg.dismiss();
							}
							HexinUtils.gotoSystemSettingPage();
						}
					});
			((Button)dlg.findViewById(R.id.cancel_btn))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dlg != null) {
								dlg.dismiss();
							}
						}
					});
			dlg.show();
		}
	}

	private void setEditable(boolean enable) {
		// Before any rows are loaded the list is null, so this is a no-op.
		if (conditionList == null) {
			return;
		}
		for (int i = 0; i < conditionList.size(); i++) {
			PrewarningCondition pc = conditionList.get(i);
			pc.setConditionContentEditable(enable);
		}
	}

	@Override
	public void onRemove() {
		// Releases the instance ids of this view and of whichever callbacks were created, then
		// empties the rows, the condition container and the quote header.
		ClientInstanceRegistry.releaseInstanceId(this);
		if (addAlarmRequest != null) {
			ClientInstanceRegistry.releaseInstanceId(addAlarmRequest);
		}
		if (orderRequest != null) {
			ClientInstanceRegistry.releaseInstanceId(orderRequest);
		}
		if (conditionList != null) {
			conditionList.clear();
		}
		if (conditionsContainer != null){
			conditionsContainer.removeAllViews();
		}
		hqContainer.removeAllViews();
	}

	/**
	 * Sends an order request for one buyType and handles its reply. On "0" it posts submitWarning
	 * and a success toast; on "-1", "-2" or "-3" it posts a failure dialog; any other code,
	 * including "-11", leaves the UI unchanged.
	 */
	class OrderCallback implements DataReceiver {
		private String buyType = null;

		public OrderCallback(String buyType) {
			this.buyType = buyType;
		}

		@Override
		public void receive(ResponseData response) {
			if (response instanceof BinaryMessage) {
				BinaryMessage binaryMessage = (BinaryMessage) response;
				byte[] codeContent = binaryMessage.getBuffer();
				ByteArrayInputStream inputStream = new ByteArrayInputStream(
						codeContent);
				XmlResponseParser parser = XmlResponseParser.getInstance();
				String code = parser.parseCode(inputStream);// 0 | -1 | -2 | -3 | -11
				if ("0".equals(code)) {// 订购成功
					// View.post runs the work on the view's UI thread, where submitWarning and the
					// toast touch views.
					post(new Runnable() {

						@Override
						public void run() {
							submitWarning();
							ToastUtils.showWithContextDurationGravity(getContext(),
									"订购成功", 2000, 0);
						}
					});
				} else if ("-1".equals(code) || "-2".equals(code)
						|| "-3".equals(code)) {
					post(new Runnable() {

						@Override
						public void run() {
							showOrderFailedDialog();
						}
					});
				} else if ("-11".equals(code)) {

				}
			}
			// The id is released after every reply, including replies that are not a
			// BinaryMessage, so each OrderCallback is used for a single response.
			ClientInstanceRegistry.releaseInstanceId(OrderCallback.this);
		}

		private void showOrderFailedDialog() {
			String buttonText = getResources().getString(R.string.label_ok_key);
			Dialog dialog = AlertDialog2.newBuilder(getContext()).setTitle("订购失败！")
					.setMessage("您可以联系海岳行情客服 400-000-0000")
					.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismissing the failure dialog clears focus on the outer view.
					clearFocus();
				}
			});
			dialog.show();
		}

		@Override
		public void request() {
			// With no buyType, nothing is sent.
			if (buyType == null) {
				return;
			}
			UserInfoManager2 userInfoManager2 = MiddlewareProxy.getUserInfo();
			if (userInfoManager2 != null) {
				try {
					String account = userInfoManager2.getAccount();
					String userId = userInfoManager2.getUserId();
					if (account == null) {
						account = "";
					}
					if (userId == null) {
						userId = "";
					}

					// formatString is called twice: first with the encoded account, then on that
					// result with the trimmed user id. "&buytype=" plus buyType is appended after
					// that.
					String signature = HexinUtils.formatString(
							"host=alarm\r\nflag=post\r\nurl=reqtype=orderpush&platform=gphone&appname=" + APPNAME + "&account=%s&userid=%s",
							URLEncoder.encode(account.trim(), "UTF-8"));
					signature = HexinUtils.formatString(signature,
							userId.trim());
					StringBuilder sb = new StringBuilder();
					sb.append(signature);
					sb.append("&");
					sb.append("buytype=" + buyType);
					MiddlewareProxy.request(4203, 1101, ClientInstanceRegistry.getInstanceId(OrderCallback.this), sb.toString());
				} catch (QueueFullException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends one add-alarm request and reacts to the result code: 1 shows a toast and goes back; -5
	 * through -14 toasts the server's message; -1 or -2 opens the result dialog. Other codes and a
	 * null result show nothing.
	 */
	class AddAlarmCallback implements DataReceiver {

		private String alarmParams = null;

		public AddAlarmCallback(String alarmParams) {
			this.alarmParams = alarmParams;
		}

		@Override
		public void receive(ResponseData response) {
			if (response instanceof BinaryMessage) {
				BinaryMessage binaryMessage = (BinaryMessage) response;
				int type = binaryMessage.getDataType();
				// Only data type 4 is parsed; any other type skips straight to releasing the id.
				if (type == 4) {
					byte[] codeContent = binaryMessage.getBuffer();
					ByteArrayInputStream inputStream = new ByteArrayInputStream(
							codeContent);
					XmlResponseParser parser = XmlResponseParser.getInstance();
					final XmlResponseParser.OrderResult result = parser.parseOrderResult(inputStream);
					if (result != null) {
						if (result.getSuccess() == 1) {// 设置预警成功
							post(new Runnable() {
								@Override
								public void run() {
									ToastUtils.showWithContextDurationGravity(getContext(),
											getResources().getString(R.string.price_warning_notice7),
											4000, 0);
								}
							});
							refreshAfterAdd();
						} else if (result.getSuccess() <= -5 && result.getSuccess() >= -14) {// 服务器提示消息
							final String message = result.getContent();
							post(new Runnable() {
								@Override
								public void run() {
									if (message != null && !"".equals(message)) {
										ToastUtils.showWithContextDurationGravity(getContext(),
												message, 4000, 0);
									} else {
										ToastUtils.showWithContextDurationGravity(getContext(),
												getResources().getString(R.string.price_warning_notice9),
												4000, 0);
									}
								}
							});
						} else if (result.getSuccess() == -1 || result.getSuccess() == -2) {
							final String title = result.getTitle();
							final String content = result.getContent();
							final String buy = result.getBuyType();
							post(new Runnable() {
								@Override
								public void run() {
									// count is passed as 100, which is not below 5, so the dialog
									// shows the order button and a tap sends an OrderCallback
									// rather than opening recharge.
									showAddResultDialog(title, content, 100, buy);
								}
							});
						}
					}
				}
			}
			// Released after every reply, so this callback handles one response only.
			ClientInstanceRegistry.releaseInstanceId(this);
		}

		@Override
		public void request() {
			if (alarmParams == null) {
				return;
			}
			// The host and flag lines come first, then the url line carrying reqtype, platform and
			// appname, joined to the parameters built in submitWarning by "&".
			String signature = "host=alarm\r\nflag=post\r\nurl=reqtype=addalarm&platform=gphone&appname=" + APPNAME + "&"
					+ alarmParams;
			try {
				MiddlewareProxy.request(4203, 1101, ClientInstanceRegistry.getInstanceId(AddAlarmCallback.this), signature);
			} catch (QueueFullException e) {
				e.printStackTrace();
			}
		}

		private void refreshAfterAdd() {
			// Posted after the success toast, which was also posted, so the toast is queued first
			// and the page then navigates back.
			post(new Runnable() {
				@Override
				public void run() {
					goBack();
				}
			});
		}

		private void showAddResultDialog(final String title, final String content,
				final int count, final String buyType) {
			String cancelText = getResources().getString(R.string.button_cancel);
			String buyText = getResources().getString(R.string.button_dinggou);// 订购
			if(count < 5){
				buyText = getResources().getString(R.string.button_chongzhi);// 充值
			}
			// The title is wrapped in an h5 element ahead of the content and rendered through
			// Html.fromHtml.
			Spanned text = Html.fromHtml("<h5>"+title+"</h5>"+ content);
			
			// A count below 5 selects the recharge label and opens SMS pay; otherwise the order
			// label is used and a new OrderCallback is stored in orderRequest before it is sent.
			Dialog dialog = AlertDialog2.newBuilder(getContext()).setMessage(text)
					.setPositiveButton(buyText, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(count < 5){// 跳转至充值页面
								openSmsPay();
							}else{// 发送订购请求
								orderRequest = new OrderCallback(buyType);
								orderRequest.request();
							}
						}
					}).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			dialog.show();
		}

		private void openSmsPay() {// 打开短信充值界面
			// The URL comes from a resource string, is passed through UrlHelper.formatUrl with an
			// empty argument, and is opened through StartActivityAction.
			String url = ResourceUrlManager
					.getStringByIdStatic(R.string.price_buy_smspay_url);
			url = UrlHelper.formatUrl(url, "");
			MiddlewareProxy.executorAction(new StartActivityAction(1, 1, false, url));
		}

	}

	@Override
	public void lock() {
	}

	@Override
	public void unlock() {
	}

	@Override
	public void parseRuntimeParam(ActionArgs param) {
		// Only an EQBasicStockInfo payload is handled. A null code shows a debug dialog and stops,
		// leaving stockInfo set but with no header or rows. A missing market is looked up from the
		// code first, because both the header layout and the condition list depend on it.
		if (param == null) {
			return;
		}
		Object value = param.getPayload();

		if (value instanceof EQBasicStockInfo) {
			EQBasicStockInfo info = (EQBasicStockInfo) value;
			stockInfo = new StockInfo(info.getName(), info.getCode(), info.getMarket());
			if (stockInfo.getCode() == null) {
				AppLog.showDebugDialog("PrewraningAddCondition -> parseRuntimeParam null of error");
				return;
			}
			if (stockInfo.getMarket() == null) {
				String market = MiddlewareProxy.getStockMarket(stockInfo
						.getCode());
				stockInfo.setMarket(market);
			}
			hqContainer.loadHangqingLayout(stockInfo.getMarket());
			loadConditions();
		}

	}

	@Override
	public void receive(ResponseData response) {
		// Each fieldIds entry fills the matching index in values and colors. Field 4 is read from
		// extra data into a one-element array with colour -1, and the other fields come from
		// getData and getDataColor. The posted runnable then reads index 3 as name, 4 as code, 0
		// as upper limit, 1 as lower limit and 2 as change percent.
		if (response instanceof StuffTableStruct) {
			StuffTableStruct stuffTableStruct = (StuffTableStruct) response;
			final String[][] values = new String[fieldIds.length][];
			final int[][] colors = new int[fieldIds.length][];
			for (int i = 0; i < fieldIds.length; i++) {
				if (fieldIds[i] == 4) {
					values[i] = new String[1];
					Object stockCode = stuffTableStruct.getExtData(fieldIds[i]);
					if (stockCode != null) {
						values[i][0] = stockCode.toString();
					}
					colors[i] = new int[1];
					colors[i][0] = -1;
				} else {
					values[i] = stuffTableStruct.getData(fieldIds[i]);
					colors[i] = stuffTableStruct.getDataColor(fieldIds[i]);
				}
			}
			post(new Runnable() {
				@Override
				public void run() {
					try {
						// A NumberFormatException skips the remaining setters, but editing is
						// still enabled and the header is still refreshed below.
						stockInfo.setName(values[3][0]);
						stockInfo.setCode(values[4][0]);
						stockInfo.setUpperLimit(Double.parseDouble(values[0][0]));
						stockInfo.setLowerLimit(Double.parseDouble(values[1][0]));
						String diff = values[2][0];
						// A null diff, or one equal to the price_warning_null text, leaves
						// changePercent at its previous value.
						if (diff != null
								&& !getResources().getString(
										R.string.price_warning_null)
										.equals(diff)) {
							int end = 0;
							end = diff.indexOf(getResources().getString(
									R.string.price_warning_condition_symbol_percent));

							// Keeps the text before the first percent-symbol resource string, so a
							// value like "1.25" followed by that symbol parses to 1.25. Text without
							// the symbol is parsed whole.
							if (end >= 0) {
								diff = diff.substring(0, end);
							}
							stockInfo.setChangePercent(Double.parseDouble(diff));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					setEditable(true);
					int XJ_POS = 0;
					int ZT_POS = 1;
					int DT_POS = 2;
					// Both arrays are sized from fieldIds, which has five entries, so this check
					// holds as the code stands.
					if (values.length == 5 && colors.length == 5) {
						int xjColor = colors[XJ_POS][0];
						int ztColor = colors[ZT_POS][0];
						int dtColor = colors[DT_POS][0];
						xjColor = getTransformedColor(xjColor);
						ztColor = getTransformedColor(ztColor);
						dtColor = getTransformedColor(dtColor);
						
						// The header and every row are given the same updated stockInfo.
						hqContainer.resetHQData(stockInfo, xjColor, ztColor, dtColor);
						updateConditionsStockInfo(stockInfo);
					}
				}
			});
		} else if (response instanceof MessageStruct) {
			MessageStruct structData = (MessageStruct) response;
			String content = structData.getMessage();
			// Text messages from the server are toasted only when they are non-empty.
			if (content != null && content.length() > 0) {
				ToastUtils.showWithGravity(content, 1, 17);
			}
		}
	}

	private int getTransformedColor(int oldColor) {
		// -1 is the int value of Color.WHITE, so white input stays white. Input exactly equal to
		// Color.GREEN stays green. Every other value, including 0, is treated as red. Each result
		// is then passed through HexinUtils for the current context.
		if (oldColor == -1) {// 白
			return HexinUtils.getTransformedColor(Color.WHITE, getContext());
		}

		if (oldColor == Color.GREEN) {
			return HexinUtils.getTransformedColor(Color.GREEN, getContext());
		}

		return HexinUtils.getTransformedColor(Color.RED, getContext());
	}

	public int OnNotifyProcess(String info) {

		return 0;
	}

	/**
	 * Holds the stock's identity plus three doubles that stay 0.0 until receive() sets them. The
	 * two-argument constructor leaves market null, which parseRuntimeParam resolves from the code.
	 */
	public static class StockInfo {

		private String name;

		private String code;

		private String market;

		private double upperLimit;

		private double changePercent;

		private double lowerLimit;

		public StockInfo(String name, String code, String market) {
			this.name = name;
			this.code = code;
			this.market = market;
		}

		public StockInfo(String name, String code) {
			this.name = name;
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public double getUpperLimit() {
			return upperLimit;
		}

		public void setUpperLimit(double upperLimit) {
			this.upperLimit = upperLimit;
		}

		public double getChangePercent() {
			return changePercent;
		}

		public void setChangePercent(double changePercent) {
			this.changePercent = changePercent;
		}

		public double getLowerLimit() {
			return lowerLimit;
		}

		public void setLowerLimit(double lowerLimit) {
			this.lowerLimit = lowerLimit;
		}

		public String getMarket() {
			return market;
		}

		public void setMarket(String market) {
			this.market = market;
		}
	}

	@Override
	public void onComponentContainerRemove() {
	}

	@Override
	public void onComponentContainerForeground() {

	}

	@Override
	public void onComponentContainerBackground() {

	}

}

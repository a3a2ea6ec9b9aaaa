/*
 * Builds the parameter-editing screen for chart technical indicators. A ParamSettingToolBar picks
 * a position in techCodes. For each choice a settings panel is inflated into tableScrollView,
 * holding one editable IndexSettingParamItem row per parameter, picture-and-text descriptions,
 * and, for some indicators, a push-signal switch. When another indicator is picked or the
 * component is removed, the rows are read back through IndexParamConfig.readTechParams and written
 * into TechDataManager. parseRuntimeParam must run first to set selectedIndex and build the
 * toolbar. Switch changes send an open or close request on ThreadPool, and suppressPushCallback
 * lets code-driven switch changes skip that request.
 */
package com.evtanix.android.component;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.ParamSettingToolBar;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.ActionArgs;
import unnamed.BehaviorTracker;
import unnamed.BrowserEntity;
import unnamed.Codec;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.DialogFactory;
import unnamed.IndexParamConfig;
import unnamed.IndexSettingListener;
import unnamed.NumberChecker;
import unnamed.PageHeaderConfig;
import unnamed.ParamItem;
import unnamed.PendingAction;
import unnamed.QueryFuncItem;
import unnamed.ResourceUrlManager;
import unnamed.RuntimeDataManager;
import unnamed.SharedPrefs;
import unnamed.StockAction;
import unnamed.TechDataManager;
import unnamed.TechDataManager.TechEntry;
import unnamed.FuncListState;
import unnamed.ThreadPool;
import unnamed.ThreadUtils;
import unnamed.ToastUtils;

public class IndexSetting extends RelativeLayout implements IndexSettingListener, View.OnClickListener, View.OnFocusChangeListener,
		CompoundButton.OnCheckedChangeListener, ComponentLifecycle, ComponentContainer, ParamSettingToolBar.IndexChangeListener {

	/**
	 * Left x offset of each toolbar child, built as running widths in initToolBar's deferred
	 * runnable (widths 100, 120, 90 give 0, 100, 220); it stays null until that runnable has run.
	 */
	public ArrayList<Integer> buttonPositionXIndex;
	private ParamSettingToolBar toolBar;
	/**
	 * Position in techCodes of the indicator being edited; -1 and -2 instead select the fixed
	 * panels from getNotNeedSyncSettingModes.
	 */
	private int selectedIndex = 0;
	private ArrayList<String> techCodes;
	private RelativeLayout pushSwitchArea;

	private RelativeLayout titleView;
	public boolean isShowToast = true;
	private ImageView addImage;
	private SwitchCompat pushSwitch;
	LayoutInflater inflater = LayoutInflater.from(getContext());

	/**
	 * Rows of the panel on screen, in the same order as the children of indexListTable; the list
	 * is cleared and refilled on every panel rebuild.
	 */
	private ArrayList<IndexSettingParamItem> paramItems;
	private RelativeLayout indexListAdd;
	private String indexCode;
	/**
	 * When false, the next onCheckedChanged call is swallowed and the flag is set back to true, so
	 * a switch change made in code sends no network request.
	 */
	private boolean suppressPushCallback = true;
	private HorizontalScrollView periodScroll;
	private ScrollView tableScrollView;
	private LinearLayout indexListTable;
	private Button actionButton;
	/**
	 * Created on first use in showTipDialog and reused for every later prompt.
	 */
	private Dialog tipDialog;

	/** 寻龙线公式的参数 */
	private String xlxParam;

	private RuntimeDataManager runtimeDataManager;
	/**
	 * Set by parseRuntimeParam so the first onForeground does not rebuild a panel that was just
	 * built; onBackground clears it so returning to the page rebuilds it.
	 */
	private boolean paramsLoaded = false;

	public IndexSetting(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public IndexSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexSetting(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		toolBar = (ParamSettingToolBar) findViewById(R.id.textview_bar_index);
		if (toolBar != null) {
			toolBar.addStateChangeListener(this);
		}

		periodScroll = (HorizontalScrollView) findViewById(R.id.hscroll_period);
		indexListAdd = (RelativeLayout) findViewById(R.id.index_list_add);

		tableScrollView = (ScrollView) findViewById(R.id.scroll_view_table);

		// The header's right view is inflated detached here and handed out by getTitleStruct; a
		// click on it reaches onClick and restores the default parameters.
		titleView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_title_left, null, false);
		((TextView) titleView.findViewById(R.id.titlebar_rightview_text)).setText(getResources().getString(R.string.index_setting_recover));
		((TextView) titleView.findViewById(R.id.titlebar_rightview_text)).setTextColor(ThemeManager.getColor(R.color.theme_text_222222_dddddd));
		titleView.findViewById(R.id.title_bar_dividerline_iv).setVisibility(View.GONE);
		titleView.findViewById(R.id.title_bar_fenline_iv).setVisibility(View.GONE);
		titleView.setOnClickListener(this);

		runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();

		super.onFinishInflate();
	}

	@Override
	public void onClick(View v) {
		// Three click sources: the add-row area, the header view, and the VIP button inflated in
		// pushButtonArea.
		if (v == indexListAdd) {
			// 新增参数时，如果超过6行，则不能生成新的
			// 您可以创建最多6个参数
			if (paramItems != null && paramItems.size() < 6) {
				clearFocus();
				// The new row gets the seek-bar listener only while the push area is visible,
				// matching buildSettingView, which attaches it when set.needRefresh is true.
				IndexSettingParamItem indexListTableItem = (IndexSettingParamItem) inflater.inflate(R.layout.view_index_setting_item,
						null);
				indexListTableItem.setModel(createParamModel());
				if (pushSwitchArea.getVisibility() == VISIBLE) {
					indexListTableItem.setIndexSettingParamItemSeekBarChangeListener(this);
				}
				paramItems.add(indexListTableItem);
				clearFocus();
				EditText param_edit = (EditText) indexListTableItem.findViewById(R.id.index_param_edit);
				if (indexListTable != null) {
					indexListTable.addView(indexListTableItem);
				}

				// Only the last row finishes input; the row before it is switched to NEXT so the
				// keyboard moves down through the rows.
				param_edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
				if (paramItems.size() > 1) {
					((EditText) paramItems.get(paramItems.size() - 2).findViewById(R.id.index_param_edit)).setImeOptions(EditorInfo.IME_ACTION_NEXT);
				}
				param_edit.requestFocus();
				showSoftInput();
				// The add area is hidden once the per-indicator limit is reached: 6 rows for
				// KLINE, 5 for VOL and CHENGJIAOE; other indicators keep it until the general
				// limit of 6 blocks further adds.
				if ("KLINE".equals(techCodes.get(selectedIndex))) {
					if (paramItems.size() == 6) {
						indexListAdd.setVisibility(View.GONE);
					}
				} else if ("VOL".equals(techCodes.get(selectedIndex)) || "CHENGJIAOE".equals(techCodes.get(selectedIndex))) {
					if (paramItems.size() == 5) {
						indexListAdd.setVisibility(View.GONE);
					}
				}
			}
		} else if (titleView == v) {// 恢复默认
			recoverDefaultSetting();
		} else if (v.getId() == R.id.to_open_vip_btn) { // 去开通vip
			BehaviorTracker.logStockAction(1,
					"kxian_zhibiaocanshu_" + indexCode + ".vip", null, false);
			// Opens the VIP page as a hidden action carrying a browser entity with the localized
			// title and the configured URL.
			StockAction action = new StockAction(1, 2804, false);
			String title = getContext().getResources().getString(R.string.vip_page_title);
			String pageId = ResourceUrlManager
					.getStringByIdStatic(R.string.liejin_vip_url);

			action.setPendingAction(new PendingAction(
					19, BrowserEntity
							.create(title, pageId, "no")));
			action.setHidden(true);
			MiddlewareProxy.executorAction(action);
		}

	}

	/**
	 * Builds the model for a blank, editable row placed after the existing ones.
	 */
	private ParamItem createParamModel() {
		ParamItem p = new ParamItem();
		if (paramItems != null) {
			// index is the new row's zero-based position. With 3 rows already present it is
			// 3.
			p.index = paramItems.size();
		} else {
			p.index = 0;
		}
		p.label = "日均线";
		p.unit = "";
		p.editable = true;
		return p;
	}

	/**
	 * 当技术指标的按钮被切换时，回调我的此方法
	 */
	@Override
	public void onSelectedIndexChange(int index) {
		// Scrolls so the button left of the new one is at the edge; the first and last positions
		// are skipped. For index 3 the scroll x becomes buttonPositionXIndex.get(2).
		if (index > 0 && index < (buttonPositionXIndex.size() - 1)) {
			periodScroll.smoothScrollTo(buttonPositionXIndex.get(index - 1), periodScroll.getScrollY());
		}

		// 保存切换前指标的参数
		HashMap<String, String> params = IndexParamConfig.readTechParams(techCodes.get(selectedIndex), paramItems);
		// The old indicator's rows are saved before selectedIndex changes, because readTechParams
		// pairs the code with the rows still on screen.
		TechEntry newEntry = TechDataManager.getInstance().new TechEntry(techCodes.get(selectedIndex), params);
		TechDataManager.getInstance().replaceTech(IndexParamConfig.cachedTechList, newEntry, newEntry);
		if (techCodes == null) {
			techCodes = IndexParamConfig.getTechCodes();
		}
		// From here on every lookup uses the newly chosen indicator.
		selectedIndex = index;
		if (techCodes != null) {
			if (indexListTable != null) {
				indexListTable.removeAllViews();
			}
			invalidate();
			// The panel is rebuilt in a later message, after the old rows are removed and the view
			// is invalidated.
			post(new Runnable() {

				@Override
				public void run() {
					FuncListState s = IndexParamConfig.getTechSettings(techCodes.get(selectedIndex), true);
					refreshSettingView(s);
				}
			});
		}
	}

	@Override
	public void onBackground() {
		if (pushSwitch != null) {
			// Detaching the listener keeps switch changes made while hidden from sending requests;
			// onForeground attaches it again.
			pushSwitch.setOnCheckedChangeListener(null);
		}
		paramsLoaded = false;
	}

	@Override
	public void onForeground() {
		if (isShowToast) {
			showToast(getContext().getResources().getString(R.string.auto_save_param));
		}
		if (pushSwitch != null) {
			pushSwitch.setOnCheckedChangeListener(this);
		}
		// The panel is rebuilt only when parseRuntimeParam has not just built it, that is, on
		// returns from background.
		if (!paramsLoaded && selectedIndex >= 0) {
			freshPushAreaView();
		}

		if (TextUtils.equals(indexCode, "BY15")) {
			BehaviorTracker.logStockAction(0,
					"kxian_zhibiaocanshu_" + indexCode, null, false);
		}

		if (TextUtils.equals(indexCode, "XLX")) {
			BehaviorTracker.logStockAction(0,
					"kxian_zhibiaocanshu_xunlong", null, false);
		}

		// Records the XLX value N on entry so that onRemove can report whether it changed.
		loadXlxParam();
	}

	private void loadXlxParam() {
		if (techCodes != null && selectedIndex >= 0 && paramItems != null) {
			if (TextUtils.equals(techCodes.get(selectedIndex), "XLX")) {
				HashMap<String, String> params = IndexParamConfig.readTechParams(techCodes.get(selectedIndex), paramItems);
				if (params != null && params.containsKey("N")) {
					xlxParam = params.get("N");
				}
			}
		}
	}

	@Override
	public void onRemove() {
		// The keyboard is closed before the current rows are saved.
		InputMethodManager m = (InputMethodManager) (getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
		m.hideSoftInputFromWindow(tableScrollView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		if (selectedIndex >= 0) {
			String code = techCodes.get(selectedIndex);
			HashMap<String, String> params = IndexParamConfig.readTechParams(techCodes.get(selectedIndex), paramItems);
			LinkedList<TechEntry> originHideTechs = TechDataManager.getInstance().getHideTechs();
			TechEntry newEntry = TechDataManager.getInstance().new TechEntry(code, params);

			reportXlxAdjust(code, newEntry);

			// The edited entry replaces its match in the cached list, then a copy of that list and
			// the hidden list read earlier are stored as the current technical lists.
			TechDataManager.getInstance().replaceTech(IndexParamConfig.cachedTechList, newEntry, newEntry);
			LinkedList<TechEntry> cachedTechList = new LinkedList<TechEntry>();
			cachedTechList.addAll(IndexParamConfig.cachedTechList);
			TechDataManager.getInstance().setTechLists(cachedTechList, originHideTechs);
			toolBar.removeStateChangeListener(this);
		}

		if (pushSwitch != null) {
			pushSwitch.setOnCheckedChangeListener(null);
		}
	}

	private void reportXlxAdjust(String code, TechEntry newEntry) {
		if (!TextUtils.equals(code, "XLX") || newEntry == null) {
			return;
		}

		// Reported only when the N value at removal differs from the one captured in loadXlxParam.
		String newParam = newEntry.getParams().get("N");
		if (!TextUtils.equals(newParam, xlxParam)) {
			// 报数寻龙线参数被调整的个数
			BehaviorTracker.logStockAction(0,
					"kxian_zhibiaocanshu_xunlong.tiaozheng", null, false);
		}
	}

	/**
	 * 解析运行时参数
	 */
	@Override
	public void parseRuntimeParam(ActionArgs arg) {
		// Only action id 0 is handled; its payload is the Integer position to edit, and a negative
		// value opens one of the fixed panels.
		if (arg.getActionId() == 0) {
			selectedIndex = (Integer) arg.getPayload();
			initToolBar();
			paramsLoaded = true;
			if (techCodes == null) {
				techCodes = IndexParamConfig.getTechCodes();
			}
			// A negative position leaves indexCode null, so the BY15 and XLX tracking in
			// onForeground and onCheckedChanged does not fire.
			indexCode = selectedIndex >= 0 ? techCodes.get(selectedIndex) : null;
		}
	}

	// 显示提示条
	private void showToast(String str) {
		ToastUtils.showWithContextDurationGravity(getContext(), str, 2000, 0);
	}

	private void refreshSettingView(FuncListState set) {
		buildSettingView(set, false);
	}

	private void buildSettingView(FuncListState set, boolean isDefaultSetting) {
		if (set == null) {
			return;
		}
		// The auto-save toast in onForeground is shown only when the state has at least one
		// parameter.
		isShowToast = (set.groups != null && set.groups.size() > 0);
		LinearLayout settingView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_index_param_setting_item, null);

		((TextView) settingView.findViewById(R.id.setparam_zbcs_text)).setTextColor(ThemeManager.getColor(getContext(),
				R.color.theme_text_222222_dddddd));
		((TextView) settingView.findViewById(R.id.setparam_zbcs_text)).getPaint().setFakeBoldText(true);
		((TextView) settingView.findViewById(R.id.setparam_zbsm_text)).setTextColor(ThemeManager.getColor(getContext(),
				R.color.theme_text_222222_dddddd));
		((TextView) settingView.findViewById(R.id.setparam_zbsm_text)).getPaint().setFakeBoldText(true);

		// 指标说点
		TextView benifit = (TextView) settingView.findViewById(R.id.benifits);

		// pushButtonArea must run before the rows are added, because it sets pushSwitchArea, which
		// onClick checks when adding rows.
		pushButtonArea(settingView, set, isDefaultSetting);

		// 设置指标的图形及说明
		techImageShuomingArea(settingView, set);

		View dividLine = settingView.findViewById(R.id.shuoming_divider);

		// The title shows the code itself except for CHENGJIAOE and XLX, which get display names;
		// with no codes or a negative position it is left as inflated.
		TextView techName = (TextView) settingView.findViewById(R.id.tech_name);
		// 这里指标改成界面显示字符
		if (techCodes == null || techCodes.size() == 0 || selectedIndex < 0) {

		} else if ("CHENGJIAOE".equals(techCodes.get(selectedIndex))) {
			techName.setText("成交额");
		} else if ("XLX".equals(techCodes.get(selectedIndex))) {
			techName.setText("寻龙线");
		} else {
			techName.setText(techCodes.get(selectedIndex));
		}

		TextView tipText = (TextView) settingView.findViewById(R.id.add_tip_text);
	
		addImage = (ImageView) settingView.findViewById(R.id.index_list_add_img);
		indexListAdd = (RelativeLayout) settingView.findViewById(R.id.index_list_add);
		indexListAdd.setOnClickListener(this);

		Button authority = actionButton;

		if (benifit != null) {
			benifit.setVisibility(View.INVISIBLE);

		}

		// The add area shows only for usable states; the tip text is set only for KLINE, VOL and
		// CHENGJIAOE.
		if (set.useable) {
			indexListAdd.setVisibility(View.VISIBLE);
			if ("KLINE".equals(techCodes.get(selectedIndex))) {
				tipText.setText(getContext().getResources().getString(R.string.add_tip_text_kline));
			} else if ("VOL".equals(techCodes.get(selectedIndex)) || "CHENGJIAOE".equals(techCodes.get(selectedIndex))) {
				tipText.setText(getContext().getResources().getString(R.string.add_tip_text_vol));
			}

		} else {
			indexListAdd.setVisibility(View.GONE);
		}

		ArrayList<ParamItem> groups = set.groups;
		indexListTable = (LinearLayout) settingView.findViewById(R.id.index_list_table);
		indexListTable.removeAllViews();
		// The same list object is kept across rebuilds and only its contents change.
		if (paramItems == null) {
			paramItems = new ArrayList<IndexSettingParamItem>();
		} else {
			paramItems.clear();
		}

		if (groups != null && selectedIndex >= 0) {
			// The table stays invisible while rows are added and is shown once all are in place.
			indexListTable.setVisibility(View.INVISIBLE);
			for (ParamItem group : groups) {
				IndexSettingParamItem indexListTableItem = (IndexSettingParamItem) inflater.inflate(R.layout.view_index_setting_item, null);
				indexListTableItem.setModel(group);
				if (set.needRefresh) {
					indexListTableItem.setIndexSettingParamItemSeekBarChangeListener(this);
				}
				paramItems.add(indexListTableItem);

				indexListTable.addView(indexListTableItem);
				// The focus-loss check runs only for indicators other than KLINE, VOL and
				// CHENGJIAOE, the same set excluded in onFocusChange.
				if (!"KLINE".equals(techCodes.get(selectedIndex)) && !"VOL".equals(techCodes.get(selectedIndex)) && !"CHENGJIAOE".equals(techCodes.get(selectedIndex))) {
					((EditText) indexListTableItem.findViewById(R.id.index_param_edit)).setOnFocusChangeListener(this);
				}
			}
			indexListTable.setVisibility(View.VISIBLE);
		}

		// 配置一些信息
		if (!set.cached) {
			// A state not marked cached clears titleView, so later getTitleStruct calls pass null
			// as the right view.
			titleView = null;
		}

		if (benifit != null) {
			benifit.setText(set.message);
			benifit.setVisibility(View.VISIBLE);
		}

		if (selectedIndex >= 0 && "MACD".equals(techCodes.get(selectedIndex))) {
			settingView.findViewById(R.id.add_tip_text_other).setVisibility(View.VISIBLE);
		}
		tableScrollView.removeAllViews();
		tableScrollView.addView(settingView);
		// The first row gets focus; each row except the last gets NEXT and the last gets DONE, and
		// a single row gets DONE.
		if (paramItems.size() > 0) {
			EditText param_edit = (EditText) paramItems.get(0).findViewById(R.id.index_param_edit);
			param_edit.requestFocus();
			// 参数只有一個時候，不要換行
			if (paramItems.size() == 1) {
				param_edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
			} else {
				for (int i = 0; i < paramItems.size(); i++) {
					EditText edit_next = (EditText) paramItems.get(i).findViewById(R.id.index_param_edit);
					if (i == paramItems.size() - 1) {
						edit_next.setImeOptions(EditorInfo.IME_ACTION_DONE);
					} else {
						edit_next.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					}
				}
			}
		}
	}

	public void freshPushAreaView() {
		if (techCodes == null) {
			techCodes = IndexParamConfig.getTechCodes();
		}
		// Uses false as the second argument, where onSelectedIndexChange passes true.
		refreshSettingView(IndexParamConfig.getTechSettings(techCodes.get(selectedIndex), false));
	}

	public void pushButtonArea(LinearLayout settingView, FuncListState set, boolean isDefaultSetting) {
		// Shows the push area only when set.needRefresh is true; level-3 VIP users get the switch,
		// others get the VIP button.
		pushSwitchArea = (RelativeLayout) settingView.findViewById(R.id.push_switch_area);
		// 操作按钮的控制
		if (set.needRefresh) {

			TextView openVipButton = (TextView) settingView.findViewById(R.id.to_open_vip_btn);
			pushSwitch = (SwitchCompat) settingView.findViewById(R.id.push_switch_button);
			pushSwitchArea.setVisibility(View.VISIBLE);
			if (HexinUtils.isLevel3Vip()) {
				pushSwitch.setVisibility(View.VISIBLE);
				pushSwitch.setOnCheckedChangeListener(this);

				openVipButton.setVisibility(View.GONE);
				boolean pushStatus = SharedPrefs.getBoolean("sp_name_jiaoyi_xihao_push_status",
						MiddlewareProxy.getUserId(), true);
				// On a restore, the flag stays true only when the stored status differs from
				// set.loaded, so the coming setChecked sends a request. For example, stored true
				// and loaded false gives setChecked(false), which sends the close request. A plain
				// rebuild leaves the flag false so its setChecked is swallowed.
				if (isDefaultSetting) {// 用户点击了恢复默认按钮
					if (pushStatus != set.loaded) {
						suppressPushCallback = true;
					} else {
						suppressPushCallback = false;
					}
				} else {
					suppressPushCallback = false;
				}
				// A restore shows set.loaded, while a plain rebuild shows the status saved for
				// this user, which defaults to true.
				if (isDefaultSetting ? set.loaded : pushStatus) {
					pushSwitch.setChecked(true);
				} else {
					pushSwitch.setChecked(false);
				}
				// Reset afterwards because setChecked fires the listener only when the state
				// actually changes.
				suppressPushCallback = true;

			} else {
				pushSwitch.setVisibility(View.GONE);

				openVipButton.setVisibility(View.VISIBLE);
				openVipButton.setOnClickListener(this);
			}

		} else {
			pushSwitchArea.setVisibility(View.GONE);
		}

	}

	public void techImageShuomingArea(LinearLayout settingView, FuncListState set) {
		// Each description item becomes its own inflated view; a null list leaves the layout empty
		// without changing its visibility.
		LinearLayout techImageShuomingLayout = (LinearLayout) settingView.findViewById(R.id.tech_image_introduce_layout);
		ArrayList<QueryFuncItem> pics = set.funcItems;
		techImageShuomingLayout.removeAllViews();
		if (pics != null) {
			techImageShuomingLayout.setVisibility(View.INVISIBLE);
			for (QueryFuncItem queryFuncItem : pics) {
				IndexSettingImageIntroduceItem tmp = (IndexSettingImageIntroduceItem) inflater.inflate(
						R.layout.view_index_setting_image_introduce_item, null);
				tmp.setViewModelData(queryFuncItem);
				techImageShuomingLayout.addView(tmp);
			}
			techImageShuomingLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initToolBar() {
		// Negative positions skip the toolbar and show the fixed panel with that key, if one
		// exists.
		if (selectedIndex <= -1) {
			Map<Integer, FuncListState> modes = getNotNeedSyncSettingModes();
			FuncListState set = modes.get(selectedIndex);
			if (set != null) {
				refreshSettingView(set);

			}
			return;
		}

		ArrayList<String> displayNames = IndexParamConfig.getDisplayNames();
		if (displayNames != null && toolBar != null) {
			toolBar.initToolBarModel(displayNames.toArray(new String[0]));
			if (techCodes == null) {
				techCodes = IndexParamConfig.getTechCodes();
			}
			refreshSettingView(IndexParamConfig.getTechSettings(techCodes.get(selectedIndex), false));

			// 计算工具栏各按钮的起始横坐标
			postDelayed(new Runnable() {

				@Override
				public void run() {
					// Deferred to a later UI message; each child's left x is the sum of the widths
					// of the children before it.
					int len = toolBar.getChildCount();
					buttonPositionXIndex = new ArrayList<Integer>(len);
					int width = 0;

					for (int i = 0; i < len; i++) {
						View v = toolBar.getChildAt(i);
						buttonPositionXIndex.add(i, width);
						width += v.getWidth();
					}

					// Scrolls by the left x of the button before the selected one. With widths 100
					// and 120 and position 2, the scroll grows by 100.
					if (selectedIndex != 0) {
						// 将选中的按钮滚动到可见位置
						periodScroll.scrollTo(
								periodScroll.getScrollX() + buttonPositionXIndex.get(selectedIndex - 1), periodScroll.getScrollY());
					}

					// Marks the selected button and removes focus from the first row, which
					// buildSettingView had focused.
					View showClick = toolBar.getChildAt(selectedIndex);

					toolBar.setShowClick(showClick);
					if (paramItems != null && paramItems.size() > 0) {
						EditText view = (EditText) paramItems.get(0).findViewById(R.id.index_param_edit);
						view.clearFocus();
					}
				}
			}, 0);

		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			// Validation runs only when a row's edit field loses focus, and its results are only
			// toasts; the value is not changed or rejected.
			int selectIndex = selectedIndex;
			if (selectIndex >= 0) {
				String techCode = techCodes.get(selectIndex);
				if (!"KLINE".equals(techCode) && !"VOL".equals(techCode) && !"CHENGJIAOE".equals(techCode) && v instanceof EditText) {
					EditText edit = (EditText) v;
					String value = edit.getText().toString();
					// The row view is taken to be four parents above the edit field; if it is not,
					// root stays null and the range check below is skipped.
					View parent = (View) edit.getParent().getParent().getParent().getParent();

					IndexSettingParamItem root = null;
					if (TextUtils.isEmpty(value)) {
						showToast(getResources().getString(R.string.param_is_null));
						return;
					}
					if (!NumberChecker.isNumeric(value)) {
						showToast(getResources().getString(R.string.param_is_error));
						return;
					}
					if (parent instanceof IndexSettingParamItem) {
						root = (IndexSettingParamItem) parent;
						// 如果采用了小数点，则单独格式处理
						// 都转换成整型
						if (root.getModel().seekbar) {
							// Seek-bar values are scaled by 10 and truncated to an integer before
							// validation: "2.5" becomes "25".
							value = String.valueOf((int) (Float.valueOf(value) * 10));
						}
					}

					// Validation needs the row's position, since isParamValid takes it along with
					// the code and value.
					int index = paramItems.indexOf(root);
					if (index != -1 && !IndexParamConfig.isParamValid(techCode, value, index)) {
						showToast(getResources().getString(R.string.param_is_wrongful));
					}
				}
			}
		}
	}

	private void showSoftInput() {
		InputMethodManager m = (InputMethodManager) (getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
		// Toggles the keyboard so it shows for the row that was just focused in onClick.
		m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Fixed panels for the negative positions, each holding only a message and cached set to
	 * false.
	 */
	private Map<Integer, FuncListState> getNotNeedSyncSettingModes() {
		Map<Integer, FuncListState> set = new HashMap<Integer, FuncListState>();
		FuncListState kline = new FuncListState();
		kline.cached = false;
		kline.message = getResources().getString(R.string.index_setting_kline_dk);
		set.put(-1, kline);

		FuncListState gap = new FuncListState();
		gap.cached = false;
		gap.message = getResources().getString(R.string.index_setting_kline_gap);
		set.put(-2, gap);
		return set;
	}

	@Override
	public PageHeaderConfig getTitleStruct() {
		PageHeaderConfig tl = new PageHeaderConfig();
		tl.setRightView(titleView);
		return tl;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
		// A swallowed call only resets the flag.
		if (!suppressPushCallback) {
			suppressPushCallback = true;
			return;
		}
		final String userId = MiddlewareProxy.getUserId();
		Codec cipher = HexinUtils.getBaseAsymmetryCipher();
		// Both URLs are filled from configured patterns with the user id, a token decrypted with
		// the cipher, and the cipher's id.
		final String openUrl = String.format(ResourceUrlManager.getStringByIdStatic(R.string.liejin_open_xinhao_push), userId,
				HexinUtils.getDecryToken(userId, cipher), cipher.getId());
		final String closeUrl = String.format(ResourceUrlManager.getStringByIdStatic(R.string.liejin_close_xinhao_push), userId,
				HexinUtils.getDecryToken(userId, cipher), cipher.getId());
		AppLog.logInfo("IndexSetting", "push switch changed, checked:" + isChecked);
		// 请求网络
		ThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// The preference is written before the request and written again to match the
				// reply.
				if (isChecked) {
					if (HexinUtils.isNetWorking()) {
						SharedPrefs.putBoolean("sp_name_jiaoyi_xihao_push_status", userId, true);
						String json = HexinUtils.requestJsonString(HexinUtils.urlSpecialCharReplace(openUrl));
						// On success the panel is rebuilt on the UI thread as a restore, taking
						// its switch state from set.loaded.
						if (parsePushStatusJson(json)) {
							SharedPrefs.putBoolean("sp_name_jiaoyi_xihao_push_status", userId, true);
							ToastUtils.showWithContextDuration(getContext(), getResources().getString(R.string.tech_push_open_success), 2000);
							ThreadUtils.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									recoverDefaultSetting();
								}
							});

						} else {
							ToastUtils.showWithContextDuration(getContext(), getResources().getString(R.string.tech_push_open_fail), 2000);

							// On failure the stored status goes back to off and the switch is
							// unchecked with the flag false, so no close request follows.
							SharedPrefs.putBoolean("sp_name_jiaoyi_xihao_push_status", userId, false);
							ThreadUtils.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									suppressPushCallback = false;
									pushSwitch.setChecked(false);
								}
							});
						}
					} else {
						// Without a network the switch is unchecked quietly and the stored status
						// is not touched.
						ToastUtils.showWithContextDuration(getContext(), getResources().getString(R.string.tech_push_open_fail), 2000);

						ThreadUtils.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								suppressPushCallback = false;
								pushSwitch.setChecked(false);
							}
						});
					}
				} else {
					if (HexinUtils.isNetWorking()) {
						SharedPrefs.putBoolean("sp_name_jiaoyi_xihao_push_status", userId, false);
						// Closing follows the same pattern: off is written first, and the reply
						// decides whether it stays.
						String json = HexinUtils.requestJsonString(HexinUtils.urlSpecialCharReplace(closeUrl));
						if (parsePushStatusJson(json)) {
							SharedPrefs.putBoolean("sp_name_jiaoyi_xihao_push_status", userId, false);
							ToastUtils.showWithContextDuration(getContext(), getResources().getString(R.string.tech_push_close_success), 2000);
							if (TextUtils.equals(indexCode, "BY15")) {
								BehaviorTracker
										.logStockAction(
												0,
												"kxian_zhibiaocanshu_" + indexCode
														+ ".guanbi", null, false);
							}
						} else {
							ToastUtils.showWithContextDuration(getContext(), getResources().getString(R.string.tech_push_close_fail), 2000);
							// When the close request fails, the stored status goes back to on and
							// the panel is rebuilt as a restore.
							SharedPrefs.putBoolean("sp_name_jiaoyi_xihao_push_status", userId, true);
							ThreadUtils.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									suppressPushCallback = false;
									recoverDefaultSetting();

								}
							});
						}
					} else {
						ToastUtils.showWithContextDuration(getContext(), getResources().getString(R.string.tech_push_close_fail), 2000);
						ThreadUtils.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								suppressPushCallback = false;
								recoverDefaultSetting();
							}
						});
					}
				}

			}
		});

	}

	public boolean parsePushStatusJson(String json) {
		AppLog.logInfo("IndexSetting", " parsePushStatusJson json:" + json);
		// True only when the reply parses as JSON and errorcode reads as "0"; empty, malformed or
		// other replies give false.
		if (TextUtils.isEmpty(json)) {
			return false;
		}
		JSONObject obj;
		try {
			obj = new JSONObject(json);
			if (TextUtils.equals(obj.optString("errorcode"), "0")) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public void onIndexSettingParamItemSeekBarChanged() {
		showTipDialog();
	}

	/**
	 * 恢复默认
	 */
	public void recoverDefaultSetting() {
		// Rebuilds with the state from findTechSettings and marks it as a restore, which changes
		// how pushButtonArea sets the switch.
		buildSettingView(IndexParamConfig.findTechSettings(techCodes.get(selectedIndex)), true);
	}

	public void showTipDialog() {
		// A prompt already on screen is left alone rather than shown again.
		boolean isShowing = tipDialog != null && tipDialog.isShowing();
		if (isShowing) {
			return;
		}
		Resources res = getContext().getResources();
		if (tipDialog == null) {
			tipDialog = DialogFactory.createWeituoConfirmDialog(getContext(),
					res.getString(R.string.revise_notice), res.getString(R.string.tech_seekbar_change_tip), res.getString(R.string.button_cancel),
					res.getString(com.beldavia.app.sjkh.R.string.button_ok));
		}
		Button ok = (Button) tipDialog.findViewById(R.id.ok_btn);
		Button cancel = (Button) tipDialog.findViewById(R.id.cancel_btn);
		// The click listeners are set again on each show. OK unchecks the push switch, which sends
		// the close request when the flag is true; Cancel restores the defaults.
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pushSwitch != null) {
					pushSwitch.setChecked(false);
				}
				tipDialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				recoverDefaultSetting();
				tipDialog.dismiss();
			}
		});
		// Not cancelable, so the user must pick one of the two buttons.
		tipDialog.setCancelable(false);
		tipDialog.show();
	}

	/**
	 * The lifecycle and container hooks below have empty bodies or return fixed values.
	 */
	@Override
	public void onActivity() {
	}

	@Override
	public void onPageFinishInflate() {
	}

	public int OnNotifyProcess(String value) {
		return 0;
	}

	@Override
	public void onComponentContainerForeground() {
	}

	@Override
	public void onComponentContainerBackground() {
	}

	@Override
	public void onComponentContainerRemove() {
	}

	@Override
	public boolean onMenuItemSelected(MenuItem arg0) {
		return false;
	}

	@Override
	public void lock() {
	}

	@Override
	public void unlock() {
	}

	@Override
	public boolean getBottomVisiable() {
		return false;
	}

}

/*
 * Hosts a two-tab panel: the wudang tab shows StockWDMM, StockSDMM and, with permission,
 * StockTotalDeal, and the mingxi tab shows StockCJMX. Click handlers set currentTab, log it with
 * BehaviorTracker, then call switchTab, which styles the headers, hides all panels and shows the
 * chosen tab's views. initViews binds the children after inflation and again when a user-change
 * listener, registered only while attached, reports a name or sid change. A separate button starts
 * an action that asks for the detailed trade data.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.BehaviorTracker;
import unnamed.PendingAction;
import unnamed.StockAction;
import unnamed.TradePermission;
import unnamed.UserStateListener;

/**
 * 公共五档买卖盘组件
 *
 */
public class GGBasePageButton extends RelativeLayout implements View.OnClickListener,
		View.OnLongClickListener, AdapterView.OnItemClickListener, UserStateListener {

	public static final int INDEX_WUDANG = 1;

	public static final int INDEX_MINGXI = 2;

	private StockWDMM wdmmView;

	private StockSDMM sdmmView;

	private StockCJMX cjmxView;

	private ScrollView scrollView;

	private CheckedTextView wudangTab, mingxiTab;

	private View sdmmLayout, mingxiLayout;

	private View mingxiDivider;

	private Button mingxiButton;

	private StockTotalDeal totalDealView;

	private int currentTab = INDEX_WUDANG;

	/**
	 * Posted by the user-change callbacks so that initViews binds the children again through the
	 * view's message queue.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			initViews();
		}
	};

	public GGBasePageButton(Context context) {
		super(context);
	}

	public GGBasePageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GGBasePageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	//初始化
	private void initViews() {
		// The panel itself and StockSDMM both toggle tabs on click and pass long clicks on.
		setOnClickListener(this);
		mingxiDivider = findViewById(R.id.mingXiDetailDivider);
		wdmmView = (StockWDMM) findViewById(R.id.five_buy_sale_new);
		totalDealView = (StockTotalDeal) findViewById(R.id.total_deal_view);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		sdmmLayout = findViewById(R.id.sdmmLayout);
		mingxiLayout = findViewById(R.id.mingxilayout);
		sdmmView = (StockSDMM) findViewById(R.id.sdmm);
		sdmmView.setOnClickListener(this);
		setOnLongClickListener(this);
		sdmmView.setOnLongClickListener(this);
		cjmxView = (StockCJMX) findViewById(R.id.cjmx_component);
		cjmxView.setOnItemClickListener(this);
		wudangTab = (CheckedTextView) findViewById(R.id.head_wudang);
		wudangTab.setOnClickListener(this);
		mingxiTab = (CheckedTextView) findViewById(R.id.head_mingxi);
		mingxiTab.setOnClickListener(this);
		mingxiButton = (Button) findViewById(R.id.mingXiDetailBtn);
		mingxiButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackMingxiClick();
				requestDetailData();
			}
		});
		// In landscape the detail button and its divider are hidden.
		if (HexinUtils.isLandscape()) {
			mingxiDivider.setVisibility(View.GONE);
			mingxiButton.setVisibility(View.GONE);
		} else {
			mingxiDivider.setVisibility(View.VISIBLE);
			mingxiButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void trackMingxiClick() {
		BehaviorTracker.logPageToggle("xiangximx", true);
	}

	//请求明细数据
	private void requestDetailData() {
		// The action carries StockCJMX's stock info wrapped in a PendingAction and is handed to
		// MiddlewareProxy.
		final StockAction stockAction = new StockAction(1, 2600);
		stockAction.setParam(new PendingAction(1, cjmxView.getStockInfo()));
		MiddlewareProxy.executorAction(stockAction);
	}

	/**
	 * Applying the current tab again also rechecks the trade permission that controls
	 * StockTotalDeal.
	 */
	public void checkPermissionAndSetStyle() {
		switchTab(currentTab);
	}

	public void setBgStyle() {
		setTextColor(currentTab);
	}

	/**
	 * 明细控件可见性设置
	 * @param visible
	 */
	public void setMingxiVisible(boolean visible) {
		// StockCJMX is shown only when the mingxi tab is active and visibility is requested.
		if (currentTab == INDEX_MINGXI && visible) {
			cjmxView.setVisibility(View.VISIBLE);
		} else {
			cjmxView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		// The tab style is set after initViews because it needs the bound header views.
		setBgStyle();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		MiddlewareProxy.addUserChangeListener(this);
		// After 200 ms, the scroll view scrolls so StockSDMM is centered. Example: a 600-pixel
		// StockSDMM in a 400-pixel scroll view scrolls to 100.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (scrollView != null
						&& sdmmView.getVisibility() == View.VISIBLE) {
					int scrollAmount = (sdmmView.getHeight() - scrollView
							.getHeight()) / 2;
					scrollView.smoothScrollTo(0, scrollAmount);
				}
			}
		}, 200);

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Matches the registration in onAttachedToWindow, so notifications stop while detached.
		MiddlewareProxy.removeUserChangeListener(this);
	}

	/**
	 * 设置tab标题选中样式
	 * 
	 * @param currentTabId
	 */
	private void setTextColor(int currentTabId) {
		if (currentTabId == INDEX_WUDANG) {
			wudangTab.getPaint().setFakeBoldText(true);
			wudangTab.setChecked(true);
			mingxiTab.getPaint().setFakeBoldText(false);
			mingxiTab.setChecked(false);
		} else if (currentTabId == INDEX_MINGXI) {
			wudangTab.getPaint().setFakeBoldText(false);
			wudangTab.setChecked(false);
			mingxiTab.getPaint().setFakeBoldText(true);
			mingxiTab.setChecked(true);
		}
	}

	//模块切换
	private void switchTab(int switchId) {
		// The headers are styled from currentTab, so callers must set currentTab to switchId
		// first, as each click handler does.
		setTextColor(currentTab);
		if (INDEX_WUDANG == switchId) {
			// 停止当前tab页内的请求
			removeAllRequests();
		}
		// All panels are hidden first, and then only the chosen tab's views are shown again.
		setViewVisible(View.INVISIBLE);
		totalDealView.setCurrentIndex(switchId);
		switch (switchId) {
		case INDEX_WUDANG:
			wudangTab.setText("五档");
			wdmmView.setVisibility(View.VISIBLE);
			sdmmLayout.setVisibility(View.VISIBLE);
			sdmmView.setVisibility(View.VISIBLE);
			wdmmView.requestOnClickToVisible();
			sdmmView.requestOnClickToVisible();
			// StockTotalDeal is shown only when either permission flag is set.
			boolean totalDealFlag = TradePermission.hasFlag4()
					|| TradePermission.hasFlag2();
			if (totalDealView != null) {
				totalDealView.setVisibility(totalDealFlag ? View.VISIBLE : View.GONE);
				totalDealView.requestOnClickToVisible();
			}
			break;
		case INDEX_MINGXI:
			totalDealView.setVisibility(View.GONE);
			mingxiLayout.setVisibility(View.VISIBLE);
			cjmxView.setVisibility(View.VISIBLE);
			cjmxView.requestOnClickToVisible();
			break;
		default:
			break;
		}
	}

	/**
	 * 删除请求结构
	 */
	private void removeAllRequests() {
		wdmmView.removeRequestStruct();
		sdmmView.removeRequestStruct();
		cjmxView.removeRequestStruct();
	}

	/**
	 * 设置visibility
	 */
	private void setViewVisible(int visibility) {
		wdmmView.setVisibility(visibility);
		sdmmLayout.setVisibility(visibility);
		sdmmView.setVisibility(visibility);
		mingxiLayout.setVisibility(visibility);
		cjmxView.setVisibility(visibility);
	}

	// 明细的条目点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping a row in the detail list returns to the wudang tab.
		currentTab = INDEX_WUDANG;
		reportTab(currentTab);
		switchTabAndRefresh(currentTab);
	}

	@Override
	public void onClick(View view) {
		// A tap on the panel or on StockSDMM flips between the two tabs; the header taps select
		// their tab directly.
		if (view == this || view == sdmmView) {
			currentTab = (currentTab == INDEX_MINGXI) ? INDEX_WUDANG
					: INDEX_MINGXI;
		} else if (view == wudangTab) {
			currentTab = INDEX_WUDANG;
		} else if (view == mingxiTab) {
			currentTab = INDEX_MINGXI;
		}
		reportTab(currentTab);
		switchTabAndRefresh(currentTab);
	}

	@Override
	public boolean onLongClick(View view) {
		// A long click on the panel goes to StockWDMM when it exists. Any other case goes to
		// StockSDMM, or returns false when neither exists.
		if (view == this && wdmmView != null) {
			return wdmmView.handleLongClickEvent();
		}
		if (sdmmView != null) {
			return sdmmView.handleLongClickEvent();
		}
		return false;
	}

	//切换并刷新
	private void switchTabAndRefresh(final int tabId) {
		switchTab(tabId);
	}

	private void reportTab(int tabId) {
		String strTab = null;
		EQBasicStockInfo info = null;
		// A tab id other than the two constants logs a null tab name and null stock info.
		if (tabId == INDEX_WUDANG) {
			strTab = "wudang";
			info = wdmmView.stockInfo;
		} else if (tabId == INDEX_MINGXI) {
			strTab = "mingxi";
			info = cjmxView.getStockInfo();
		}
		BehaviorTracker.logStockClick(1, strTab, info);
	}

	public boolean isWDMM() {
		return currentTab == INDEX_WUDANG;
	}

	@Override
	public void onNameChanged(String oldName, String newName) {
		// Both user-change callbacks bind the child views again through refreshRunnable.
		post(refreshRunnable);
	}

	@Override
	public void onSidChanged(String pre, String next) {
		post(refreshRunnable);
	}

	/**
	 * 获取当前的成交明细组件
	 */
	public StockCJMX getCurrentCJMXView() {
		if (cjmxView != null) {
			return cjmxView;
		}
		return null;
	}

	@Override
	public boolean isMultiable() {
		return false;
	}

	@Override
	public String getUserLicense() {
		return "GGBasePageButton";
	}

}

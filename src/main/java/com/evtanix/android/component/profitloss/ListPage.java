/*
 * Shows the active profit/loss entries on top of ConditionListPage, which owns the card and table
 * views. This class fills in the page-specific pieces. It hides the add button and filters the
 * inherited list to type 2 after the base data setup. It gives header widths for table mode and
 * builds both adapters around the shared forwardClient. It points the base class at the
 * empty-content view and logs when the user switches between card and table mode. Its title bar
 * matches HistoryPage: an account-dependent title and a help button that opens a browser action
 * needing login.
 */
package com.evtanix.android.component.profitloss;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.android.component.condition.ConditionListPage;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.WeituoAccountManager;
import unnamed.BrowserEntity;
import unnamed.CellItem;
import unnamed.PositionCardAdapter;
import unnamed.ConditionDetailBinder;
import unnamed.ConditionListAdapter;
import unnamed.PageHeaderConfig;
import unnamed.ProfitLossCardAdapter;
import unnamed.ResourceUrlManager;
import unnamed.ScreenSizeUtils;
import unnamed.BehaviorTracker;
import unnamed.WeituoAccount;

public class ListPage extends ConditionListPage{


	public ListPage(Context context) {
		super(context);
	}

	public ListPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public PageHeaderConfig getTitleStruct() {
		PageHeaderConfig titleConfig = new PageHeaderConfig();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		TextView middleTitleView = (TextView)inflater.inflate(R.layout.titlebar_middle, null, false);
		middleTitleView.setText(R.string.profit_loss_title);
		WeituoAccount account = WeituoAccountManager.getInstance().getCurrentAccount();
		// The second title replaces the first only for a non-null, flagged account.
		if(account != null && account.isYYBFlagged()){
			middleTitleView.setText(R.string.profit_loss_title2);
		}
		titleConfig.setCenterView(middleTitleView);
		//RightView
		View rightView = inflater.inflate(R.layout.titlebar_right, null, false);
		// Same help action as in HistoryPage. Here the URL is read through getContext(), because
		// the anonymous listener cannot call getResources directly.
		rightView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BehaviorTracker.logPage("shuoming");
				String title = ResourceUrlManager.getStringByIdStatic(R.string.profitloss_help);
				String url = getContext().getString(R.string.trade_profitloss_tip);
				ActionRequest request = new StockAction(1, 2804);
				request.setParam(new ActionParam(19, BrowserEntity.create(url, title)));
				request.setNeedLogin(true);
				MiddlewareProxy.executorAction(request);
			}
		});
		((ImageView)rightView.findViewById(R.id.right_img)).setImageResource(R.drawable.profit_loss_protocol);
		titleConfig.setRightView(rightView);

		return titleConfig;
	}

	@Override
	public void initAddButton() {
		// Overriding this hides the add control rather than wiring it, so this page offers no way
		// to create a new entry.
		findViewById(R.id.condition_add).setVisibility(View.GONE);
	}

	@Override
	public void initPageData() {
		super.initPageData();
		// The filter is set after super.initPageData() has run. It uses the same type 2 as
		// HistoryPage.
		conditionInfoList.setTypeFilter(2);
	}

	@Override
	public CellItem<String>[] getHeaders() {
		// The divisor here is 4.2 rather than HistoryPage's 4.3, so columns are slightly wider. On
		// a 1080 px screen w = 257 and wide columns are 385. Both the trigger-condition and state
		// columns are wide here.
		int w = (int) (ScreenSizeUtils.getScreenWidth(getContext()) / 4.2);
		int wideW;
		// Only 8 columns are listed, in ascending field order except for 5, which is skipped.
		return new CellItem[] {
				new CellItem<>(0, w, getContext().getString(R.string.trade_constract_name)),//合约
				new CellItem<>(1, w, getContext().getString(R.string.trade_operation)),//操作
				new CellItem<>(2, w, getContext().getString(R.string.trade_weituo_price)),// 价格
				new CellItem<>(3, w, getContext().getString(R.string.trade_volume_count)),//手数
				new CellItem<>(4, wideW = (int) (w * 1.5), getContext().getString(R.string.trade_trigger_condition)),//触发条件
				new CellItem<>(6, wideW, getContext().getString(R.string.trade_state)), //状态
				new CellItem<>(7, w, getContext().getString(R.string.trade_end_time)), //结束时间
				new CellItem<>(8, wideW, getContext().getString(R.string.trade_start_time))//单据时间
		};
	}

	@Override
	public PositionCardAdapter createCardAdapter() {
		// Card mode and table mode both receive the inherited forwardClient, so either view sends
		// row actions to the same place.
		return new ProfitLossCardAdapter(forwardClient);
	}

	@Override
	public ConditionListAdapter createTableAdapter() {
		return new ConditionDetailBinder(forwardClient);
	}

	@Override
	public View getEmptyContentView() {
		// The empty-state view is found by id in this page's layout, so the layout must contain
		// R.id.empty_content.
		return findViewById(R.id.empty_content);
	}

	@Override
	public void onCardModeSelected() {
		// Mode switches only log here; the actual switching is done by the base class.
		BehaviorTracker.logPage("qiehuankapian");
	}

	@Override
	public void onTableModeSelected() {
		BehaviorTracker.logPage("qiehuanliebiao");
	}
}

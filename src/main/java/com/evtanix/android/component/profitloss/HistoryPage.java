/*
 * Shows the profit/loss entries in history form on top of ConditionHistoryPage, which drives the
 * list. This class only supplies the page-specific parts. After inflation it narrows the inherited
 * list to filter type 2. It supplies column headers sized from the screen width and a
 * ConditionTextBinder to render rows. It also builds a title bar whose centre text depends on the
 * current account and whose right button opens a help page through MiddlewareProxy.
 */
package com.evtanix.android.component.profitloss;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.android.component.condition.ConditionHistoryPage;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.WeituoAccountManager;
import unnamed.BrowserEntity;
import unnamed.CellItem;
import unnamed.ConditionTextBinder;
import unnamed.ConditionHistoryAdapter;
import unnamed.PageHeaderConfig;
import unnamed.ResourceUrlManager;
import unnamed.ScreenSizeUtils;
import unnamed.BehaviorTracker;
import unnamed.WeituoAccount;

public class HistoryPage extends ConditionHistoryPage {

    public HistoryPage(Context context) {
        super(context);
    }

    public HistoryPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Filter type 2 is the same value ListPage applies to its own list, so both pages show the
        // same category of entries.
        infoList.setTypeFilter(2);
    }

    @Override
    public CellItem<String>[] getHeaders() {
        // The base width is the screen width divided by 4.3, so a bit over four normal columns fit
        // on screen. For example, a 1080 px screen gives w = 251, the first column 0.7 × 251 =
        // 175, and the wide columns 1.5 × 251 = 376.
        int w = (int) (ScreenSizeUtils.getScreenWidth(getContext()) / 4.3);
        // wideW is assigned inside the array initializer at the trigger-condition cell and reused
        // for the last cell. This works because Java evaluates array initializer elements left to
        // right.
        int wideW;
        // The leading number of each cell does not match its position in the array: the first
        // column carries 9 and the second carries 10. Reordering the cells therefore changes the
        // display order without renumbering.
        return new CellItem[] {
                new CellItem<>(9, (int) (w * .7), getContext().getString(R.string.trade_date)),//交易日期
                new CellItem<>(10, w, getContext().getString(R.string.trade_end_time2)),
                new CellItem<>(6, w, getContext().getString(R.string.trade_state)), //状态
                new CellItem<>(0, w, getContext().getString(R.string.trade_constract_name)),//合约
                new CellItem<>(11, w, getContext().getString(R.string.trade_short_long)),//长短仓
                new CellItem<>(1, w, getContext().getString(R.string.trade_operation)),//操作
                new CellItem<>(3, w, getContext().getString(R.string.trade_volume_count)),//手数
                new CellItem<>(2, w, getContext().getString(R.string.trade_weituo_price)),// 价格
                new CellItem<>(4, wideW = (int) (w * 1.5), getContext().getString(R.string.trade_trigger_condition)),//触发条件
                new CellItem<>(7, w, getContext().getString(R.string.trade_end_time)), //结束时间
                new CellItem<>(8, wideW, getContext().getString(R.string.trade_start_time))//单据时间
        };
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig titleConfig = new PageHeaderConfig();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The view is inflated with a null root and not attached, so it has no parent until
        // PageHeaderConfig places it.
        TextView middleTitleView = (TextView)inflater.inflate(R.layout.titlebar_middle, null, false);
        middleTitleView.setText(R.string.profit_loss_title);
        WeituoAccount account = WeituoAccountManager.getInstance().getCurrentAccount();
        // The second title is used only when an account exists and reports the flag. With no
        // account, or an unflagged one, the first title stays.
        if(account != null && account.isYYBFlagged()){
            middleTitleView.setText(R.string.profit_loss_title2);
        }
        titleConfig.setCenterView(middleTitleView);
        //RightView
        View rightView = inflater.inflate(R.layout.titlebar_right, null, false);
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorTracker.logPage("shuoming");
                String title = ResourceUrlManager.getStringByIdStatic(R.string.profitloss_help);
                // HistoryPage.this is needed because the anonymous listener has no getResources of
                // its own. ListPage gets the same string through getContext().
                String url = HistoryPage.this.getResources().getString(R.string.trade_profitloss_tip);
                // The action is built as StockAction(1, 2804), with parameter 19 carrying a
                // BrowserEntity of the URL and title. It is marked as needing login and is handed
                // to the middleware to run.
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
	public ConditionHistoryAdapter getScrollableListAdapter() {
		// A new ConditionTextBinder is created on every call rather than cached.
		return new ConditionTextBinder();
	}
}

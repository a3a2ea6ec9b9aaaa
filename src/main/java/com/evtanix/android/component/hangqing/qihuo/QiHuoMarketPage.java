/*
 * Builds the futures market overview page. Each market group from QihuoConfigManager becomes a
 * titled section with its markets laid out three per row, and tapping a market opens its page.
 * onPageFinishInflate refreshes the configuration and maps each group id to a default target page
 * id before adding that group's section. After all sections it appends a feedback view. Most
 * lifecycle and container callbacks are empty, and onForeground marks the current page active.
 */
package com.evtanix.android.component.hangqing.qihuo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.Map;

import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.FeedbackViewHelper;
import unnamed.MarketGroup2;
import unnamed.PageHeaderConfig;
import unnamed.QihuoConfigManager;
import unnamed.StockAction;
import unnamed.BehaviorTracker;
import unnamed.ActionArgs;

/**
 * 期货行情模块View
 */

public class QiHuoMarketPage extends LinearLayout implements ComponentLifecycle, ComponentContainer {

    /**
     * The shared configuration instance is used both to build the sections and to refresh a group
     * when one of its markets is tapped.
     */
    private QihuoConfigManager marketManager = QihuoConfigManager.getInstance();

    public QiHuoMarketPage(Context context) {
        super(context);
    }

    public QiHuoMarketPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QiHuoMarketPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void notifySubtreeAccessibilityStateChanged(View child, View source, int changeType) {
        super.notifySubtreeAccessibilityStateChanged(child, source, changeType);
    }

    @Override
    protected int getHorizontalScrollbarHeight() {
        return super.getHorizontalScrollbarHeight();
    }

    @Override
    public void onPageFinishInflate() {
        // 每次页面都刷新一下配置
        marketManager.refreshAll();

        // Sections are added in the iteration order of this map.
        Map<String, MarketGroup2> marketGroupMap = marketManager.getMarketItems();
        for (Map.Entry<String, MarketGroup2> entry : marketGroupMap.entrySet()) {
            MarketGroup2 marketGroup = entry.getValue();
            String groupId = marketGroup.getGroupId();
            // 未匹配的分组使用默认页面id
            int frameId = 2374;
            switch (groupId) {
                case "guonei":
                    frameId = 2374;
                    break;
                case "waipan":
                    continue;
                case "gupiao":
                    frameId = 2202;
                    break;
                case "waihui":
                    frameId = 2275;
                    break;
                default:
                    break;
            }
            // The group's display name becomes the section title.
            addSection(marketGroup.getGroup(), marketGroup, frameId);
        }
        FeedbackViewHelper.addFeedbackView(getContext(), this);
    }

    public int OnNotifyProcess(String data) {
        // Always returns 0 without looking at the data.
        return 0;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        return null;
    }

    @Override
    public void parseRuntimeParam(ActionArgs paramEntity) {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onForeground() {
        MiddlewareProxy.getCurrentPage().setActive(true);
    }

    @Override
    public void onRemove() {

    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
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

    private void addSection(String sectionTitle, final MarketGroup2 group, final int frameId) {

        // A group without markets adds nothing, not even a title.
        if (group == null || group.getMarkets() == null || group.getMarkets().isEmpty()) {
            return;
        }

        // 创建根view
        View sectionView = LayoutInflater.from(getContext()).inflate(R.layout.item_qihuo_market, this, false);

        // 标题
        TextView titleView = (TextView) sectionView.findViewById(R.id.tv_title);
        titleView.setText(sectionTitle);

        LinearLayout contentLayout = (LinearLayout) sectionView.findViewById(R.id.market_content);
        // 遍历名称
        int i = 1;
        LinearLayout line = null;
        for (final MarketGroup2.Market market : group.getMarkets()) {
            // Markets are numbered from 1. modIndex 1 opens a new row, 2 is the middle item with
            // side margins, and 0 is the third. Example: five markets fill rows [1, 2, 3] and [4,
            // 5], with margins on items 2 and 5.
            int modIndex = i % 3;
            // 中间一列需要margin
            boolean needMargin = modIndex == 2;
            if (modIndex == 1) {
                line = createRow();
                contentLayout.addView(line);
            }
            TextView tvContent = createItemView(needMargin ? R.dimen.dimen_15dp : 0);
            if (TextUtils.isEmpty(market.getName())) {
                // An unnamed market is INVISIBLE rather than GONE, so it still takes its slot and
                // keeps the columns aligned.
                tvContent.setVisibility(INVISIBLE);
            } else {
                tvContent.setVisibility(VISIBLE);
                tvContent.setText(market.getName());
                tvContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 先刷新
                        marketManager.refreshMarket(group.getGroupId());
                        String curveId = market.getMaidian();
                        String cbasId = market.getRequestId();

                        // 需要走统计 or cbas
                        if (!TextUtils.isEmpty(curveId)) {
                            BehaviorTracker.logStockAction(1, curveId, null, true);
                        }

                        // A market with no request id only gets the tracking call.
                        if (cbasId == null) {
                            return;
                        }

                        int targetFrameId = market.getFrameId();
                        ActionRequest actionRequest;
                        // A positive frame id from the market overrides the group's page id and is
                        // sent with no parameter. Otherwise the group page opens with the request
                        // id as parameter 73 and the maidian value under the "cbsid" extra.
                        if (targetFrameId > 0) {
                            // 按配置的页面id跳转
                            actionRequest = new StockAction(1, targetFrameId);
                        } else {
                            // 带参数跳转到分组对应的页面
                            ActionParam param = new ActionParam(73, cbasId);
                            actionRequest = new StockAction(1, frameId);

                            param.putExtra("cbsid", curveId);
                            actionRequest.setParam(param);
                        }
                        MiddlewareProxy.executorAction(actionRequest);
                    }
                });
            }
            line.addView(tvContent);
            i++;
        }
        addView(sectionView);
    }

    private LinearLayout createRow() {
        int topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_15dp);
        LinearLayout line = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        line.setLayoutParams(params);
        // The weight sum of 3 matches the three items placed in each row.
        line.setWeightSum(3f);
        line.setOrientation(HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        return line;
    }

    private TextView createItemView(int margin) {
        // Inflating with this as parent but without attaching gives the item
        // LinearLayout.LayoutParams from its XML, which the cast on the next line relies on.
        TextView tvContent = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_qihuo_market_item, this, false);
        LinearLayout.LayoutParams marketParams = (LinearLayout.LayoutParams) tvContent.getLayoutParams();
        // Only the middle item gets margins, and 0 means none. The argument is a dimension
        // resource id that is resolved here to pixels.
        if (margin > 0) {
            marketParams.leftMargin = getContext().getResources().getDimensionPixelOffset(margin);
            marketParams.rightMargin = getContext().getResources().getDimensionPixelOffset(margin);
        }
        tvContent.setLayoutParams(marketParams);
        return tvContent;
    }
}

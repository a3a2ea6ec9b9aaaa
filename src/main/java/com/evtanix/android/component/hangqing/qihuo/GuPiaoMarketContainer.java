/*
 * A stock-index quote page that hosts an AboveBottomBarDragableTable under a title bar.
 * marketNames and marketTypeCodes are parallel arrays. selectedIndex picks the title shown, and
 * GU_ZHI_CONFIG pairs the two arrays into MarketItem entries. On foreground the page matches
 * selectedIndex to the table's typeKey, updates the title, and gives the table
 * "classifyId=<typeKey>" as its extra request string. getTitleStruct builds the title bar once, on
 * first use, and needs onFinishInflate to have found the table.
 */
package com.evtanix.android.component.hangqing.qihuo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.component.hangqing.tab.ViewSearch;
import com.evtanix.android.futures.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.CbasIdProvider;
import unnamed.ComponentContainer;
import unnamed.MarketItem;
import unnamed.PageHeaderConfig;
import unnamed.StockColumnConfigs;
import unnamed.TitleBarLayouts;

/**
 *股指行情
 *
 */
public class GuPiaoMarketContainer extends LinearLayout implements ComponentContainer, CbasIdProvider {

    /**
     * Index i here belongs with index i in marketTypeCodes, so the two arrays must change
     * together.
     */
    private static final String[] marketNames = new String[]{
            "国内指数",
            "全球股指",
            "富时A50"
    };

    private static final String[] marketTypeCodes = new String[]{
            "0",
            "1",
            "3"
    };

    private AboveBottomBarDragableTable dragTable;
    private PageHeaderConfig titleStruct;
    private View titleView;

    /**
     * Indexes both arrays. It is only changed in onComponentContainerForeground.
     */
    private int selectedIndex = 0;//当前对应的index

    public GuPiaoMarketContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dragTable = (AboveBottomBarDragableTable) findViewById(R.id.gwqh_drag_table);
        // The column count and config are set at inflation, before the table sends any request.
        dragTable.setTotalColumnCountsPortrait(4);
        dragTable.setConfigParam(StockColumnConfigs.getMarketTableConfig());
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        // Built once and cached, so the choice between the delay title and the plain title is
        // fixed at the first call. Later calls only refresh the text.
        if (titleStruct == null) {
            titleStruct = new PageHeaderConfig();
            ViewSearch v = (ViewSearch) LayoutInflater.from(getContext()).
                    inflate(R.layout.view_title_search, null, false);
            // Without the table there is no centre view, and titleView stays null, so
            // updateTitleText does nothing.
            if (dragTable != null) {
                String title = marketNames[selectedIndex];
                if (dragTable.isDelayFlag()) {
                    titleView = TitleBarLayouts.createDelayMiddleTitle(getContext(), title);
                } else {
                    titleView = TitleBarLayouts.createMiddleTitle(getContext(), title);
                    if (titleView instanceof TextView) {
                        TextView tv = (TextView) titleView;
                        // Wrap-content width with single-line end ellipsis, so a long name is cut
                        // with "..." rather than overflowing the bar.
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
                        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        tv.setGravity(Gravity.CENTER);
                        tv.setLayoutParams(lp);
                        tv.setEllipsize(TextUtils.TruncateAt.END);//展示...
                        tv.setSingleLine(true);
                    }
                }
                titleStruct.setCenterView(titleView);
            }
            titleStruct.setRightView(v);
        }
        updateTitleText();
        return titleStruct;
    }

    private void updateTitleText() {
        if (titleView != null) {
            if (titleView instanceof TextView) {
                TextView tv = (TextView) titleView;
                tv.setText(marketNames[selectedIndex]);
            } else {
                // The delay title is a container; its text lives in the title_bar_middle child.
                View middle = titleView.findViewById(R.id.title_bar_middle);
                if (middle instanceof TextView) {
                    ((TextView) middle).setText(marketNames[selectedIndex]);
                }
            }
        }

    }

    @Override
    public void onComponentContainerForeground() {
        String typeKey = dragTable.getTypeKey();
        // For example, a typeKey of "3" selects index 2, the third name. A typeKey not in the list
        // keeps the previous index.
        if (!marketTypeCodes[selectedIndex].equals(typeKey)) {
            for (int i = 0; i < marketTypeCodes.length; i++) {
                if (marketTypeCodes[i].equals(typeKey)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        updateTitleText();
        // initExtrReqStr only stores the string; unlike changeTabel, it sends no request.
        dragTable.initExtrReqStr(getExtraReqText());
    }

    @Override
    public void onComponentContainerBackground() {
    }

    @Override
    public void onComponentContainerRemove() {
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }
    /**
     * 列表的统计标识
     *
     * @return 统计标识前缀
     */
    private String getCbasPrefix() {
        if (dragTable == null) return "";
        return "hangqing_" + dragTable.getCbsId();
    }

    private String getExtraReqText() {
        StringBuilder sb = new StringBuilder();
        // For example, a typeKey of "1" gives "classifyId=1", and a null typeKey gives
        // "classifyId=null".
        sb.append("classifyId=").append(dragTable.getTypeKey());
        return sb.toString();
    }

    @Override
    public String onComponentCreateCbasId(String paragraph) {
        if (dragTable == null) {
            return "";
        }
        // The paragraph argument is not used; the id depends only on the table.
        return "hangqing_" + dragTable.getCbsId();
    }

    public static final List<MarketItem> GU_ZHI_CONFIG = new ArrayList<>();

    static {
        // Static initialisers run in source order, so both arrays are already filled when this
        // loop runs.
        for (int i = 0; i < marketNames.length; i++) {
            MarketItem item = new MarketItem(marketTypeCodes[i], marketNames[i]);
            GU_ZHI_CONFIG.add(item);
        }
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }
}

/*
 * Wraps a news list in a pull-to-refresh view. createRefreshableView inflates a list layout chosen
 * by loadingStyle, and when that layout's root is a NewsBase it is linked back to this component,
 * so a pull calls its requestWhenPullToFresh. The component also colours itself from the theme and
 * formats the last request time for the refresh header. It reports a hidden title, a visible
 * bottom and a need for a no-data view.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.PullToRefreshExpandableListView;

import java.text.SimpleDateFormat;

import unnamed.ColorUtils;
import unnamed.ComponentContainer;
import unnamed.PageHeaderConfig;

public class NewsPullToRefreshComponent extends PullToRefreshExpandableListView implements ComponentContainer,
        PullToRefreshExpandableListView.OnRefreshListener{
    
    /**
     * Formats requestTime as month, day, hour and minute in the default time zone; requestTime
     * stays 0 until setRequestTimeBefore supplies a time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    
    /**
     * Message-type codes; the values 8 to 12 also serve as loadingStyle cases in
     * createRefreshableView.
     */
    public static final int BMSGTYPE_SELFCODE = 6;
    
    public static final int BMSGTYPE_TOUTIAO = 5;
    
    public static final int BMSGTYPE_JIEPAN = 7;
    
    public static final int BMSGTYPE_GUNDONG = 8;
    
    public static final int BMSGTYPE_TZJH = 9;
    public static final int BMSGTYPE_XINWEN = 10;
    public static final int BMSGTYPE_YANBAO = 11;
    public static final int BMSGTYPE_GONGGAO = 12;
    private long requestTime = 0;
    
    

    private NewsBase newsBase;
    
    public NewsPullToRefreshComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsPullToRefreshComponent(Context context) {
        super(context);
    }
    
    public NewsPullToRefreshComponent(Context context, int mode) {
        super(context, mode);
    }
    
    @Override
    public void onFinishInflate(){
        super.onFinishInflate();
        // The refresh listener is set here, after XML inflation, rather than in the constructors;
        // bottomCheckEnabled is turned off at the same point.
        setOnRefreshListener(this);
        bottomCheckEnabled=false;
    }

    @Override
    public ListView createRefreshableView(Context context, AttributeSet attrs) {
        final View view;
        // Styles 1 to 4 and 8 to 14 each map to one layout; any other value gives no view and a
        // null list.
        switch (loadingStyle) {
        case 1:
            view = inflate(getContext(), R.layout.page_jingjiyaowen, null);
            break;
        case 2:
            view = inflate(getContext(), R.layout.page_headline, null);
            break;
        case 3:
            view = inflate(getContext(), R.layout.page_comment, null);
            break;
        case 4:
            view = inflate(getContext(), R.layout.page_trade_skill, null);
            break;
        case BMSGTYPE_GUNDONG: // 滚动
            view = inflate(getContext(), R.layout.page_news_gundong, null);
            break;
        case BMSGTYPE_TZJH:
            view = inflate(getContext(), R.layout.page_news_tzjh, null);
            break;
        case BMSGTYPE_XINWEN:
            view = inflate(getContext(), R.layout.page_zxg_xw, null);
            break;
        case BMSGTYPE_YANBAO: // 研报
            view = inflate(getContext(), R.layout.page_zxg_yb, null);
            break;
        case BMSGTYPE_GONGGAO: // 公告
            view = inflate(getContext(), R.layout.page_zxg_gg, null);
            break;
        case 13:
            view = inflate(getContext(), R.layout.page_touzi_cankao, null);
            break;
        case 14: // 公共 接口
            view = inflate(getContext(), R.layout.page_news_api, null);
            break;
        default:
            view = null;
            break;
        }
        
        // A NewsBase root is linked before the ListView test, so it gets this component even when
        // the root is not a ListView, although null is then returned.
        if (view instanceof NewsBase) {
            newsBase = (NewsBase) view;
            newsBase.setPullToRefresh(this);
        }
        if (view instanceof ListView) {
            return (ListView) view;
        } else {
            return null;
        }
    }

    @Override
    public void updateThemeColors() {
        this.setBackgroundColor(ColorUtils.getColor(getContext(),
                R.color.theme_bg_f8f8f8_212125));
        if (listView != null) {
            listView.setCacheColorHint(getResources().getColor(com.beldavia.picture.R.color.transparent));
        }
        if (headerLayout != null) {
            headerLayout.setTextColor(ColorUtils.getColor(getContext(), R.color.theme_text_444444_888888));
        }
        if (footerLayout != null) {
            footerLayout.setTextColor(ColorUtils.getColor(getContext(), R.color.theme_text_444444_888888));
        }
        if (noDataView != null) {
            // The no-data text is used without a null check, so the no-data layout must hold a
            // no_data_text view.
            final TextView noDataText = (TextView) noDataView.findViewById(R.id.no_data_text);
            noDataText.setTextColor(ColorUtils.getColor(getContext(), R.color.theme_text_444444_888888));
        }
    }
    
    /**
     * The lifecycle callbacks below need no work for this component.
     */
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
    public boolean onMenuItemSelected(MenuItem item) {
        // Returning false leaves the menu item unconsumed.
        return false;
    }

    @Override
    public void onRefresh(int direction) {
        // The instanceof test also rules out null: with no linked NewsBase a pull does nothing,
        // and the direction is ignored in every case.
        if (newsBase instanceof NewsBase) {
            newsBase.requestWhenPullToFresh();
        }
    }

    public void setRequestTimeBefore(long requestTime) {
        this.requestTime = requestTime;
    }
    
    @Override
    public String getLastRequstTime() {
        return "更新于：" + dateFormat.format(requestTime);
    }
    
    @Override
    public PageHeaderConfig getTitleStruct() {
        final PageHeaderConfig config = new PageHeaderConfig();
        // The hosting container shows no title for this component.
        config.setShowTitle(false);
        return config;
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }
    

	@Override
	public boolean isNeedAddNodDataView() {
		return true;
	}
}

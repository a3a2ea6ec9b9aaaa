/*
 * Hosts the settings page, wrapping the SystemConfig list inflated under it. Its lifecycle
 * callbacks do nothing. Its header has only a right-side empty text view, and a long press on that
 * view runs StockAction(1, 10001) through the middleware. It handles no menu items and reports
 * false for bottom visibility.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.v14.SystemConfig;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ComponentContainer;
import unnamed.PageHeaderConfig;
import unnamed.StockAction;

/**
 * shezhi
 */
public class SystemSetting extends RelativeLayout implements ComponentContainer{
    /**
     * Looked up from the inflated children in onFinishInflate.
     */
    SystemConfig systemConfig;

    public SystemSetting(Context context) {
        super(context);
    }

    public SystemSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        systemConfig = (SystemConfig)findViewById(R.id.system_config_list);
    }

    /**
     * The foreground, background and remove callbacks are all empty.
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
    public PageHeaderConfig getTitleStruct() {
        // Only the right view of the header is set.
        PageHeaderConfig pageHeaderConfig = new PageHeaderConfig();

        pageHeaderConfig.setRightView(createTitleView(getContext(), ""));

        return pageHeaderConfig;
    }

    private View createTitleView(Context context, String text) {
        // The text is empty, so the view shows nothing. It is titlebar_height wide, fills the
        // height, and is offset by titlebar_left_width.
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setId(R.id.title_bar_middle);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.titlebar_height),
                LayoutParams.MATCH_PARENT);
        params.leftMargin=context.getResources().getDimensionPixelSize(R.dimen.titlebar_left_width);
        textView.setLayoutParams(params);
        textView.setClickable(true);
        textView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // Returning true consumes the long press.
                MiddlewareProxy.executorAction(new StockAction(1, 10001));
                return true;
            }
        });
        textView.setText(text);
        return textView;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item){
        // Returns false, so no menu item is handled here.
        return false;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

}

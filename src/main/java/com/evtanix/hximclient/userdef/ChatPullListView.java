/*
 * A chat-page variant of the pull-to-refresh expandable list whose refreshable child is inflated
 * from the chat list layout. It also stores a request time point that callers can set.
 */
package com.evtanix.hximclient.userdef;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.PullToRefreshExpandableListView;

import java.text.SimpleDateFormat;

public class ChatPullListView extends PullToRefreshExpandableListView {

    /**
     * Month-day and 24-hour hour:minute pattern. It holds no year or seconds.
     */
    private SimpleDateFormat mDateFormat1 = new SimpleDateFormat("MM-dd HH:mm");

    /** 请求的时间点 */
    private long mRequestTimeBefore = 0;

    public ChatPullListView(Context context) {
        super(context);
    }

    public ChatPullListView(Context context, int mode) {
        super(context, mode);
    }

    public ChatPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 获取到ListView
     * 
     * @return the inflated view if it is a {@link ListView}, otherwise null
     */
    @Override
    public ListView createRefreshableView(Context context, AttributeSet attrs) {
        // With a null root, the inflated layout's own root view is returned directly. The
        // instanceof check only casts when that root really is a ListView.
        View refreshableView = inflate(getContext(), R.layout.page_chat_listview, null);
        if (refreshableView instanceof ListView) {
            return (ListView) refreshableView;
        }
        return null;
    }

    /**
     * Replaces the stored time point with whatever the caller passes. No range check is applied.
     */
    public void setRequestTimeBefore(long requestTimeBefore) {
        this.mRequestTimeBefore = requestTimeBefore;
    }

    public void onRefresh(int hanlderWhat) {

    }

}

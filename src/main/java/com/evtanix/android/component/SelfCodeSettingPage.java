/*
 * Settings page that links a drag-sort list to the ScrollView around it: after inflation it
 * registers itself as the list's vertical scroll listener, and each scroll(x, y) callback scrolls
 * the ScrollView by that offset.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.mobeta.android.dslv.DragSortListView;
import com.evtanix.android.futures.R;

import unnamed.PageVerticalScrollListener;

public class SelfCodeSettingPage extends RelativeLayout implements PageVerticalScrollListener {

    private ScrollView scrollView;
    private DragSortListView listView;

    public SelfCodeSettingPage(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public SelfCodeSettingPage(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        listView = (DragSortListView) findViewById(com.evtanix.android.futures.R.id.dragsortlist);
        listView.setmPageVerticalScrollListener(this);
    }


    @Override
    public void scroll(int x, int y) {
        // The ScrollView is looked up in onFinishInflate; a callback that arrives before then, or
        // when the layout has no such view, is ignored.
        if (scrollView == null) {
            return;
        }
        scrollView.scrollBy(x, y);
    }
}

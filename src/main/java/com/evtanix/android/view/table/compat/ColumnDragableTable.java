/*
 * Stacks a TableListItem header above a ColumnDragableListView that fills the remaining height,
 * and registers the header with the list so horizontal drags move both together. The children are
 * created only in onFinishInflate, so for an instance built in code, getHeader and getListview
 * return null until a subclass or caller runs initViews.
 */
package com.evtanix.android.view.table.compat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beldavia.picture.R;
import com.common.library.ShapeLinearLayout;

/**
 * 路径: ViewRoot(ColumnDragableTable[表头+{@link ColumnDragableListView}])
 */
public class ColumnDragableTable extends ShapeLinearLayout {
    protected ColumnDragableListView listView;
    private TableListItem header;

    public ColumnDragableTable(Context context) {
        super(context);
    }

    public ColumnDragableTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnDragableTable(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void initViews() {
        setOrientation(VERTICAL);
        header = new TableListItem(getContext());
        listView = new ColumnDragableListView(getContext());
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setVerticalScrollBarEnabled(false);
        // A transparent selector and cache colour hint keep pressed rows and scrolling from
        // painting a background.
        listView.setSelector(getResources().getDrawable(R.color.transparent));
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        if (header != null) {
            listView.setListHeader(header);
        }
        // The header wraps its content height, and the list takes the rest.
        addView(header, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public TableListItem getHeader() {
        return header;
    }

    public ColumnDragableListView getListview() {
        return listView;
    }
}

package com.evtanix.android.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import unnamed.ItemClickListener;
import unnamed.ListContentCallback;

/**
 * A list whose rows come from a ListContentCallback; rows may be SlideViews that open sideways.
 * A row tap goes to the ItemClickListener with the row's position.
 */
public class HXSlideListView extends ListView {

    private ListContentCallback content;

    private final BaseAdapter rows = new BaseAdapter() {
        @Override
        public int getCount() {
            return content == null ? 0 : content.getCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // rows of different kinds share the list, so each row builds its own view
            return content.getView(position, null);
        }
    };

    public HXSlideListView(Context context) {
        super(context);
    }

    public HXSlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListContentCallback content) {
        this.content = content;
        super.setAdapter(rows);
    }

    public void notifyAllDataChanged() {
        rows.notifyDataSetChanged();
    }

    public void setOnHXSlideOnItemClickListener(final ItemClickListener listener) {
        setOnItemClickListener(listener == null ? null
                : (parent, view, position, id) -> listener.onItemClick(position));
    }
}

/*
 * A ListView with a built-in adapter over a Vector of named items. The row at currentSelected is
 * coloured with the highlight theme colour, and the other rows with the normal colour. A row tap
 * first moves the selection, then passes the position to every registered listener.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The option list of CurveButtonLayout: one row a name, the selected row in the highlight colour;
 * a row tap selects it and hands its position to the listeners.
 */
public class OrderList extends ListView {

    private final Vector<OrderItem> items = new Vector<OrderItem>();
    private final List<OnItemClickListener> listeners = new ArrayList<OnItemClickListener>();
    /**
     * -1 means no row is highlighted.
     */
    private int currentSelected = -1;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled TextView. Otherwise it builds a plain TextView in code instead of
            // inflating a layout.
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            row.setText(items.get(position).getName());
            // Colours are resolved through ThemeManager on every bind. With currentSelected at 2,
            // only row 2 gets the highlight colour.
            int color = position == currentSelected ? R.color.land_curve_hightlight_text_color : R.color.land_curve_normal_text_color;
            row.setTextColor(ThemeManager.getColor(getContext(), color));
            return row;
        }
    };

    public OrderList(Context context) {
        super(context);
        init();
    }

    public OrderList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight moves before the listeners are told, so they already see the new
                // selection.
                setCurrentSelected(position);
                // Iterating over a copy lets a listener add or clear listeners during the call
                // without breaking the loop.
                for (OnItemClickListener listener : new ArrayList<OnItemClickListener>(listeners)) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    /**
     * Copies data's items, so later changes to that Vector are not seen. data must not be null,
     * and the selection index is not reset.
     */
    public void setData(Vector<OrderItem> data) {
        items.clear();
        items.addAll(data);
        adapter.notifyDataSetChanged();
    }

    public void setCurrentSelected(int position) {
        currentSelected = position;
        adapter.notifyDataSetChanged();
    }

    public void addClickListener(OnItemClickListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes every listener, not a single one.
     */
    public void removeListener() {
        listeners.clear();
    }

    public static class OrderItem {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}

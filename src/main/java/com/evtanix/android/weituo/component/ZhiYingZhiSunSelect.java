/*
 * Shows a list of held positions that arrives as a runtime parameter, and turns a tap on a row
 * into a middleware action. After inflation, `initViews` wires the list view to a
 * `PositionAdapter`. `parseRuntimeParam` then swaps in the caller's `ChiCangItem` list and
 * refreshes it. Tapping a row logs a behavior event and copies that row's name, code, market,
 * direction and amount into a `ZyzsEntry`. That entry is sent through `MiddlewareProxy` inside a
 * `StockAction`.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;

import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.ChiCangItem;
import unnamed.ComponentLifecycle;
import unnamed.ActionParam;
import unnamed.BehaviorTracker;
import unnamed.ActionArgs;
import unnamed.ZyzsEntry;

public class ZhiYingZhiSunSelect extends RelativeLayout implements ComponentLifecycle {
    /**
     * Null until `onFinishInflate` runs `initViews`, so `parseRuntimeParam` must only be called
     * after inflation.
     */
    private PositionAdapter adapter;
    private ListView listView;

    public ZhiYingZhiSunSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZhiYingZhiSunSelect(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation finishes, so the list lookup happens here and not
        // in the constructors.
        initViews();
        applyTheme();
    }

    private void initViews() {
        // The inflated layout must contain a `ListView` with this id, or the next line fails.
        this.listView = (ListView) findViewById(R.id.chicangListView);
        this.listView.setDivider(null);
        this.adapter = new PositionAdapter();
        this.listView.setAdapter(this.adapter);
    }

    private void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(R.color.color_f5f5f5_212125));
    }

    @Override
    public void parseRuntimeParam(ActionArgs data) {
        if (data != null) {
            // Null data, or a value that is not an `ArrayList`, leaves the current rows unchanged.
            // The cast is unchecked, so a list holding other types fails later, in `getView`.
            if (data.getValue() instanceof ArrayList) {
                ArrayList<ChiCangItem> positions = (ArrayList) data.getValue();
                // The adapter keeps the caller's list itself, so later changes to that list appear
                // at the next refresh.
                this.adapter.setItems(positions);
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    private void reportAddClick() {
        BehaviorTracker.logPageToggle("tianjia", true);
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onRemove() {
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onPageFinishInflate() {
    }

    /**
     * Returns 0 for any input.
     */
    public int OnNotifyProcess(String str) {
        return 0;
    }

    @Override
    public void unlock() {
    }

    @Override
    public void lock() {
    }

    /**
     * Adapts the stored `ChiCangItem` list to rows. The list stays null until `setItems`, and a
     * null list counts as empty.
     */
    class PositionAdapter extends BaseAdapter {
        private ArrayList<ChiCangItem> items;

        private PositionAdapter() {
        }

        @Override
        public int getCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public ChiCangItem getItemAt(int position) {
            // No bounds check; this relies on the `ListView` asking only for positions below
            // `getCount()`.
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids change whenever the list is replaced.
            return position;
        }

        private void setItems(ArrayList<ChiCangItem> items) {
            this.items = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflated only when there is no recycled view; a reused row is fully rebound by
                // the lines below.
                view = LayoutInflater.from(ZhiYingZhiSunSelect.this.getContext()).inflate(R.layout.zhiyingzhisun_chicang_item, null);
            }
            ((TextView) view.findViewById(R.id.name)).setText(getItemAt(position).getName());
            ((TextView) view.findViewById(R.id.name)).setTextColor(ThemeManager.getColor(ZhiYingZhiSunSelect.this.getContext(), R.color.textcolor_dark_333333_dddddd));
            ((TextView) view.findViewById(R.id.duokong)).setText(getItemAt(position).getDuoKong() + "单");
            ((TextView) view.findViewById(R.id.duokong)).setTextColor(getItemAt(position).getDuoKongColor());
            // Each bind replaces the listener. The item is read at click time through the captured
            // position, so it reflects the list current at that moment.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZhiYingZhiSunSelect.this.reportAddClick();
                    ChiCangItem item = PositionAdapter.this.getItemAt(position);
                    ActionRequest request = new StockAction(1, 4301);
                    ZyzsEntry zy = new ZyzsEntry();
                    zy.setName(item.getName());
                    zy.setCode(item.getCode());
                    zy.setMarket(item.getMarket());
                    zy.setDuoKong(item.getDuoKong());
                    zy.setAmount(item.getAmount());
                    // The filled `ZyzsEntry` rides on the request as its parameter, tagged 18.
                    request.setParam(new ActionParam(18, zy));
                    MiddlewareProxy.executorAction(request);
                }
            });
            view.findViewById(R.id.divider).setBackgroundColor(ThemeManager.getColor(R.color.color_dddddd_3d3d42));
            return view;
        }
    }
}

/*
 * Turns a list of AppBean entries into grid cells, each showing one entry's icon and name. getView
 * fills a cell from the entry at its position, stores the entry on the cell and attaches the
 * single shared listener. A click handler can then tell which entry was pressed from the view it
 * receives.
 */
package com.evtanix.hximclient.userdef;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.hximclient.common.data.AppBean;

import java.util.List;

/**
 * The entries of the chat's function panel. Each entry's view carries its AppBean under tag key
 * TAG_APP_BEAN, where the click listener set with setOnClickListener finds it.
 */
public class ChattingAppsAdapter extends BaseAdapter {

    /**
     * The key passed to View.setTag(int, Object); a listener reads the entry back with
     * getTag(TAG_APP_BEAN).
     */
    static final int TAG_APP_BEAN = 268435456;

    private final Context context;
    private final List<AppBean> data;
    private View.OnClickListener onClickListener;

    public ChattingAppsAdapter(Context context, List<AppBean> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * notifyDataSetChanged makes the grid call getView again for the cells it shows, so they pick
     * up the new listener instead of keeping the old one until they are recycled.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells and never asks getItem or
        // getView for a position.
        return data == null ? 0 : data.size();
    }

    @Override
    public AppBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is taken to be an item_chat_app view, so iv_icon and tv_name are looked
        // up again on every call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_chat_app, parent, false);
        AppBean bean = data.get(position);
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(bean.getIcon());
        ((TextView) view.findViewById(R.id.tv_name)).setText(bean.getFuncName());
        view.setTag(TAG_APP_BEAN, bean);
        // This is set on every call, even when the listener is null, so a recycled cell never
        // keeps a listener left over from before the last setOnClickListener.
        view.setOnClickListener(onClickListener);
        return view;
    }
}

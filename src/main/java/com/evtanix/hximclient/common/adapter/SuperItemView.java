package com.evtanix.hximclient.common.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a SuperListAdapter: the data it shows and the view it makes for it. Rows of the same
 * class share a view type, so a recycled view of that type can be reused.
 */
public abstract class SuperItemView<T> {

    private T data;

    public SuperItemView(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getViewType() {
        return getClass().getName();
    }

    public abstract View getView(View convertView, ViewGroup parent);
}

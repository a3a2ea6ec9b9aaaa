/*
 * Keeps the rows in one ordered list and hands each one the recycled view, so every row decides
 * whether convertView fits and fills it itself. The adapter only counts, indexes and forwards;
 * nothing here calls notifyDataSetChanged.
 */
package com.evtanix.hximclient.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over SuperItemView rows; each row makes its own view. Callers change the rows
 * and then call notifyDataSetChanged.
 */
public class SuperListAdapter extends BaseAdapter {

    /**
     * Ordered as shown. remove(item) drops only the first row equal to item, and a missing item is
     * ignored.
     */
    private final List<SuperItemView<?>> items = new ArrayList<>();

    public void add(SuperItemView<?> item) {
        items.add(item);
    }

    public void add(int index, SuperItemView<?> item) {
        items.add(index, item);
    }

    public void addAll(Collection<? extends SuperItemView<?>> list) {
        items.addAll(list);
    }

    public void addAll(int index, Collection<? extends SuperItemView<?>> list) {
        items.addAll(index, list);
    }

    public void remove(SuperItemView<?> item) {
        items.remove(item);
    }

    public void removeAll() {
        items.clear();
    }

    /**
     * Returns the live list rather than a copy, so changes made through it change the adapter's
     * rows directly.
     */
    public List<SuperItemView<?>> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SuperItemView<?> getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is the position, so a row's id shifts when rows are inserted or removed before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(convertView, parent);
    }
}

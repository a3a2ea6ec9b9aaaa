/*
 * Backs a ViewPager with a growing list of views built in advance. addPage appends a view and
 * notifies the pager. instantiateItem attaches the stored view to the container and destroyItem
 * detaches it. Each view serves as both the page and its key object, which is why isViewFromObject
 * compares by identity.
 */
package com.evtanix.android.component.moniqihuo.bill;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 账单适配器
 */
public class BillPageAdapter extends PagerAdapter {
    
    private List<View> views = new ArrayList<View>();
    
    /**
     * 增加页面
     */
    public void addPage(View view) {
        // Without this notification the pager would keep its old count and not show the new page.
        views.add(view);
        notifyDataSetChanged();
    }
    
    /**
     * 获取视图
     */
    public View getPage(int index) {
        // Callers must pass a non-negative index; an index at or past the end returns null.
        if (views != null && index < views.size()) {
            return views.get(index);
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (views == null || position >= views.size()) {
            return null;
        }
        View view = views.get(position);
        // A null entry is not attached, but it is still returned as the item.
        if (view != null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

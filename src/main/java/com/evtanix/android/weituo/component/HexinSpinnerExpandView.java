/*
 * Drop-down list for a spinner: a themed ListView whose rows come from an AccountListAdapter built
 * by one of the setAdapter overloads. Each overload replaces the adapter, makes this view the
 * list's item-click handler and stores the caller's OnSpinnerItemClickListener. Item clicks are
 * forwarded to that listener together with the adapter's mode. Two overloads also give an
 * ExpandListener to the adapter, and one of them adds a delete listener.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.AccountListAdapter;

/**
 * spinner下拉列表组件
 */
public class HexinSpinnerExpandView extends LinearLayout implements AdapterView.OnItemClickListener {
    
    private ListView listView;//下拉框列表
    
    private AccountListAdapter adapter;
    
    private OnSpinnerItemClickListener itemClickListener;
    
    public HexinSpinnerExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public HexinSpinnerExpandView(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list is looked up and styled only here, so setAdapter must not be called before
        // inflation finishes.
        listView = (ListView) findViewById(R.id.yyb_listview);
        listView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.jiaoyi_login_pulldown_listview_bg));
        listView.setDivider(new ColorDrawable(
                ThemeManager.getColor(getContext(), R.color.list_divide_color)));
        listView.setDividerHeight(1);
        listView.setSelector(ThemeManager.getDrawableRes(getContext(), R.drawable.bg_common_list_item));
    }
    
    /**
     * selectmode is handed to the adapter, and clicks report adapter.getMode() back to the
     * listener.
     */
    public void setAdapter(Context mContext, String[] text, int selectmode,
            OnSpinnerItemClickListener l) {
        adapter = new AccountListAdapter(mContext, text, selectmode);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        this.itemClickListener = l;
    }
    
    /**
     * 可以更改文本对齐方式
     */
    public void setAdapter(Context mContext, String[] text, int selectmode,
            OnSpinnerItemClickListener l, int gravity) {
        // Same as the plain overload, except that the adapter also receives the text gravity.
        adapter = new AccountListAdapter(mContext, text, selectmode, gravity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        this.itemClickListener = l;
    }
    
    public void setAdapter(Context mContext, String[] textlist, int selectmode,
            OnSpinnerItemClickListener l, ExpandListener el, OnStringSelectedListener deleteListener) {
        // The OnStringSelectedListener is installed on the adapter as its delete listener; nothing
        // in this class calls it.
        adapter = new AccountListAdapter(mContext, textlist, selectmode);
        adapter.setListener(el);
        adapter.setDeleteListener(deleteListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        this.itemClickListener = l;
    }
    public void setAdapter(Context mContext, String[] textlist, int selectmode,
                OnSpinnerItemClickListener l, ExpandListener el) {
        adapter = new AccountListAdapter(mContext, textlist, selectmode);
        adapter.setListener(el);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        this.itemClickListener = l;
    }
    
    /**
     * After this call onItemClick finds the references null and forwards nothing until setAdapter
     * is called again.
     */
    public void clearData() {
        if (adapter != null) {
            adapter = null;
        }
        if (this.itemClickListener != null) {
            this.itemClickListener = null;
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both references are required, so clicks before any setAdapter call or after clearData
        // are dropped.
        if (this.itemClickListener != null && adapter != null) {
            this.itemClickListener.onSpinnerItemClick(parent, view, position, id,
                    adapter.getMode());
        }
    }
    
    public interface OnSpinnerItemClickListener {
        public void onSpinnerItemClick(AdapterView<?> parent, View view, int position, long id,
                int mode);
    }
    
    public interface OnStringSelectedListener {
        /**
         * 
         * @param text 选中项的文本内容
         */
        public void onStringSelected(String text);
    }

    /**
     * 列表状态变化时的回调接口
     */
    public interface ExpandListener {

        public void onIndexChanged(int position);

        /**
         * 列表dismiss时回调
         */
        public void onDismiss();
    }
}

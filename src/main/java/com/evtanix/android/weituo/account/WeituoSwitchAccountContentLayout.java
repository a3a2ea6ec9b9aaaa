/*
 * Holds the account-switch list and an optional footer of fixed height in one container, and caps
 * the list's height when the whole content grows too tall for the screen. init has to run first,
 * since it creates the list that setOnItemClickListener and onMeasure use.
 */
package com.evtanix.android.weituo.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.beldavia.picture.R;

import java.util.List;

import unnamed.AccountSwitchDialog;

public class WeituoSwitchAccountContentLayout extends LinearLayout {

    /**
     * 显示的数据
     */
    public WeituoSwitchAccountItemList mWeituoSwitchAccountItemList;

    private String title;

    /**
     * Footer added by addFooterView when init is asked for one; it stays null otherwise.
     */
    public View mFooterView = null;

    /**
     * When true, onMeasure may shrink the list.
     */
    protected boolean limitHeightEnabled = true;

    public WeituoSwitchAccountContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeituoSwitchAccountContentLayout(Context context) {
        super(context);
    }

    /**
     * Builds a new list and appends it, so calling init again adds a second list instead of
     * replacing the first. The optional footer goes below it with a fixed height of dimen_50dp.
     */
    public void init(AccountSwitchDialog.AccountItem currentAccount, List<AccountSwitchDialog.AccountItem> list, boolean guided, boolean addFooterView) {
        // 初始化ListView item
        mWeituoSwitchAccountItemList = new WeituoSwitchAccountItemList(getContext());
        mWeituoSwitchAccountItemList.init(currentAccount, list, guided);
        mWeituoSwitchAccountItemList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWeituoSwitchAccountItemList.setDividerHeight(0);
        mWeituoSwitchAccountItemList.setCacheColorHint(this.getResources().getColor(
                R.color.transparent));
        mWeituoSwitchAccountItemList.setId(com.evtanix.android.futures.R.id.dialog_listview);
        addView(mWeituoSwitchAccountItemList);
        // 添加底部布局
        if (addFooterView) {
            addFooterView();
        }
    }

    /**
     * 添加底部容器布局
     */
    private void addFooterView() {
        mFooterView = LayoutInflater.from(getContext()).inflate(com.evtanix.android.futures.R.layout.weituo_yyb_switch_account_bottom,
                null);
        mFooterView.setId(com.evtanix.android.futures.R.id.add_account);
        mFooterView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources()
                .getDimensionPixelSize(com.evtanix.android.futures.R.dimen.dimen_50dp)));
        addView(mFooterView);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onLongClickListener) {
        mWeituoSwitchAccountItemList.setOnItemClickListener(onLongClickListener);
    }


    /**
     * After normal measuring, content that reaches 80% of the screen height limits the list to 70%
     * of the screen minus 50dp. On a 2000 px screen the check triggers at 1600 px, and with 50dp
     * at 150 px the list gets 1400 − 150 = 1250 px. The cast works because addView converts the
     * list's plain params into LinearLayout params, and setLayoutParams requests a new layout that
     * uses the smaller height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        if(limitHeightEnabled) {
            if (getMeasuredHeight() >= (screenHeight * 0.8)) {
                int buttomHeight = getResources().getDimensionPixelSize(
                        com.evtanix.android.futures.R.dimen.dimen_50dp);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mWeituoSwitchAccountItemList.getLayoutParams();
                params.height = (int) (screenHeight * 0.7 - buttomHeight);
                mWeituoSwitchAccountItemList.setLayoutParams(params);
            }
        }
    }
}

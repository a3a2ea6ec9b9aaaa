package com.evtanix.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.swipe.SlideView;
import com.evtanix.android.weituo.account.WeituoYYBInfo;

import unnamed.ResourceCodecUtil;
import unnamed.WeituoAccount;

/**
 * Row view for a swipeable account list. Once inflated it looks up its child views, and initData
 * fills in the broker logo, display name and masked account number from a WeituoAccount.
 * getDeleteView and getItemView hand out the delete button and the front content area to the code
 * that handles the row.
 */
public class AccountSlideItemView extends SlideView {

    public static final String DEFAULTVALUE = "--";
    /**
     * 券商logo
     */
    private ImageView logoView;
    /**
     * 券商名称
     */
    private TextView brokerNameView;
    /**
     * 账号
     */
    private TextView accountView;
    /**
     * 账号值
     */
    private TextView accountValueView;
    /**
     * 分割线
     */
    private View topLineView;
    /**
     * 删除按钮
     */
    private TextView deleteView;

    /**
     * 主要展示内容区域
     */
    private RelativeLayout frontView;

    public AccountSlideItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountSlideItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        logoView = (ImageView) findViewById(R.id.qs_img);
        brokerNameView = (TextView) findViewById(R.id.txt_qsname);
        accountView = (TextView) findViewById(R.id.txt_account);
        accountValueView = (TextView) findViewById(R.id.txt_account_value);
        topLineView = findViewById(R.id.item_top_line);
        deleteView = (TextView) findViewById(R.id.txt_delete);
        frontView = (RelativeLayout) findViewById(R.id.frontview);
    }

    public void initData(WeituoAccount account) {
        // A null account changes nothing, so the row keeps whatever it showed before.
        if (account != null) {
            WeituoYYBInfo weituoYYBInfo = account.getAccountInfo();

            // The logo comes from the entry's type string, with a default drawable when no match
            // exists; the account's company info must be non-null.
            int drawableOrDefaultId = ResourceCodecUtil.getDrawableIdOrDefault(weituoYYBInfo.getType());

            logoView.setBackgroundResource(drawableOrDefaultId);
            logoView.setVisibility(View.VISIBLE);

            brokerNameView.setText(weituoYYBInfo.getDisplayName());

            // 隐藏资金号
            accountValueView.setText(WeituoAccount.maskAccountNo(account.getAccountNo()));
        }
    }

    /**
     * 获取删除视图
     */
    public View getDeleteView() {
        return deleteView;
    }

    /**
     * 获取item栏视图
     */
    public View getItemView() {
        return frontView;
    }

    public void initTheme() {
    }
}

/*
 * Share panel whose rows each report a numeric share type to a ShareClickListener when tapped.
 * After inflation it wires the five rows to onClick and hides each row whose app id string is
 * empty. When the icons do not fit the window width, it also recomputes the gap drawn between
 * icons in the DividerLinearLayout.
 */
package com.evtanix.android.component.share;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.common.library.divider.DividerLinearLayout;
import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

import unnamed.ShareClickListener;

public class ShareDialogView extends LinearLayout implements View.OnClickListener {


    private ShareClickListener listener;

    public ShareDialogView(Context context) {
        super(context);
    }

    public ShareDialogView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Maps the tapped row to a share type code; weixin_friends_rl and any unlisted id both
        // give 2. With no listener set, the click is ignored.
        int mShareType = 2;
        if (id == R.id.weixin_friends_rl) {
            mShareType = 2;
        } else if (id == R.id.weixin_friend_rl) {
            mShareType = 1;
        } else if (id == R.id.sina_weibo_rl) {
            mShareType = 3;
        } else if (id == R.id.qq_rl) {
            mShareType = 4;
        } else if (id == R.id.copy_link_rl) {
            mShareType = 6;
        }
        if (listener != null) {
            listener.onShareClick(mShareType);
        }
    }


    /**
     * Stores the listener that onClick reports to; passing null turns reporting off.
     */
    public void setWeiXinShowPopWindow(ShareClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.sina_weibo_rl).setOnClickListener(this);
        findViewById(R.id.weixin_friend_rl).setOnClickListener(this);
        findViewById(R.id.weixin_friends_rl).setOnClickListener(this);
        findViewById(R.id.qq_rl).setOnClickListener(this);
        findViewById(R.id.copy_link_rl).setOnClickListener(this);

        // 隐藏不可用的分享
        findViewById(R.id.sina_weibo_rl)
                .setVisibility(
                        TextUtils.isEmpty("") ? View.GONE
                                : View.VISIBLE);
        findViewById(R.id.qq_rl).setVisibility(TextUtils.isEmpty("") ? View.GONE
                : View.VISIBLE);
        findViewById(R.id.weixin_friend_rl).setVisibility(
                TextUtils.isEmpty("YOUR_WEIXIN_APP_ID") ? View.GONE : View.VISIBLE);
        findViewById(R.id.weixin_friends_rl).setVisibility(
                TextUtils.isEmpty("YOUR_WEIXIN_APP_ID") ? View.GONE : View.VISIBLE);

        // 动态调整分享图标的间距，以适应不同的手机尺寸
        DividerLinearLayout shareDll = (DividerLinearLayout) findViewById(R.id.share_ll);
        // Worked example: window 1080 px, padding 30 px on each side, 5 children of 120 px:
        // screenWidth is 1050 and the gap is (1050 − 30 − 600) / 4 = 105. Hidden rows still count
        // in getChildCount.
        int screenWidth = HexinUtils.getWindowWidth() - shareDll.getPaddingLeft();
        int childWidth = getResources().getDimensionPixelOffset(R.dimen.dimen_40dp);
        int childCount = shareDll.getChildCount();
        int divWidth = (screenWidth - shareDll.getPaddingRight() - childWidth * childCount) / (childCount - 1);

        // 图标内容超出时
        if (divWidth <= shareDll.getDividerHeight()) {
            // Runs only when the first gap is not larger than the current divider size, and only
            // this branch changes the divider. With the numbers above, (1050 − 480 − 60) / 4 =
            // 127; if that were below the left padding, the three-gap formula would give (1050 −
            // 360 − 60) / 3 = 210.
            int allDiv = shareDll.getChildCount() - 1;
            divWidth = (screenWidth - allDiv * childWidth - childWidth / 2) / allDiv;

            if (divWidth < shareDll.getPaddingLeft()) {
                int mNum = shareDll.getChildCount() - 2;
                divWidth = (screenWidth - mNum * childWidth - childWidth / 2) / mNum;
            }
            shareDll.setDividerHeight(divWidth);
        }
    }
}

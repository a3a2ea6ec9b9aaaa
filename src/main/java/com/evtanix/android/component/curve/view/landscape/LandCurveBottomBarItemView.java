/*
 * Provides one item of a landscape bottom bar, a RelativeLayout filled from the
 * land_bottombar_item layout with a name TextView and an UpDownStateImageView logo. The
 * constructors inflate the layout, and the setters forward the name, the open state, the logo
 * visibility and the selection to those child views.
 */
package com.evtanix.android.component.curve.view.landscape;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.library.UpDownStateImageView;
import com.evtanix.android.futures.R;

public class LandCurveBottomBarItemView extends RelativeLayout {

    private TextView tvName;
    private UpDownStateImageView ivLogo;

    public LandCurveBottomBarItemView(Context context) {
        super(context);
        initViews();
    }

    public LandCurveBottomBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LandCurveBottomBarItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Inflating with this as root adds the layout's views to the item; the child lookups depend on
     * that having happened.
     */
    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.land_bottombar_item, this);
        ivLogo = findViewById(R.id.iv_logo);
        tvName = findViewById(R.id.tv_name);
    }

    public void setSubItemOpenStatus(boolean isOpen) {
        // An open sub-item sets the logo to its down state.
        ivLogo.setDown(isOpen);
    }

    public void setItemName(String name) {
        tvName.setText(name);
    }

    public void setIvLogoVisiable(int visablity) {
        ivLogo.setVisibility(visablity);
    }

    public void setItemSelectStatus(boolean isSelect) {
        // Selection is applied both to the view with id item, looked up on each call, and to the
        // logo.
        findViewById(R.id.item).setSelected(isSelect);
        ivLogo.setSelected(isSelect);

    }
}

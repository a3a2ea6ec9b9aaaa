package com.evtanix.android.component.v14;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

/**
 * Three mutually exclusive rows. currentPosition 0, 1 and 2 stand for the 15, 30 and all rows, and
 * at most one image shows the select drawable.
 */
public class SystemSettingLoginLength extends LinearLayout implements View.OnClickListener {

    RelativeLayout rlAfter15;
    RelativeLayout rlAfter30;
    RelativeLayout rlAfterAll;

    ImageView ivAfter15;
    ImageView ivAfter30;
    ImageView ivAfterAll;

    TextView tvAfter15;
    TextView tvAfter30;
    TextView tvAfterAll;

    /**
     * Holds 0, 1 or 2. Only changeImageState writes it, and it stays 0 until that is called.
     */
    private int currentPosition = 0;

    public SystemSettingLoginLength(Context context) {
        super(context);
    }

    public SystemSettingLoginLength(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        rlAfter15 = (RelativeLayout) findViewById(R.id.after_15);
        rlAfter30 = (RelativeLayout) findViewById(R.id.after_30);
        rlAfterAll = (RelativeLayout) findViewById(R.id.after_all);

        ivAfter15 = (ImageView) findViewById(R.id.after_15_iv);
        ivAfter30 = (ImageView) findViewById(R.id.after_30_iv);
        ivAfterAll = (ImageView) findViewById(R.id.after_all_iv);

        tvAfter15 = (TextView) findViewById(R.id.after_15_tv);
        tvAfter30 = (TextView) findViewById(R.id.after_30_tv);
        tvAfterAll = (TextView) findViewById(R.id.after_all_tv);

        rlAfter15.setOnClickListener(this);
        rlAfter30.setOnClickListener(this);
        rlAfterAll.setOnClickListener(this);
        // Every row starts drawn as unselected, even though currentPosition is 0. No row is
        // highlighted until changeImageState runs.
        resetImageStates();
    }

    @Override
    public void onClick(View arg0) {
        // Tapping the row that is already selected does nothing, so nothing is redrawn.
        if (arg0 == rlAfter15) {
            if (currentPosition != 0) {
                changeImageState(0);
            }
        } else if (arg0 == rlAfter30) {
            if (currentPosition != 1) {
                changeImageState(1);
            }
        } else if (arg0 == rlAfterAll) {
            if (currentPosition != 2) {
                changeImageState(2);
            }
        }
    }

    /**
     * Any int is stored as given. A position outside 0 to 2 leaves every row drawn as unselected.
     */
    public void changeImageState(int position) {
        currentPosition = position;
        // All three rows are cleared first, so only the chosen row ends up with the select
        // drawable.
        resetImageStates();
        switch (position) {
            case 0:
                ivAfter15.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.font_setting_select));
                break;
            case 1:
                ivAfter30.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.font_setting_select));
                break;
            case 2:
                ivAfterAll.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.font_setting_select));
                break;
        }
    }

    /**
     * 设置字体图标状态
     */
    private void resetImageStates() {
        ivAfter15.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.font_setting_unselect));
        ivAfter30.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.font_setting_unselect));
        ivAfterAll.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.font_setting_unselect));
        tvAfter15.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
        tvAfter30.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
        tvAfterAll.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
    }

    /**
     * Returns the last position passed to changeImageState, or 0 if it was never called.
     */
    public int getCurrentPisiont() {
        return currentPosition;
    }
}

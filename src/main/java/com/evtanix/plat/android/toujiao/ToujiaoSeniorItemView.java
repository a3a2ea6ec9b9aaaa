/*
 * Builds a checkable row for the senior questionnaire page from a checkbox, an icon, a label and a
 * background image. When created from XML, it inflates its own layout, reads the icon, the label
 * and the initial checked state from the ToujiaoSeniorCheckbox attributes, and makes taps on the
 * icon, label or background toggle the checkbox. Owners read isChecked and hear changes through
 * the listener forwarded to the checkbox.
 */
package com.evtanix.plat.android.toujiao;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;

public class ToujiaoSeniorItemView extends RelativeLayout implements View.OnClickListener {

    private CheckBox checkBox;
    private ImageView itemImage;
    /**
     * Background image of the row; taps on it toggle the checkbox like taps on the icon and label.
     */
    private ImageView bgImage;
    private TextView itemText;

    public ToujiaoSeniorItemView(Context context) {
        // When built from code only, nothing is inflated and no child listeners are set; the
        // null-guarded accessors return defaults.
        super(context);
    }

    public ToujiaoSeniorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ToujiaoSeniorItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.toujiao_senior_item_checkbox, this, true);
        if (view != null) {
            checkBox = (CheckBox) view.findViewById(R.id.senior_item_checkbox);
            itemImage = (ImageView) view.findViewById(R.id.senior_item_image);
            // The icon, label and background all send their taps to onClick, so a tap anywhere on
            // these children flips the checkbox.
            itemImage.setOnClickListener(this);
            itemText = (TextView) view.findViewById(R.id.senior_item_tv);
            itemText.setOnClickListener(this);
            bgImage = (ImageView) view.findViewById(R.id.senior_bg);
            bgImage.setOnClickListener(this);
        }
        // Attributes are read by index: 0 is the icon resource (default -1), 1 is the initial
        // checked state (default false) and 2 is the label text.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ToujiaoSeniorCheckbox);
        int res = ta.getResourceId(0, -1);
        itemImage.setImageResource(res);
        String text = ta.getString(2);
        itemText.setText(text);
        boolean status = ta.getBoolean(1, false);
        ta.recycle();
        // Applied in the constructor, before an owner can attach a listener, so the initial state
        // triggers no callback.
        checkBox.setChecked(status);
        ta.recycle();
    }

    /**
     * 得到该view的checkbox
     */
    public CheckBox getCheckBoxview() {
        return checkBox;
    }

    /**
     * 设置checkbox状态
     */
    public void setCheckBoxStatus(boolean checkboxStatus) {
        if (null != checkBox) {
            checkBox.setChecked(checkboxStatus);
        }
    }

    /**
     * 得到该view的ImageView
     */
    public ImageView getItemImageview() {
        return itemImage;
    }

    /**
     * 设置ImageView的图片资源文件
     */
    public void setImageviewResource(int res) {
        if (null != itemImage) {
            itemImage.setImageResource(res);
        }
    }


    /**
     * 获取当前checkbox状态
     */
    public boolean isChecked() {
        if (null != checkBox) {
            return checkBox.isChecked();
        }
        return false;
    }

    /**
     * 得到该view的TextView
     */
    public TextView getItemTextview() {
        return itemText;
    }

    /**
     * 设置Textview的文字内容
     */
    public void setText(String content) {
        if (null != itemText) {
            itemText.setText(content);
        }
    }

    @Override
    public void onClick(View view) {
        if (null != checkBox) {
            // Inverts the current state, so two taps return the box to where it started; each flip
            // notifies the forwarded listener.
            boolean status = checkBox.isChecked();
            checkBox.setChecked(!status);
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // The callback's button argument is the inner checkbox, not this row.
        checkBox.setOnCheckedChangeListener(listener);
    }

}

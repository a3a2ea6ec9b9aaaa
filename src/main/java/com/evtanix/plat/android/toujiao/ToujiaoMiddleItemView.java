/*
 * Builds a checkable row for the middle questionnaire page from a checkbox, an icon and a label.
 * When created from XML, it inflates its own layout and reads the icon, the label and the initial
 * checked state from the ToujiaoMiddleCheckbox attributes. Owners read the state with isChecked
 * and hear changes through the checkbox listener that setOnCheckedChangeListener forwards.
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

public class ToujiaoMiddleItemView extends RelativeLayout implements View.OnClickListener {

    private CheckBox checkBox;
    private ImageView itemImage;
    private TextView itemText;

    public ToujiaoMiddleItemView(Context context) {
        // When built from code only, nothing is inflated and the fields stay null; the
        // null-guarded accessors then return defaults, such as false from isChecked.
        super(context);
    }

    public ToujiaoMiddleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ToujiaoMiddleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // With attachToRoot true, the children are added to this layout and the return value is
        // this layout, so the lookups below search the inflated children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.toujiao_middle_item_checkbox, this, true);
        if (view != null) {
            checkBox = (CheckBox) view.findViewById(R.id.middle_item_bg);
            itemImage = (ImageView) view.findViewById(R.id.middle_item_icon);
            itemText = (TextView) view.findViewById(R.id.middle_item_tv);
        }
        // Attributes are read by index: 0 is the icon resource (default -1), 1 is the initial
        // checked state (default false) and 2 is the label text.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ToujiaoMiddleCheckbox);
        int imgResourceId = ta.getResourceId(0, -1);
        itemImage.setImageResource(imgResourceId);
        String article = ta.getString(2);
        itemText.setText(article);
        boolean checkboxStatus = ta.getBoolean(1, false);
        ta.recycle();
        // Runs in the constructor, before any listener can be attached, so the initial state
        // notifies no one.
        checkBox.setChecked(checkboxStatus);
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
     * 获取当前checkbox状态
     */
    public boolean isChecked() {
        if (null != checkBox) {
            return checkBox.isChecked();
        }
        return false;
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
        // Flips the box, for example checked to unchecked; setChecked then notifies the listener
        // if one is set.
        if (null != checkBox) {
            boolean status = checkBox.isChecked();
            checkBox.setChecked(!status);
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // The inner checkbox receives the listener, so the callback's button argument is that
        // checkbox, not this row.
        checkBox.setOnCheckedChangeListener(listener);
    }
}

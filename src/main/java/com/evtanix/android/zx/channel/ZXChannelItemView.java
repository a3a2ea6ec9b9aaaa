/*
 * Draws one channel tab: a title TextView above a divider line, both inflated from a layout into
 * this RelativeLayout. The selected state colours the text and the divider with the theme's accent
 * colour and shows the divider. The unselected state uses the theme's text colour and hides the
 * divider. NaviBar sets the text, size, gravity and layout params through the small setters here,
 * and each setter is a no-op when its child view is missing.
 */
package com.evtanix.android.zx.channel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

public class ZXChannelItemView extends RelativeLayout {

    private TextView  titleView;
    private View dividerView;
    public ZXChannelItemView(Context context) {
        this(context, null);
    }
    public ZXChannelItemView(Context context, AttributeSet attrs) {
        this(context, attrs , 0);
    }
    
    public ZXChannelItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }
    
    /**
     * Style attributes are read by index. Text size defaults to dimen_15dp in pixels, and both the
     * text and divider colour default to new_color_444444.
     */
    private void initView(AttributeSet attrs){
        LayoutInflater.from(getContext()).inflate(R.layout.new_zixun_tab_item, this);
        titleView = (TextView) findViewById(R.id.channel_name);
        dividerView = findViewById(R.id.channel_divider);
        
        //初始化其他属性
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ZXChannelView);
        if (typedArray != null) {
            String tag = typedArray.getString(1);
            String text = typedArray.getString(2);
            float textSize = typedArray.getDimension(3,
                    getResources().getDimensionPixelSize(R.dimen.dimen_15dp));
            int color = typedArray.getColor(0,
                    getResources().getColor(R.color.new_color_444444));
            
            titleView.setText(text);
            titleView.setTag(tag);
            // The size is in pixels, matching the pixel value from getDimension.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            titleView.setTextColor(color);
            dividerView.setBackgroundColor(color);
            typedArray.recycle();
        }
    }
    
    //设置选中状态
    public void setChannelSelected(){
        if(titleView != null){
            titleView.setTextColor(ThemeManager.
                    getColor(R.color.theme_general_4765c4_4765c4));
        }
        if(dividerView != null){
            dividerView.setVisibility(View.VISIBLE);
            dividerView.setBackgroundColor(ThemeManager.
                    getColor(R.color.theme_general_4765c4_4765c4));
        }
    }
    
    //设置非选中状态
    public void setChannelUnSelect(){
        if(titleView != null){
            titleView.setTextColor(ThemeManager.getColor(R.color.theme_text_444444_888888));
        }
        if(dividerView != null){
            // INVISIBLE still reserves the divider's space, so tabs keep the same height when
            // selection moves.
            dividerView.setVisibility(View.INVISIBLE);
        }
    }
    
    public void setColor(int color){
        if(titleView != null){
            titleView.setTextColor(color);
        }
        if(dividerView != null){
            dividerView.setBackgroundColor(color);
        }
    }

    public void setText(String text){
        if(titleView != null){
            titleView.setText(text);
        }
    }
    
    /**
     * size is taken as pixels, not sp, which matches the pixel offsets NaviBar passes.
     */
    public void setTextSize(float size){
        if(titleView != null){
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
    
    @Override
    public void setGravity(int gravity) {
        if(titleView != null){
            titleView.setGravity(gravity);
        }
    }
    
    public void setLayoutParam(LinearLayout.LayoutParams param) {
        this.setLayoutParams(param);
    }
}

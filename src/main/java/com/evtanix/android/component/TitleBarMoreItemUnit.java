/*
 * One row of the drop-down list. At inflation it finds its child views and reads three theme
 * colors. initData then fills the title, subtitle, icon, red-dot marker and optional bottom
 * divider from an ImageItem. initData uses views found in onFinishInflate, so rows must come from
 * layout inflation.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;

import unnamed.ImageItem;

/**
 * @description: 点击标题条的“更多”所弹出的窗口Item
 */

public class TitleBarMoreItemUnit extends RelativeLayout{

    private TextView titleView;
    private TextView subTitleView;
    private ImageView image;
    private ImageView redPic;
    private View divider;

    private int dividerColor;
    private int subTextColor;
    private int  mainTextColor;

    public TitleBarMoreItemUnit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBarMoreItemUnit(Context context) {
        super(context);
    }

    /**
     * 控件加载完成，初始化视图
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.main_text);
        subTitleView=(TextView) findViewById(R.id.sub_text);
        image = (ImageView) findViewById(R.id.image_show);
        redPic = (ImageView) findViewById(R.id.redpic);
        divider= findViewById(R.id.divider03);
        // These theme colors are read once at inflation; initData uses them as defaults and for
        // the divider.
        dividerColor = ThemeManager.getColor(getContext(), R.color.more_divide_color);
        subTextColor = ThemeManager.getColor(getContext(),R.color.hangqing_table_stockcode_color);
        mainTextColor = ThemeManager.getColor(getContext(),R.color.text_dark_color);
    }

    /**
     * 填充view的视图
     * @param item 数据
     * @param flag 是否需要设置分隔线
     */
    public void initData(ImageItem item, boolean flag){
        // A null item leaves the row exactly as it was inflated.
        if(item==null){
            return;
        }
        titleView.setText(item.getName());
        setContentDescription(item.getName());
        //item.getWidth()用来保存主要文字的颜色，item.getHeight()用来保存辅助文字的颜色
        titleView.setTextColor(item.getWidth() == -1 ? mainTextColor : item.getWidth());
        subTitleView.setText(item.getPath());
        subTitleView.setTextColor(item.getHeight()==-1?subTextColor:item.getHeight());
        Bitmap bitmap=item.getBitmap();
        // A missing bitmap falls back to a bundled drawable decoded from the application's
        // resources. Only if that decode also returns null is the image left unchanged.
        if(bitmap==null){
            bitmap= BitmapFactory.decodeResource(HexinApplication.getHxApplication().getResources(), R.drawable.analysis);
        }
        if(bitmap!=null){
            Bitmap temp= ThemeManager.getTransformedBitmap(bitmap);
            image.setImageBitmap(temp);
        }
        // An unchecked item's dot is made INVISIBLE rather than GONE, so it keeps its layout
        // space.
        if(item.isChecked()){
            redPic.setBackgroundResource(R.drawable.analysis_redpoint);
            redPic.setVisibility(VISIBLE);
        }else{
            redPic.setVisibility(INVISIBLE);
        }
        // With flag false the divider is hidden completely and takes no space.
        if(!flag){
            divider.setVisibility(GONE);
        }else{
            divider.setVisibility(VISIBLE);
            divider.setBackgroundColor(dividerColor);
        }
    }
}

/*
 * Each item is a list entry that shows a title, a description and an image, all chosen from a
 * QueryFuncItem. The image fills the window width minus 20dp on each side, and its height is
 * scaled to keep its aspect ratio. Views are bound in onFinishInflate, so setViewModelData works
 * only on an inflated item.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.util.HexinUtils;

import unnamed.QueryFuncItem;

/**
 * 图片介绍条目
 */
public class IndexSettingImageIntroduceItem extends LinearLayout {
    private TextView titleView;
    private TextView contentView;
    private ImageView imageView;

    public IndexSettingImageIntroduceItem(Context context) {
        super(context);
    }

    public IndexSettingImageIntroduceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tech_image_introduce_title);
        contentView = (TextView) findViewById(R.id.tech_image_introduce_text_content);
        imageView = (ImageView) findViewById(R.id.tech_image_introduce_imgae);
    }

    /**
     * 设置数据
     */
    public void setViewModelData(QueryFuncItem queryFuncItem) {
        //标题
        titleView.setTextColor(ThemeManager.getColor(getContext(), R.color.color_333333));
        // getFuncId is used as a string resource id for the title, and getSortIndex likewise for
        // the content below.
        titleView.setText(getResources().getString(queryFuncItem.getFuncId()));
        //描述内容
        contentView.setTextColor(ThemeManager.getColor(getContext(), R.color.color_333333));
        contentView.setText(getResources().getString(queryFuncItem.getSortIndex()));
        //图片
        int imageviewWidth = HexinUtils.getWindowWidth() - (getResources().getDimensionPixelSize(R.dimen.dimen_20dp)*2);
        //测量出图片原始宽高度
        BitmapFactory.Options op = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decoding fills only outWidth and outHeight and allocates no
        // bitmap.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), ThemeManager.getDrawableRes(queryFuncItem.getShowType()), op);
        //等比缩放图片
        int imageViewHeight = (int) (op.outHeight * (imageviewWidth / (op.outWidth * 1.0f)));
        LinearLayout.LayoutParams param = (LayoutParams) imageView.getLayoutParams();
        param.height = imageViewHeight;
        param.width = imageviewWidth;
        imageView.setLayoutParams(param);
        // The same themed drawable is set in full, after its bounds were measured above.
        imageView.setImageResource(ThemeManager.getDrawableRes(queryFuncItem.getShowType()));
    }
}

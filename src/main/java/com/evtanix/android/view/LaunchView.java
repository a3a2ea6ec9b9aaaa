/*
 * Builds the launch screen view. After inflation it paints a white background, finds the logo
 * child and gives it the default launch drawable. When that drawable is layered, its second layer
 * is pushed down in proportion to the screen height, which getWindowHeight supplies and which
 * falls back to 0 outside an Activity. setBitmap stores a bitmap that recycleBitmap later recycles
 * along with the logo's background bitmap, so recycleBitmap belongs at the end of the view's use.
 */
package com.evtanix.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;

public class LaunchView extends RelativeLayout {

    private ImageView logoView = null;// 启动页中间的logo

    private boolean isShowAd = false;//启动页是否展示广告闪屏
    private Bitmap bitmap;
    public LaunchView(Context context) {
        super(context);
    }

    public LaunchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LaunchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs once the XML children exist, which is why the logo lookup happens here rather than in a
     * constructor; the inflated layout must contain an ImageView with the launch_default_logo id.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int color = getContext().getResources().getColor(R.color.color_white);
        setBackgroundColor(color);
        logoView = (ImageView) this.findViewById(R.id.launch_default_logo);
        Drawable drawable = getResources().getDrawable(R.drawable.default_launch_icon);
        Drawable changeDrawable = transformLaunchDrawable(drawable);
        logoView.setImageDrawable(changeDrawable);
    }

    //通过计算得到适应手机分辨率下显示的样式
    public Drawable transformLaunchDrawable(Drawable drawable) {
        if (drawable instanceof LayerDrawable) {//如果是多层背景，则根据屏幕高度控制第二层的上边距
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            layerDrawable.setLayerInset(0, 0, 0, 0, 0);
            // Layer 0 fills the drawable, while layer 1's top inset is 1080/1280 of the screen
            // height. The multiplication comes before the integer division, so a 1920-pixel screen
            // gives 1920 * 1080 / 1280 = 1620. Drawables that are not a LayerDrawable pass through
            // unchanged.
            layerDrawable.setLayerInset(1, 0, getWindowHeight() * 1080 / 1280, 0, 0);
        }
        return drawable;
    }

    //获取屏幕高度
    public int getWindowHeight() {
        // Reads the default display's metrics through the Activity's window manager; a
        // non-Activity context or a non-positive height yields 0, which leaves layer 1 with no top
        // inset.
        if (getContext() instanceof Activity) {
            DisplayMetrics metric = new DisplayMetrics();
            Activity activity = (Activity) getContext();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            int intValue = metric.heightPixels;
            if (intValue > 0) {
                return intValue;
            }

        }
        return 0;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
    }

    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    public void setIsShowAd(boolean isShow) {
        isShowAd = isShow;

    }
    public void recycleBitmap(){
        if (null != logoView){
            // This releases the logo's background, not the image set in onFinishInflate. The
            // background is detached before its bitmap is recycled, and logoView is cleared only
            // when a background was found.
            BitmapDrawable drawable = (BitmapDrawable) logoView.getBackground();
            logoView.setBackgroundResource(0);
            if(drawable != null){
                drawable.setCallback(null);
                if(drawable.getBitmap() != null){
                    drawable.getBitmap().recycle();
                }
                logoView = null;
            }
        }

        // The isRecycled check lets recycleBitmap run more than once without recycling the same
        // bitmap twice.
        if (null!=bitmap && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }
}

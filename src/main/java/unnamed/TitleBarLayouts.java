/*
 * Builds the small views placed in a title bar: search bars, icons, number badges, text titles and
 * a close button. The methods either inflate a layout resource or construct views in code, fill in
 * the given text or image and return the view without attaching it, so the caller adds it to its
 * own title bar container. Several pieces use fixed ids such as title_bar_img, title_bar_middle
 * and title_bar_right2, which lets callers find them again after adding.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.TitleBarTextView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

/**
 * 标题栏动态View填充
 */
public class TitleBarLayouts {
    /**
     * 搜索view
     */
    public static View inflateSearchBar(Context context) {
        // Inflated with a null parent, so layout_ attributes on the layout's root are dropped and
        // the container the caller adds it to supplies the layout params.
        LinearLayout autoStockView = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.view_title_search, null, false);
        return autoStockView;
    }

    /**
     * 左边图标
     */
    public static View createThemedImageView(Context context, int imgId) {
        // -1 means no icon; the caller gets null and must skip adding a view.
        if (imgId == -1) {
            return null;
        }
        ImageView leftImage = new ImageView(context);
        leftImage.setLayoutParams(new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(
                R.dimen.titlebar_left_width), context.getResources().getDimensionPixelSize(R.dimen.titlebar_left_height)));
        leftImage.setId(R.id.title_bar_img);
        // The themed bitmap is set only when the UI manager has an activity; otherwise an empty
        // image view of the usual icon size is returned.
        if (MiddlewareProxy.getUiManager() != null
                && MiddlewareProxy.getUiManager().getActivity() != null) {
            leftImage.setImageBitmap(ThemeManager.getBitmap(context,
                    0, imgId));
        }

        return leftImage;
    }

    /**
     * 创建单图标view
     */
    public static View inflateOneImage(Context context, int imgId) {

        // The layout must hold an ImageView with id imageView, else findViewById returns null and
        // setting the image throws.
        RelativeLayout imageRl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.titlebar_one_imageview, null);
        ImageView imageView = imageRl.findViewById(R.id.imageView);
        imageView.setImageResource(imgId);
        return imageRl;
    }

    /**
     * 创建web样式的单图标view
     */
    public static View inflateOneImageWeb(Context context, int imgId) {
        // Same as inflateOneImage but with the web variant of the layout, which must also hold an
        // ImageView with id imageView.
        RelativeLayout imageRl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.titlebar_one_imageview_web,null);
        ImageView imageView = imageRl.findViewById(R.id.imageView);
        imageView.setImageResource(imgId);
        return imageRl;
    }
    /**
     * 创建titlebar 带圆角背景的图片
     */
    public static View inflateRoundImage(Context context) {
        // Returned as inflated; the caller sets any image or listener on it.
        return LayoutInflater.from(context).inflate(R.layout.titlebar_only_round_image_view, null);
    }
    //创建带有数目的图片
    public static View inflateNumberImage(Context context, int imgId, String num) {
        RelativeLayout imageRl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.titlebar_with_number_imageview, null);
        ImageView imageView = imageRl.findViewById(R.id.imageview);
        imageView.setImageResource(imgId);
        TextView   numberTv = imageRl.findViewById(R.id.lunjin_message_number);

        // Both values are dimen_10dp negated, for example -30 px when 10dp is 30 px.
        int marginRight = -HexinApplication.getHxApplication().getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
        int marginBottom = -HexinApplication.getHxApplication().getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
        // The cast works because the badge's params come from its RelativeLayout parent in the
        // inflated layout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) numberTv.getLayoutParams();
        // setMargins takes left, top, right, bottom, so the two values are applied as the left and
        // bottom margins and the right margin stays 0.
        params.setMargins(marginRight,0,0,marginBottom);
        numberTv.setLayoutParams(params);
        // A null count hides the badge; any other string, including an empty one, is shown as
        // given.
        if(num == null){
            numberTv.setVisibility(View.GONE);
        }else{
            numberTv.setText(num);
        }
        return imageRl;
    }


    /**
     * 创建头部左边文字
     */
    public static TitleBarTextView createLeftTitle(Context context, String text, int splitLine, View.OnClickListener listener) {
        final TitleBarTextView leftTitle = (TitleBarTextView) LayoutInflater.from(context).inflate(R.layout.view_title_left, null, false);
        leftTitle.setText(text);
        // The same text is used as the accessibility description.
        leftTitle.setContentDescription(text);
        if(listener!=null){
            // The listener is attached to the inner titlebar_left_layout child, not to the
            // returned view.
            leftTitle.findViewById(R.id.titlebar_left_layout).setOnClickListener(listener);
        }
        leftTitle.setSplitLine(splitLine);
        return leftTitle;
    }

    /***
     * 头部文字
     */
    public static View createMiddleTitle(Context context, String text) {
        TextView middletext = (TextView) LayoutInflater.from(context).inflate(R.layout.titlebar_middle, null);
        // These are LinearLayout params, so they only take effect when the parent is a
        // LinearLayout: width wraps the text and height fills the bar.
        middletext.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        middletext.setId(R.id.title_bar_middle);
        middletext.setText(text);
        return middletext;
    }
    /***
     * 稍微延迟头部文字
     */
    public static View createDelayMiddleTitle(Context context, String text) {
        // The text goes into the inner view with id title_bar_middle, while the wrap-width,
        // full-height params are set on the wrapping layout.
        LinearLayout delayLayout=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.titlebar_middle_delay, null);
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        TextView textView=(TextView) delayLayout.findViewById(R.id.title_bar_middle);
        textView.setText(text);
        delayLayout.setLayoutParams(params);
        return delayLayout;
    }

    /**
     * 右边图片
     */
    public static View createRightImages(Context context, int imgId,
                                         int imgId2, View.OnClickListener listener) {
        LinearLayout imageLayout = new LinearLayout(context);
        imageLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // One params object is shared by both icons, so both get the same titlebar_left width and
        // height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(context.getResources()
                .getDimensionPixelSize(R.dimen.titlebar_left_width), context
                .getResources().getDimensionPixelSize(
                        R.dimen.titlebar_left_height));
        ImageView image1 = new ImageView(context);
        image1.setLayoutParams(params);
        image1.setId(R.id.title_bar_right1);
        // As in createThemedImageView, bitmaps load only when the UI manager has an activity.
        if (MiddlewareProxy.getUiManager() != null
                && MiddlewareProxy.getUiManager().getActivity() != null) {
            image1.setImageBitmap(ThemeManager.getBitmap(context,
                    0, imgId));
        }
        imageLayout.addView(image1);
        ImageView image2 = new ImageView(context);
        image2.setLayoutParams(params);
        image2.setId(R.id.title_bar_right2);
        if (MiddlewareProxy.getUiManager() != null
                && MiddlewareProxy.getUiManager().getActivity() != null) {
            image2.setImageBitmap(ThemeManager.getBitmap(context,
                    0, imgId2));
        }
        imageLayout.addView(image2);
        // Both icons share one listener, which can tell them apart by the ids title_bar_right1 and
        // title_bar_right2.
        if (listener != null) {
            image1.setOnClickListener(listener);
            image2.setOnClickListener(listener);
        }
        return imageLayout;
    }

    /***
     * 关闭按钮
     */
    public static View createCloseButton(Context context, View.OnClickListener listener) {
        LinearLayout closeLayout = new LinearLayout(context);
        closeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        closeLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
        View image1 = LayoutInflater.from(context).inflate(R.layout.titlebar_left, null);
        image1.setId(R.id.title_bar_img);
        // The close icon is added only when a listener is given; the text label is always added.
        if (listener != null) {
            image1.setOnClickListener(listener);
            closeLayout.addView(image1);
        }

        TextView closetext = new TextView(context);
        LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, context.getResources().getDimensionPixelSize(R.dimen.titlebar_left_height));
        closetext.setLayoutParams(paramsText);
        closetext.setText(context.getResources().getString(R.string.button_close));
        // The label reuses id title_bar_right2, the same id createRightImages gives its second
        // icon.
        closetext.setId(R.id.title_bar_right2);
        int closeTextColor = ThemeManager.getColor(
                context, R.color.theme_text_222222_dddddd);
        closetext.setTextColor(closeTextColor);
        int buttonTextSize = context.getResources().getDimensionPixelSize(
                R.dimen.button_text_size);
        // getDimensionPixelSize already returns pixels, so the size is set in COMPLEX_UNIT_PX to
        // avoid scaling it twice.
        closetext.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        closeLayout.addView(closetext);

        closetext.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        if (listener != null) {
            closetext.setOnClickListener(listener);
        }
        return closeLayout;
    }
    /**
     * 标题栏文字view
     *
     * @return View
     */
    public static View createTitleText(Context context, String message) {
        // Reuses the left-title layout but sets no listener or split line, only the text and the
        // themed text color.
        final TitleBarTextView titlebarTextView = (TitleBarTextView) LayoutInflater.from(context).inflate(R.layout.view_title_left, null);
        titlebarTextView.setText(message);
        int textColor = ThemeManager.getColor(R.color.theme_text_222222_dddddd);
        titlebarTextView.setTextColor(textColor);
        return titlebarTextView;
    }
    /**
     * 展示两个图标的ImageView的view
     * @param id1  左图标id
     * @param id2  - 右图标id
     */
    public static ViewGroup inflateTwoImages(Context context,int id1,int id2){
        // The layout must hold ImageViews with ids leftImageView and rightImageView; id1 goes left
        // and id2 right.
        RelativeLayout imageRl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.titlebar_two_imageview, null);

        ImageView leftImg = imageRl.findViewById(R.id.leftImageView);
        ImageView rightImg = imageRl.findViewById(R.id.rightImageView);
        leftImg.setImageResource(id1);
        rightImg.setImageResource(id2);
        return imageRl;
    }
}

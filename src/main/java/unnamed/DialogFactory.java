/*
 * Builds ready-to-show CustomDialog objects for prompts, confirmations, progress messages, lists
 * of up to three buttons, and views supplied by the caller. Most builders inflate a layout with no
 * parent and color its title, dividers and buttons from resources. They then fill in the texts,
 * hide the buttons and dividers that have no label, and set the view as content with a fixed width
 * and a wrap-content height. Many entry points only pick arguments and delegate: prompt goes to
 * the auto-link prompt, confirm goes to prompt or the two-button confirm, the two-button view goes
 * to the scrolling or non-scrolling builder, and the simple and plain view builders go to the
 * three-button and fixed-width builders. Most builders return null when a required argument is
 * null, and only createListButtonDialog attaches click listeners, so callers must null-check the
 * result, wire the buttons and show the dialog themselves.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import java.util.ArrayList;

/**
 * dialog 的统一工厂类，生成各种风格的dialog
 */
@Deprecated
public class DialogFactory {
    /**
     * 
     * 方法说明 获取一个提示dialog
     * 
     * @param context
     * @param title
     * @param content
     * @param positiveBtn
     * @return
     */
    public static CustomDialog createPromptDialog(Context context, String title,
            CharSequence content, String positiveBtn) {
        // Passing -1 means no auto-link mask is set, so the content is shown exactly as given. Any
        // null argument still makes the delegate return null.
        return createPromptDialogWithAutoLink(context, title, content, positiveBtn, -1);
    }
    
    /**
     * 
     * 方法说明 获取带有两个按钮（有取消按钮）的dialog，
     * 如果rightBtn传递的为null或者空字符串，则返回只有一个按钮的对话框。
     * 
     * @param context
     * @param title
     * @param content
     * @param leftBtn
     * @param rightBtn
     * @return
     */
    public static CustomDialog createConfirmDialog(Context context, String title,
            String content, String leftBtn, String rightBtn) {
        // A null or empty right label falls back to a one-button prompt whose only button shows
        // leftBtn. Both TextUtils.isEmpty cases, null and "", take this branch.
        if ((TextUtils.isEmpty(rightBtn))) {
            return createPromptDialog(context, title, content, leftBtn);
        } else {
            // The labels are passed crosswise: rightBtn fills the callee's leftBtn parameter and
            // leftBtn fills its rightBtn. The callee puts its rightBtn on ok_btn and its leftBtn
            // on cancel_btn, so this caller's leftBtn ends up on ok_btn and its rightBtn on
            // cancel_btn.
            return createWeituoConfirmDialog(context, title, content, rightBtn, leftBtn);
        }
    }
    
    /**
     * 
     * 方法说明 获取一个提示dialog，并设置自动链接
     * 
     * @param context
     * @param title
     * @param content
     * @param positiveBtn
     * @param autoLinkMask
     * @return
     */
    public static CustomDialog createPromptDialogWithAutoLink(Context context, String title,
            CharSequence content, String positiveBtn, int autoLinkMask) {
        // A null required argument returns null instead of throwing. autoLinkMask is not checked;
        // -1 is the only value that skips setting it.
        if (context == null || title == null || content == null || positiveBtn == null) {
            return null;
        }
        // Every builder here uses the JiaoYiDialog style, except createFixedWidthViewDialog, which
        // takes its style from the caller.
        CustomDialog promptDialog = new CustomDialog(context, R.style.JiaoYiDialog);
        // 将布局文件转换为View
        View mianView = LayoutInflater.from(context).inflate(R.layout.dialog_prompt_info_view, null);
        // The layout is inflated with a null parent, so the layout_ attributes of its root are
        // dropped. That is why the size is given later as explicit LayoutParams in setContentView.
        mianView.setBackgroundResource(R.drawable.theme_shape_dialog_bg);
        TextView dialogTitle = (TextView) mianView.findViewById(R.id.dialog_title);
        dialogTitle.setTextColor(context.getResources().getColor(R.color.color_000000));
        mianView.findViewById(R.id.bottom_line).setBackgroundColor(context.getResources().getColor(R.color.dividerlinecolor));
        TextView dialogContent = (TextView) mianView.findViewById(R.id.prompt_content);
        dialogContent.setTextColor(context.getResources().getColor(R.color.new_color_222222));
        // 设置按钮
        Button btnOk = ((Button) mianView.findViewById(R.id.ok_btn));
        // The single-item background is used because ok_btn is the only button in this layout's
        // setup. Its text takes the main theme color resource.
        btnOk.setBackgroundResource(R.drawable.selector_dialog_only_one_item_bg);
        btnOk.setTextColor(context.getResources().getColor(R.color.theme_main_color));
        dialogTitle.setText(title);
        // 设置自动链接
        if(autoLinkMask != -1){
            // The mask must be set before setText, because a TextView applies its auto-link mask
            // when text is assigned. Setting it after the text would leave the content shown
            // without links.
            dialogContent.setAutoLinkMask(autoLinkMask);
        }
        // content is a CharSequence, so a Spanned value with styling can be passed. The title and
        // the button label are plain Strings.
        dialogContent.setText(content);

        btnOk.setText(positiveBtn);
        // 设置自定义的布局
        int width = (int) context.getResources().getDimension(R.dimen.dimen_270dp);
        // getDimension converts the dimension resource to pixels for the device density and
        // returns a float, which the int cast truncates; for example 405.75 px becomes 405. The
        // height wraps the content, so a long message makes the dialog taller.
        promptDialog.setContentView(mianView, new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return promptDialog;
    }
    
    /**
     * Shows a message in the progress layout. Unlike the other builders it fixes both width and
     * height from dimension resources, so the box keeps that size however long the message is. It
     * has no title or buttons to set up. A null context or content gives null.
     */
    public static CustomDialog createProgressDialog(Context context, CharSequence content) {
        if (context == null || content == null) {
            return null;
        }
        CustomDialog progressDialog = new CustomDialog(context, R.style.JiaoYiDialog);
        // 将布局文件转换为View
        View mianView = LayoutInflater.from(context).inflate(
                R.layout.dialog_progress_info_view, null);
        mianView.setBackgroundResource(R.drawable.shape_progress_dialog_bg);
        TextView dialogContent = (TextView) mianView.findViewById(R.id.progress_content);
        dialogContent.setTextColor(context.getResources().getColor(R.color.new_color_000000));
        dialogContent.setText(content);
        int width = (int) context.getResources().getDimension(R.dimen.dimen_225dp);
        int height = (int) context.getResources().getDimension(R.dimen.dimen_100dp);
        progressDialog.setContentView(mianView, new ViewGroup.LayoutParams(width, height));
        return progressDialog;
    }
    
    /**
     * 
     * 方法说明 获取一个带有一个按钮的对话框
     * 
     * @param context
     * @param title
     * @param leftBtn
     * @return
     */
    public static CustomDialog createSingleButtonDialog(Context context, String title,
            String leftBtn) {
        // Only context and leftBtn are required; if either is null the method returns null.
        if (context == null || leftBtn == null) {
            return null;
        }
        CustomDialog singleBtnDialog = new CustomDialog(context, R.style.JiaoYiDialog);
        // 将布局文件转换为View
        View mianView = LayoutInflater.from(context).inflate(
                R.layout.dialog_content_view_chicangtable, null);
        mianView.setBackgroundResource(R.drawable.theme_shape_dialog_bg);
        mianView.findViewById(R.id.bottom_line).setBackgroundColor(context.getResources().getColor(R.color.color_dddddd));
        // The view with id ok_btn is held as btnCancel and given the single-item background. Its
        // label is leftBtn.
        Button btnCancel = ((Button) mianView.findViewById(R.id.ok_btn));
        btnCancel.setBackgroundResource(R.drawable.selector_dialog_only_one_item_bg);
        btnCancel.setTextColor(context.getResources().getColor(R.color.theme_main_color));
        // 设置按钮
        btnCancel.setText(leftBtn);
        // 设置自定义的布局
        int width = (int) context.getResources().getDimension(R.dimen.dimen_270dp);
        singleBtnDialog.setContentView(mianView, new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return singleBtnDialog;
    }
    
    /**
     * 
     * 方法说明 获取一个带有两个按钮的对话框
     * 
     * @param context
     * @param leftBtn
     * @param rightBtn
     * @return
     */
    public static CustomDialog createDownloadDialog(Context context, String content,
            String leftBtn, String rightBtn) {
        // All four arguments are required. The message goes into the view with id content, which
        // is held in the variable named dialogTitle.
        if (context == null || content == null || leftBtn == null || rightBtn == null) {
            return null;
        }
        CustomDialog downloadDialog = new CustomDialog(context, R.style.JiaoYiDialog);
        // 将布局文件转换为View
        View mianView = LayoutInflater.from(context).inflate(R.layout.dialog_content_view_download_jyzx, null);
        mianView.setBackgroundResource(R.drawable.theme_shape_dialog_bg);
        TextView dialogTitle = (TextView) mianView.findViewById(com.evtanix.android.futures.R.id.content);
        dialogTitle.setTextColor(context.getResources().getColor(R.color.textcolor_dark));
        mianView.findViewById(R.id.bottom_line).setBackgroundColor(context.getResources().getColor(R.color.dividerlinecolor));
        // ok_btn takes the right-item background, the main theme color and the rightBtn label.
        // cancel_btn takes the left-item background, color_666666 and the leftBtn label. vline1 is
        // the divider styled between them.
        Button btnOK = (Button) mianView.findViewById(R.id.ok_btn);
        btnOK.setBackgroundResource(R.drawable.theme_selector_dialog_item_right_bg);
        btnOK.setTextColor(context.getResources().getColor(R.color.theme_main_color));
        Button btnCancel = (Button) mianView.findViewById(R.id.cancel_btn);
        btnCancel.setBackgroundResource(R.drawable.theme_selector_dialog_item_left_bg);
        btnCancel.setTextColor(context.getResources().getColor(R.color.color_666666));
        mianView.findViewById(R.id.vline1).setBackgroundColor(context.getResources().getColor(R.color.color_dddddd));
        // 设置按钮
        dialogTitle.setText(content);
        btnOK.setText(rightBtn);
        btnCancel.setText(leftBtn);

        // 设置自定义的布局
        int width = (int) context.getResources().getDimension(R.dimen.dimen_270dp);
        downloadDialog.setContentView(mianView, new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return downloadDialog;
    }
    
    /**
     * 
     * 方法说明 获取一个带有两个按钮的对话框
     * 
     * @param context
     * @param leftBtn
     * @param rightBtn
     * @return
     */
    public static CustomDialog createWeituoConfirmDialog(Context context, String title, String content,
            String leftBtn, String rightBtn) {
        // Any of the five arguments being null returns null. This includes a null title or content
        // reached through createConfirmDialog.
        if (context == null || title == null || content == null || leftBtn == null || rightBtn == null) {
            return null;
        }
        CustomDialog weituoConfirmDialog = new CustomDialog(context, R.style.JiaoYiDialog);
        // 将布局文件转换为View
        View mianView = LayoutInflater.from(context).inflate(R.layout.component_weituo_confirm, null);
        mianView.setBackgroundResource(R.drawable.theme_shape_dialog_bg);
        TextView dialogTitle = (TextView) mianView.findViewById(R.id.dialog_title);
        dialogTitle.setTextColor(context.getResources().getColor(R.color.color_000000));
        mianView.findViewById(R.id.bottom_line).setBackgroundColor(context.getResources().getColor(R.color.color_dddddd));
        TextView dialogContent = (TextView) mianView.findViewById(R.id.prompt_content);
        dialogContent.setTextColor(context.getResources().getColor(R.color.new_color_222222));
        // ok_btn gets the right-item background and rightBtn, and cancel_btn gets the left-item
        // background and leftBtn. Because of the crosswise call in createConfirmDialog, that
        // caller's leftBtn lands on this ok_btn.
        Button btnOK = (Button) mianView.findViewById(R.id.ok_btn);
        btnOK.setBackgroundResource(R.drawable.theme_selector_dialog_item_right_bg);
        btnOK.setTextColor(context.getResources().getColor(R.color.theme_main_color));
        Button btnCancel = (Button) mianView.findViewById(R.id.cancel_btn);
        btnCancel.setBackgroundResource(R.drawable.theme_selector_dialog_item_left_bg);
        btnCancel.setTextColor(context.getResources().getColor(R.color.color_666666));
        mianView.findViewById(R.id.vline1).setBackgroundColor(context.getResources().getColor(R.color.color_dddddd));
        // 设置按钮
        dialogTitle.setText(title);
        dialogContent.setText(content);
        btnOK.setText(rightBtn);
        btnCancel.setText(leftBtn);

        // 设置自定义的布局
        int width = (int) context.getResources().getDimension(R.dimen.dimen_270dp);
        weituoConfirmDialog.setContentView(mianView, new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return weituoConfirmDialog;
    }
     /**
     * 
     * 方法说明 获取一个带有多个按钮的对话框（只支持最多三个按钮）
     * 
     * @param context
     * @param onClickListener 按钮监听器
     * @param title 标题
     * @param content 提示信息
     * @param btnList ArrayList<ButtonConfig> 按钮列表
     * @return
     */
    public static CustomDialog createListButtonDialog(Context context, String title, String content,
            ArrayList<DialogButtons.ButtonConfig> btnList, android.view.View.OnClickListener onClickListener) {
        // Returns null when any argument is null or the list is empty. A list longer than three is
        // accepted, but only entries 0 to 2 are read.
        if (context == null || title == null || content == null || btnList == null || onClickListener == null ||btnList.size() == 0) {
            return null;
        }
        CustomDialog listButtonDialog = new CustomDialog(context, R.style.JiaoYiDialog);
        // 将布局文件转换为View
        View mianView = LayoutInflater.from(context).inflate(R.layout.component_weituo_custom_dialog_scroll, null);
        mianView.setBackgroundResource(R.drawable.theme_shape_dialog_bg);
        TextView dialogTitle = (TextView) mianView.findViewById(R.id.dialog_title);
        dialogTitle.setTextColor(context.getResources().getColor(R.color.color_000000));
        mianView.findViewById(R.id.bottom_line).setBackgroundColor(context.getResources().getColor(R.color.color_dddddd));
        // The content TextView is not part of the layout. It is created here and appended to
        // content_layout at full width with a wrapping height, so TextView's default text size and
        // padding apply to it.
        LinearLayout ll = (LinearLayout) mianView.findViewById(R.id.content_layout);
        ll.setBackgroundColor(context.getResources().getColor(R.color.color_ffffff));
        TextView contentTxt = new TextView(context);
        contentTxt.setText(content);
        contentTxt.setTextColor(context.getResources().getColor(R.color.new_color_222222));
        ll.addView(contentTxt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // All three buttons and both dividers are styled first. Which of them stay visible is
        // decided later from the list size.
        Button btnCancel = (Button) mianView.findViewById(R.id.cancel_btn);
        btnCancel.setBackgroundResource(R.drawable.theme_selector_dialog_item_left_bg);
        Button btnMiddle = (Button) mianView.findViewById(R.id.middle_btn);
        btnMiddle.setBackgroundResource(R.drawable.theme_selector_dialog_item_middle_bg);
        Button btnOK = (Button) mianView.findViewById(R.id.ok_btn);
        btnOK.setBackgroundResource(R.drawable.theme_selector_dialog_item_right_bg);
        mianView.findViewById(R.id.vline1).setBackgroundColor(context.getResources().getColor(R.color.color_dddddd));
        View vline2 = mianView.findViewById(R.id.vline2);
        vline2.setBackgroundColor(context.getResources().getColor(R.color.color_dddddd));
        // 设置按钮
        dialogTitle.setText(title);
        // 第一个按钮没有文字时不创建对话框
        if(btnList.size() >= 1 && btnList.get(0).text != null){
            // If entry 0 has null text this block is skipped and the method returns null at the
            // end, even though the dialog object was already created. The same onClickListener
            // goes on every visible button, so it receives the clicked Button and must tell the
            // buttons apart by that view or its id.
            btnCancel.setText(btnList.get(0).text);
            btnCancel.setOnClickListener(onClickListener);
            btnCancel.setTextColor(btnList.get(0).getColor());
            // With two entries the middle button shows entry 1, then the size >= 3 check fails and
            // hides vline2 and ok_btn. That leaves cancel_btn and middle_btn with vline1 between
            // them. With one entry both checks hide their parts, and vline1 still stays visible.
            if(btnList.size() >= 2){
                btnMiddle.setVisibility(View.VISIBLE);
                // Only entry 0's text is checked for null; the texts of entries 1 and 2 are set as
                // they are.
                btnMiddle.setText(btnList.get(1).text);
                btnMiddle.setOnClickListener(onClickListener);
                btnMiddle.setTextColor(btnList.get(1).getColor());
            } else{
                btnMiddle.setVisibility(View.GONE);
                vline2.setVisibility(View.GONE);
            }
            if(btnList.size() >= 3){
                // vline2 is explicitly made visible again here. This branch runs only with three
                // or more entries, which is the only case where both the middle and the ok button
                // show.
                vline2.setVisibility(View.VISIBLE);
                btnOK.setText(btnList.get(2).text);
                btnOK.setOnClickListener(onClickListener);
                btnOK.setTextColor(btnList.get(2).getColor());
            } else {
                vline2.setVisibility(View.GONE);
                btnOK.setVisibility(View.GONE);
            }

            // 设置自定义的布局
            int width = (int) context.getResources().getDimension(R.dimen.dimen_270dp);
            // The content view is set, and the dialog returned, only inside this branch, that is,
            // only when entry 0 has text.
            listButtonDialog.setContentView(mianView, new ViewGroup.LayoutParams(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return listButtonDialog;
        }
        return null;
    }
    
    // 给CustomDialog设置自定义布局。参数列表：上下文，标题，自定义的View，按钮 。对话框背景第三方不用管
    public static CustomDialog createCustomViewDialog(Context context, String title, View customView,
            String rightBtnTxt) {
        // Delegates with useTheme false, so the fixed resource colors are used rather than those
        // passed through ThemeManager.
        return createCustomViewDialogWithTheme(context, title, customView, rightBtnTxt, false);
    }
    
    // 给CustomDialog设置自定义布局。参数列表：上下文，标题，自定义的View，按钮 。对话框背景第三方不用管
    public static CustomDialog createCustomViewDialogWithTheme(Context context, String title,
            View customView, String rightBtnTxt, boolean useTheme) {
        // rightBtnTxt may be null; it hides the only button instead of failing, leaving just the
        // title and the custom view. The logged message names getCustomDialogByView, which is the
        // text to search for in logs.
        if (context == null || title == null || customView == null) {
            AppLog.logError("DialogFactory", "getCustomDialogByView -> params have null value");
            return null;
        }
        CustomDialog oneButtonViewDialog = new CustomDialog(context, R.style.JiaoYiDialog);
        // 将布局文件转换为View
        
        View contentView = LayoutInflater.from(context).inflate(R.layout.component_weituo_one_custom_dialog, null);

        TextView title_view = (TextView) contentView.findViewById(R.id.dialog_title);
        View bottomLineView = contentView.findViewById(R.id.bottom_line);
        LinearLayout contentWrap = (LinearLayout) contentView.findViewById(R.id.content_layout);
        // customView must not already have a parent, because ViewGroup.addView throws
        // IllegalStateException for a child attached elsewhere. So one view cannot sit in two
        // dialogs without being removed first. It is added at full width with a wrapping height.
        contentWrap.addView(customView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        Button rightBtn = (Button) contentView.findViewById(R.id.ok_btn);
        // The button text color is set before the theme branch and neither branch changes it, so
        // it is the same in both modes.
        rightBtn.setTextColor(context.getResources().getColor(R.color.theme_general_4765c4_4765c4));
        // With useTheme true, the background, title color, divider color and button background
        // resources go through ThemeManager. Otherwise the fixed resources of the context are
        // used.
        if (useTheme) {
            contentView.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.theme_shape_dialog_bg));
            title_view.setTextColor(ThemeManager.getColor(R.color.theme_text_000000_eeeeee));
            bottomLineView.setBackgroundColor(ThemeManager.getColor(R.color.theme_line_dddddd_1b1b1e));
            rightBtn.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.selector_dialog_only_one_item_bg));
        } else {
            contentView.setBackgroundResource(R.drawable.theme_shape_dialog_bg);
            title_view.setTextColor(context.getResources().getColor(R.color.color_000000));
            bottomLineView.setBackgroundColor(context.getResources().getColor(R.color.color_dddddd));
            rightBtn.setBackgroundResource(R.drawable.selector_dialog_only_one_item_bg);
        }
        title_view.setText(title);
        if (rightBtnTxt != null) {
            rightBtn.setText(rightBtnTxt);
        } else {
            rightBtn.setVisibility(View.GONE);
        }
        
        // 设置自定义的布局
        int width = (int) context.getResources().getDimension(R.dimen.dimen_270dp);
        oneButtonViewDialog.setContentView(contentView, new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return oneButtonViewDialog;
    }
    
    /**
     * 
     * 方法说明 对于那些想使用两个自定义view的dialog，显示左右两个按钮。 参数个数 6个
     * 
     * @param context
     * @param title
     * @param customView
     * @param leftBtnTxt
     * @param rightBtnTxt
     * @param useTheme
     * @return
     */
    public static CustomDialog createTwoButtonViewDialog(Context context, String title,
            View customView, String leftBtnTxt, String rightBtnTxt, boolean useTheme) {
        // A null context, title or view returns null here, with its own log message, before any
        // delegation. The button labels may be null.
        if (context == null || title == null || customView == null) {
            AppLog.logError("DialogFactory", "getTwoBtnDialogByView -> params have null value");
            return null;
        }
        // The flag picks a builder rather than colors. true goes to the scrolling layout through
        // the six-argument createThreeButtonViewDialog, which passes false for its own theme flag.
        // false goes to the non-scrolling layout. The middle label is null in both cases, so at
        // most the left and right buttons show.
        if (useTheme) {
            return createThreeButtonViewDialog(context, title, customView, leftBtnTxt, null, rightBtnTxt);
        } else {
            return createNoScrollViewDialog(context, title, customView, leftBtnTxt, null, rightBtnTxt);
        }
    }
    
    /**
     * 
     * 方法说明 显示带有三个按钮（其中两个可自定义）的dialog
     * 
     * @param context
     * @param title
     * @param customView
     * @param leftBtnTxt
     * @param middleBtnTxt
     * @param rightBtnTxt
     * @return
     */
    public static CustomDialog createThreeButtonViewDialog(Context context, String title, View customView,
            String leftBtnTxt, String middleBtnTxt, String rightBtnTxt) {
        // Fixes useTheme to false, so callers of this overload get the non-themed resource colors.
        return createThreeButtonViewDialog(context, title, customView, leftBtnTxt, middleBtnTxt,
                rightBtnTxt, false);
    }
    
    /**
     * 
     * 方法说明
     * 
     * @param context
     * @param title
     * @param customView
     * @param leftBtnTxt
     * @param middleBtnTxt
     * @param rightBtnTxt
     * @param useTheme
     * @return
     */
    public static CustomDialog createThreeButtonViewDialog(Context context, CharSequence title,
            View customView, String leftBtnTxt, String middleBtnTxt, String rightBtnTxt,
            boolean useTheme) {
        // The title is a CharSequence here, unlike in the six-argument overload, so a styled title
        // can be passed through this one.
        if (context == null || title == null || customView == null) {
            AppLog.logError("DialogFactory", "getCustomDialogByView -> params have null value");
            return null;
        }
        CustomDialog twoButtonViewDialog = new CustomDialog(context, R.style.JiaoYiDialog);
        // 将布局文件转换为View
        View contentView = LayoutInflater.from(context).inflate(R.layout.component_weituo_custom_dialog_scroll, null);
        TextView title_view = (TextView) contentView.findViewById(R.id.dialog_title);
        View bottomLineView = contentView.findViewById(R.id.bottom_line);
        LinearLayout contentWrap = (LinearLayout) contentView.findViewById(R.id.content_layout);
        contentWrap.addView(customView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // The right and middle text colors are set before the branch and are shared by both modes.
        // The left button's text color is set inside each branch.
        Button rightBtn = (Button) contentView.findViewById(R.id.ok_btn);
        rightBtn.setTextColor(context.getResources().getColor(R.color.theme_general_4765c4_4765c4));
        Button middleBtn = (Button) contentView.findViewById(R.id.middle_btn);
        middleBtn.setTextColor(context.getResources().getColor(R.color.theme_general_4765c4_4765c4));
        Button leftBtn = (Button) contentView.findViewById(R.id.cancel_btn);
        View v1 = contentView.findViewById(R.id.vline1);
        View v2 = contentView.findViewById(R.id.vline2);
        
        if (useTheme) {
            contentView.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.theme_shape_dialog_bg));
            title_view.setTextColor(ThemeManager.getColor(R.color.theme_text_000000_eeeeee));
            bottomLineView.setBackgroundColor(ThemeManager
                    .getColor(R.color.theme_line_dddddd_1b1b1e));
            rightBtn.setBackgroundResource(ThemeManager
                    .getDrawableRes(R.drawable.theme_selector_dialog_item_right_bg));
            middleBtn.setBackgroundResource(ThemeManager
                    .getDrawableRes(R.drawable.theme_selector_dialog_item_middle_bg));
            leftBtn.setBackgroundResource(ThemeManager
                    .getDrawableRes(R.drawable.theme_selector_dialog_item_left_bg));
            leftBtn.setTextColor(ThemeManager.getColor(R.color.theme_text_666666_aaaaaa));
            v1.setBackgroundColor(ThemeManager.getColor(R.color.theme_line_dddddd_1b1b1e));
            v2.setBackgroundColor(ThemeManager.getColor(R.color.theme_line_dddddd_1b1b1e));
        } else {
            contentView.setBackgroundResource(R.drawable.theme_shape_dialog_bg);
            title_view.setTextColor(context.getResources().getColor(R.color.color_000000));
            bottomLineView.setBackgroundColor(context.getResources().getColor(R.color.color_dddddd));
            rightBtn.setBackgroundResource(R.drawable.theme_selector_dialog_item_right_bg);
            middleBtn.setBackgroundResource(R.drawable.theme_selector_dialog_item_middle_bg);
            leftBtn.setBackgroundResource(R.drawable.theme_selector_dialog_item_left_bg);
            leftBtn.setTextColor(context.getResources().getColor(R.color.color_666666));
            v1.setBackgroundColor(context.getResources().getColor(R.color.color_dddddd));
            v2.setBackgroundColor(context.getResources().getColor(R.color.color_dddddd));
        }
        

        // After the title, each null label hides its button. A null left or right label also hides
        // vline1, so vline1 stays only when both exist, and vline2 shows only with a middle label.
        // For example ("Cancel", null, "OK") shows cancel_btn, vline1 and ok_btn. (null, null,
        // null) hides every button and both dividers, which createSimpleViewDialog relies on.
        title_view.setText(title);

        // 设置按钮
        if (leftBtnTxt != null) {
            leftBtn.setText(leftBtnTxt);
        } else {
            leftBtn.setVisibility(View.GONE);
            v1.setVisibility(View.GONE);
        }
        
        if (middleBtnTxt != null) {
            // The middle button and vline2 are set VISIBLE explicitly, so the layout's default
            // visibility for them does not matter.
            middleBtn.setVisibility(View.VISIBLE);
            v2.setVisibility(View.VISIBLE);
            middleBtn.setText(middleBtnTxt);
        } else {
            middleBtn.setVisibility(View.GONE);
            v2.setVisibility(View.GONE);
        }
        
        if (rightBtnTxt != null) {
            rightBtn.setText(rightBtnTxt);
        } else {
            rightBtn.setVisibility(View.GONE);
            v1.setVisibility(View.GONE);
        }
        
        // 设置自定义的布局
        int width = (int) context.getResources().getDimension(R.dimen.dimen_270dp);
        twoButtonViewDialog.setContentView(contentView, new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return twoButtonViewDialog;
        
    }
    
    /**
     * 
     * 方法说明 创建无滚动条的dialog
     * 
     * @param context
     * @param title
     * @param customView
     * @param leftBtnTxt 左边取消按钮文字
     * @param middleBtnTxt 中间按钮文字，为空则不显示
     * @param rightBtnTxt 右边确定按钮文字，为空则不显示
     * @return
     */
    public static CustomDialog createNoScrollViewDialog(Context context, String title,
            View customView, String leftBtnTxt, String middleBtnTxt, String rightBtnTxt) {
        // Null checks and the log message match the scrolling builder. The button labels are
        // optional.
        if (context == null || title == null || customView == null) {
            AppLog.logError("DialogFactory", "getCustomDialogByView -> params have null value");
            return null;
        }
        CustomDialog twoButtonViewDialog = new CustomDialog(context, R.style.JiaoYiDialog);
        // 将布局文件转换为View
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.component_weituo_custom_dialog_noscroll, null);
        contentView.setBackgroundResource(R.drawable.theme_shape_dialog_bg);
        TextView title_view = (TextView) contentView.findViewById(R.id.dialog_title);
        title_view.setTextColor(context.getResources().getColor(R.color.textcolor_dark));
        contentView.findViewById(R.id.bottom_line).setBackgroundColor(context.getResources().getColor(R.color.color_dddddd));
        LinearLayout contentWrap = (LinearLayout) contentView.findViewById(R.id.content_layout);
        // Unlike the scrolling builders, customView is added with wrap-content width. It keeps its
        // own width rather than stretching across content_layout.
        contentWrap.addView(customView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        Button rightBtn = (Button) contentView.findViewById(R.id.ok_btn);
        rightBtn.setBackgroundResource(R.drawable.theme_selector_dialog_item_right_bg);
        rightBtn.setTextColor(context.getResources().getColor(R.color.theme_main_color));
        Button middleBtn = (Button) contentView.findViewById(R.id.middle_btn);
        middleBtn.setBackgroundResource(R.drawable.theme_selector_dialog_item_middle_bg);
        middleBtn.setTextColor(context.getResources().getColor(R.color.theme_main_color));
        Button leftBtn = (Button) contentView.findViewById(R.id.cancel_btn);
        leftBtn.setBackgroundResource(R.drawable.theme_selector_dialog_item_left_bg);
        leftBtn.setTextColor(context.getResources().getColor(R.color.color_666666));
        
        View v1 = contentView.findViewById(R.id.vline1);
        v1.setBackgroundColor(context.getResources().getColor(R.color.color_dddddd));
        View v2 = contentView.findViewById(R.id.vline2);
        v2.setBackgroundColor(context.getResources().getColor(R.color.color_dddddd));

        title_view.setText(title);

        // 设置按钮
        if (leftBtnTxt != null) {
            // A null left label does not hide anything here: cancel_btn and vline1 stay visible
            // with whatever text the layout gives them. Only the middle and right labels hide
            // their buttons, and a null right label hides ok_btn and vline1 together.
            leftBtn.setText(leftBtnTxt);
        }
        
        if (middleBtnTxt != null) {
            middleBtn.setVisibility(View.VISIBLE);
            v2.setVisibility(View.VISIBLE);
            middleBtn.setText(middleBtnTxt);
        } else {
            middleBtn.setVisibility(View.GONE);
            v2.setVisibility(View.GONE);
        }
        
        if (rightBtnTxt != null) {
            rightBtn.setText(rightBtnTxt);
        } else {
            rightBtn.setVisibility(View.GONE);
            v1.setVisibility(View.GONE);
        }
        
        // 设置自定义的布局
        int width = (int) context.getResources().getDimension(R.dimen.dimen_270dp);
        twoButtonViewDialog.setContentView(contentView, new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return twoButtonViewDialog;
    }
    
    /**
     * 
     * 方法说明 给CustomDialog设置自定义布局。参数列表：上下文，自定义的View 。对话框背景第三方不用管
     * 
     * @param context
     * @param customView
     * @return
     */
    public static CustomDialog createViewDialog(Context context, View customView) {
        // Same as createFixedWidthViewDialog with the JiaoYiDialog style. No title, buttons or
        // background are added, so customView must draw its own.
        return createFixedWidthViewDialog(context, customView, R.style.JiaoYiDialog);
    }
    
    /**
     * 
     * 方法说明 创建一个宽度固定的View dialog 参数个数: 3个
     * 
     * @param context
     * @param customView
     * @param style
     * @return
     */
    public static CustomDialog createFixedWidthViewDialog(Context context, View customView, int style) {
        if (context == null || customView == null) {
            AppLog.logError("DialogFactory", "getCustomDialogByView -> params have null value");
            return null;
        }
        // The caller's style becomes the dialog theme, and customView becomes the whole content at
        // the fixed width with a wrapping height. As with addView, a view that already has a
        // parent cannot be set here.
        CustomDialog viewDialog = new CustomDialog(context, style);
        // 设置自定义的布局
        int width = (int) context.getResources().getDimension(R.dimen.dimen_270dp);
        viewDialog.setContentView(customView, new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return viewDialog;
    }
    
    /**
     * 
     * 方法说明 创建只有标题和自定义view、不显示按钮的dialog。参数个数 3个
     * 
     * @param context
     * @param title
     * @param customView
     * @return
     */
    public static CustomDialog createSimpleViewDialog(Context context, String title,
            View customView) {
        // Null inputs are caught here and logged with the getTwoBtnDialogByView message, before
        // the delegate's own check. All three labels are null, so the delegate hides every button
        // and both dividers. That leaves the title and the view on the non-themed scrolling
        // layout.
        if (context == null || title == null || customView == null) {
            AppLog.logError("DialogFactory", "getTwoBtnDialogByView -> params have null value");
            return null;
        }
        return createThreeButtonViewDialog(context, title, customView, null, null, null);
    }
    
    /**
     * 
     * 方法说明 自定义空layout dialog
     * 
     * @param context
     * @return
     */
    public static CustomDialog createEmptyDialog(Context context) {
        // There is no null check here, unlike most builders. The inflated layout is set with the
        // one-argument setContentView, which gives it match-parent width and height inside the
        // dialog window instead of the fixed width.
        CustomDialog dialog = new CustomDialog(context, R.style.JiaoYiDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_tanchuang, null);
        dialog.setContentView(dialogView);
        return dialog;
    }
    
    /**
     * Builds the dialog and shows it at once through showDialog, then returns it so the caller can
     * dismiss it later. There is no null check, and customView goes in through the one-argument
     * setContentView, so no fixed width applies.
     */
    public static CustomDialog createViewDialogAndShow(Context context, View customView) {
        CustomDialog dialog = new CustomDialog(context, R.style.JiaoYiDialog);
        dialog.setContentView(customView);
        dialog.showDialog();
        return dialog;

    }
    
}

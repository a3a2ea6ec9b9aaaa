/*
 * Extends the title-bar text view so that a tap on its left layout opens a full-screen drop-down
 * list built from a list of ImageItem entries. It also shows a dot marker that is cleared the
 * first time the list opens. The left-layout click handler is the only entry point: it notifies
 * the optional left-view listener, then toggles a popup already built, builds a new one, or
 * dismisses any popup when the item list is null or empty. An item tap dismisses the popup and
 * drops it, so the next tap rebuilds it from the current list, and then reports the item's index,
 * marked flag and label. setItemModels and setListener must be called before the popup is built,
 * because its rows and their click handlers are fixed at that point.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

import unnamed.AppLog;
import unnamed.ImageItem;
import unnamed.SharedPrefs;

/**
 * @description: 点击标题栏左边布局时弹出“更多”列表的控件
 */

public class TitleBarLeftPopMoreView extends TitleBarTextView {

    /**
     * Receives the item's position in the full item list, counting invalid items that got no row,
     * together with the item's marked flag and its label.
     */
    public interface OnMoreItemClickListener {
        void onMoreItemClick(int index, boolean isMarked, String msg);
    }

    /**
     * Called on every tap of the left layout, before the popup is toggled, built or dismissed, and
     * also when there are no items.
     */
    public interface OnLeftViewClickListener {
        void onLeftViewClick();
    }

    /**
     * 弹框的控件
     */
    private PopupWindow morePopupWindow;
    /**
     * 数据源
     */
    private List<ImageItem> itemModels;
    /**
     * 背景res
     */
    private int backgroundRes;
    /**
     * 点击事件回调
     */
    private OnMoreItemClickListener listener;


    /**
     * 左边的黄色标示
     */
    private ImageView yellowPoint;
    private OnLeftViewClickListener leftViewClickListener;


    public TitleBarLeftPopMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBarLeftPopMoreView(Context context) {
        super(context);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The themed list background is resolved once at inflation and reused for every popup
        // built later.
        this.backgroundRes = ThemeManager.getDrawableRes(getContext(), R.drawable.morebackgroud);
        // This is the same left-layout view the parent class finds. Setting a click listener here
        // replaces any listener set through setContentClickListener, and a later call to that
        // method replaces this handler and turns off the popup.
        final RelativeLayout leftlayout = (RelativeLayout) findViewById(R.id.titlebar_left_layout);
        yellowPoint = (ImageView) leftlayout.findViewById(R.id.yellowpoint);
        leftlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //如果有左边条目的点击事件，就回调
                if (leftViewClickListener != null) {
                    leftViewClickListener.onLeftViewClick();
                }
                // Only a non-empty list opens anything. With null or empty data, the else branch
                // dismisses and drops any popup still showing.
                if (itemModels != null && itemModels.size() > 0) {
                    // A popup that already exists is reused as it is: the tap only toggles it, and
                    // the item list isn't read again until an item tap or closePoupWin drops the
                    // popup.
                    if (morePopupWindow != null) {
                        if (morePopupWindow.isShowing()) {
                            morePopupWindow.dismiss();
                        } else {
                            try {
                                // BadTokenException comes from the window manager when the window
                                // token is no longer valid. It is caught here so the tap cannot
                                // crash the app.
                                morePopupWindow.showAsDropDown(view);
                            } catch (WindowManager.BadTokenException e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    }
                    // On the first open while the dot is visible, a flag is persisted under the
                    // given preference file and key and the dot is hidden. This class writes the
                    // flag but never reads it.
                    if (yellowPoint != null && yellowPoint.getVisibility() == View.VISIBLE) {
                        SharedPrefs.saveBoolean(getContext(), "_sp_config_hangqing_more", "is_more_showed", true);
                        showOrHideYellowPoint(false);
                    }
                    try {
                        ViewGroup morePopupView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                                R.layout.view_popwindow_more_container, null);
                        LinearLayout showPane = (LinearLayout) morePopupView.findViewById(R.id.showpane);
                        morePopupView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.view_more_backgroud));
                        View listView = morePopupView.findViewById(R.id.viewscroll);
                        listView.setBackgroundResource(backgroundRes);
                        // Each valid item becomes one row of fixed height. For example, with three
                        // items where index 1 is invalid, rows are built for index 0 and index 2,
                        // and only index 2 is built without a divider.
                        for (int i = 0; i < itemModels.size(); i++) {
                            final int index = i;
                            final ImageItem item = itemModels.get(i);
                            if (item.isValid()) {
                                TitleBarMoreItemUnit unit = (TitleBarMoreItemUnit)
                                        LayoutInflater.from(getContext()).inflate(R.layout.popview_show_unit, null);
                                // The divider is chosen by position in the full list, so only the
                                // item at the last index is built without one.
                                if (i == itemModels.size() - 1) {
                                    unit.initData(item, false);
                                } else {
                                    unit.initData(item, true);
                                }
                                unit.setTag(i);
                                // Row click handlers are attached only if an item listener is set
                                // when the popup is built. A listener set later has no effect on
                                // the rows of an existing popup.
                                if (listener != null) {
                                    unit.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (morePopupWindow != null && morePopupWindow.isShowing()) {//点击某一项后关闭弹出框
                                                morePopupWindow.dismiss();
                                                // Nulling the field makes the next left-layout tap
                                                // rebuild the popup from the current item list.
                                                morePopupWindow = null;
                                            }
                                            // The listener is checked again because closePoupWin
                                            // may have cleared it after the row was built.
                                            if (listener != null)
                                                listener.onMoreItemClick(index, item.isMarked(), item.getLabel());
                                        }
                                    });
                                }
                                showPane.addView(unit, new LayoutParams(LayoutParams.MATCH_PARENT,
                                        (int) getResources().getDimension(R.dimen.more_item_height)));
                            }
                        }
                        // A tap outside the list only dismisses the popup and keeps the object, so
                        // the next tap shows the same rows again.
                        setClickOutsideListener(morePopupView);
                        // The popup is full screen and focusable. The empty BitmapDrawable set
                        // below gives it a non-null background, which older PopupWindow versions
                        // need before they dismiss on back key and outside touch.
                        morePopupWindow = new PopupWindow(morePopupView,
                                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
                        // Must run before showAsDropDown, because showing registers whatever
                        // scroll listener the private field holds at that moment.
                        patchPopupScrollListener(morePopupWindow);
                        morePopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                        morePopupWindow.showAsDropDown(leftlayout);
                        morePopupWindow.update();
                    } catch (Exception ex) {
                        // Any exception while inflating or showing is swallowed and logged with a
                        // fixed tag and message; the exception itself is not logged.
                        AppLog.logError("hqinfo", "hqpropaganda error");
                    }
                } else {
                    // The field is nulled so that a later tap with a non-empty list builds a fresh
                    // popup.
                    if (morePopupWindow != null && morePopupWindow.isShowing()) {
                        morePopupWindow.dismiss();
                        morePopupWindow = null;
                    }
                }
            }
        });
    }

    /**
     * 数据源
     * @return
     */
    public List<ImageItem> getItemModels() {
        return itemModels;
    }

    /**
     * 赋值数据源
     * @param itemModels
     */
    public void setItemModels(List<ImageItem> itemModels) {
        this.itemModels = itemModels;
    }


    /**
     * 设置是否显示黄色标示
     * @param showFlag 是否显示
     */
    public void showOrHideYellowPoint(boolean showFlag) {
        // Does nothing if the dot view was not found at inflation. Hiding clears the background
        // resource as well as setting the view to GONE.
        if (yellowPoint != null) {
            if (showFlag) {
                yellowPoint.setBackgroundResource(
                        R.drawable.more_yellowpoint);
                yellowPoint
                        .setVisibility(View.VISIBLE);
            } else {
                yellowPoint.setBackgroundResource(0);
                yellowPoint.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Clears the item listener along with the popup, so rows built afterwards get no click
     * handlers until setListener is called again. The item list and the left-view listener stay
     * set.
     */
    public void closePoupWin(){
        if(morePopupWindow!=null&&morePopupWindow.isShowing()){
            morePopupWindow.dismiss();
        }
        morePopupWindow = null;
        listener = null;//释放引用
    }

    /**
     * Below API 14, wraps the popup's scroll listener so that it is skipped once the anchor view is gone
     */
    private void patchPopupScrollListener(final PopupWindow popupWindow) {
        // On API 14 and later this method does nothing. Any reflection failure is printed and
        // leaves the popup unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                final Field anchorField = PopupWindow.class.getDeclaredField("mAnchor");
                anchorField.setAccessible(true);

                final Field listenerField = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
                listenerField.setAccessible(true);

                final ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener) listenerField
                        .get(popupWindow);

                listenerField.set(popupWindow, new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        try {
                            // The anchor field holds a WeakReference to the anchor view. The
                            // original listener is skipped when that reference or its view is
                            // gone.
                            WeakReference<View> viewWeakReference = (WeakReference<View>) anchorField.get(popupWindow);
                            if (viewWeakReference == null || viewWeakReference.get() == null)
                                return;
                            originalListener.onScrollChanged();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The view passed in must be inflated from the popup container layout, because it has to
     * contain the outside view.
     */
    private void setClickOutsideListener(ViewGroup morePopupView) {
        View outside = morePopupView.findViewById(R.id.outside);
        outside.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (morePopupWindow != null && morePopupWindow.isShowing()) {
                    morePopupWindow.dismiss();
                }
            }
        });
    }


    public OnMoreItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnMoreItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置左边条目点击事件的
     * @param leftViewClickListener 事件
     */
    public void setLeftViewClickListener(OnLeftViewClickListener leftViewClickListener) {
        this.leftViewClickListener = leftViewClickListener;
    }


}

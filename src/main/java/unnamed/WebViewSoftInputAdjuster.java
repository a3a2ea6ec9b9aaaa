/*
 * Resizes the first child of an activity's content frame when the soft keyboard opens, closes or
 * changes height, so a web page stays within the visible area. registerListener records the full
 * content height and attaches a global layout listener that compares the visible bottom with the
 * last applied height. unregisterListener restores a match-parent height and detaches that
 * listener.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * 处理h5使用键盘时的内容高度调整
 */
public class WebViewSoftInputAdjuster {
    //内容高度
    private int contentHeight;

    //最后一次的可视高度
    private int usableHeight;

    //内容区域的根视图
    private View contentView;

    //主要监听键盘显示隐藏动作、焦点切换事件
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Thresholds as fractions of contentHeight: a change of more than a quarter is a keyboard
     * opening or closing, and one between a hundredth and a tenth is a keyboard height change.
     */
    private final int largeDiffDivisor = 4, smallDiffDivisor = 10, tinyDiffDivisor = 100;

    /**
     * 注册监听
     *
     * @param contentHeight 内容高度
     */
    public void registerListener(Activity activity, int contentHeight) {
        // Invalid input is logged and leaves all state unchanged.
        if (activity == null || contentHeight <= 0) {
            AppLog.logError("WebViewSoftInputCompact", "registerListener: activity=" + activity + ", contentHeight=" + contentHeight);
            return;
        }
        contentView = ((ViewGroup) (activity.findViewById(Window.ID_ANDROID_CONTENT))).getChildAt(0);
        // The listener is added only once; later calls while registered just reset the two
        // heights.
        if (layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adjustContentHeight();
                }
            };
            if (contentView != null) {
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        }
        AppLog.logInfo("WebViewSoftInputCompact", "registerListener: contentHeight=" + contentHeight);
        this.contentHeight = contentHeight;
        this.usableHeight = contentHeight;
    }

    /**
     * 是否处于监听中
     *
     * @return true-已注册监听
     */
    public boolean isListenerRegistered() {
        return layoutListener != null;
    }

    /**
     * 恢复现场
     */
    public void unregisterListener() {
        // The reset is posted and runs later on the view's message queue, after which the child is
        // laid out at match-parent height again.
        resetContentHeight();
        if (contentView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        }
        // Cleared so a later registerListener creates and attaches a new listener.
        layoutListener = null;
    }

    /**
     * 键盘是否显示
     *
     * @return true - 键盘打开，false - 键盘关闭
     */
    public boolean isSoftInputVisible() {
        int currentHeight = computeUsableHeight();
        if (currentHeight == 0) {
            return false;
        }
        // With contentHeight 2000, a visible bottom of 1400 gives 600 > 500, so the keyboard
        // counts as shown.
        return (contentHeight - currentHeight > (contentHeight / largeDiffDivisor));
    }

    /**
     * 调整内容高度
     */
    private void adjustContentHeight() {
        int currentHeight = computeUsableHeight();
        if (currentHeight == usableHeight) {//无变化
            return;
        }
        if (contentView == null) {
            return;
        }
        int margin = Math.abs(currentHeight - usableHeight);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // With contentHeight 2000, changes above 500 or strictly between 20 and 200 are applied; a
        // change of 300 leaves the height alone.
        if (margin > contentHeight / largeDiffDivisor        //弹出键盘
                || (margin > contentHeight / tinyDiffDivisor && margin < contentHeight / smallDiffDivisor)//键盘切换，高度变化
        ) {
            // usableHeight is updated only when a resize is applied, so ignored changes are
            // measured against the last applied height.
            layoutParams.height = currentHeight;
            usableHeight = currentHeight;
            contentView.requestLayout();
            return;
        }
    }

    private void resetContentHeight() {
        if (contentView != null) {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams p = contentView.getLayoutParams();
                    p.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    contentView.requestLayout();
                }
            });
        }
    }

    private int computeUsableHeight() {
        if (contentView == null) {
            return 0;
        }
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppLog.logInfo("WebViewSoftInputCompact", "computeUsableHeight: bottom=" + r.bottom + ", top=" + r.top);
            // From KitKat the visible frame's bottom edge is used as the height; earlier releases
            // use bottom minus top.
            return r.bottom;
        }
        return (r.bottom - r.top);
    }
}

package unnamed;

import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.appcompat.view.menu.StandardMenuPopup;
import androidx.appcompat.view.menu.CascadingMenuPopup;
import androidx.appcompat.view.menu.MenuPopup;
import androidx.appcompat.view.menu.MenuBuilder;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.R;

public class MenuPopupHelper {

    private final Context context;
    private final MenuBuilder menu;
    private final int defStyleAttr;
    private final int defStyleRes;
    private final boolean overflowOnly;

    private View anchorView;
    private MenuPopup popup;
    private boolean forceShowIcon;
    private int gravity = Gravity.START;
    private MenuPresenter.Callback callback;

    private PopupWindow.OnDismissListener dismissListener;

    private final PopupWindow.OnDismissListener internalDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            MenuPopupHelper.this.onDismiss();
        }
    };

    public MenuPopupHelper(Context context,
                           MenuBuilder menu,
                           View anchorView,
                           boolean overflowOnly,
                           int defStyleAttr,
                           int defStyleRes) {
        this.context = context;
        this.menu = menu;
        this.anchorView = anchorView;
        this.overflowOnly = overflowOnly;
        this.defStyleAttr = defStyleAttr;
        this.defStyleRes = defStyleRes;
    }

    public MenuPopupHelper(Context context,
                           MenuBuilder menu,
                           View anchorView,
                           boolean overflowOnly,
                           int defStyleAttr) {
        this(context, menu, anchorView, overflowOnly, defStyleAttr, 0);
    }

    /**
     * Sets the listener that is called when the popup is dismissed.
     *
     * @param dismissListener Dismiss listener
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Sets the anchor view if you plan on reusing this MenuPopupHelper for a different
     * view. Helper methods like {@link #showAt(int, int)} or to {@link #tryShow()} won't work
     * if an anchor view is not set.
     *
     * @param anchorView The latest anchor view to set
     */
    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * Force the popup menu icons to be shown.
     */
    public void setForceShowIcon(boolean forceShowIcon) {
        this.forceShowIcon = forceShowIcon;
        if (popup != null) {
            popup.setForceShowIcon(forceShowIcon);
        }
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Show a MenuPopup.
     *
     * <p>Popups must be anchored to a view. If a view is not set,
     * this method will throw {@link IllegalStateException}.
     */
    public void show() {
        if (!tryShow()) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
    }
    public MenuPopup getPopup() {
        if (popup == null) {
            popup = createPopup();
        }
        return popup;
    }

    public boolean tryShow() {
        if (isShowing()) {
            return true;
        }

        if (anchorView == null) {
            return false;
        }

        showPopup(0, 0, false, false);
        return true;
    }

    /**
     * Shows the popup at the specified coordinates
     *
     * @param x x The x location of the popup, relative to the anchor view
     * @param y The y location of the popup, relative to the anchor view
     * @return {@code true} if the popup is shown, {@code false} if the popup could not be shown
     */
    public boolean showAt(int x, int y) {
        if (isShowing()) {
            return true;
        }

        if (anchorView == null) {
            return false;
        }

        showPopup(x, y, true, true);
        return true;
    }

    private MenuPopup createPopup() {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point displaySize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(displaySize);
        } else {
            display.getSize(displaySize);
        }

        MenuPopup popup = Math.min(displaySize.x, displaySize.y)
                >= context.getResources().getDimensionPixelSize(
                R.dimen.abc_cascading_menus_min_smallest_width) ? new CascadingMenuPopup(context, anchorView, defStyleAttr, defStyleRes, overflowOnly) :
                new StandardMenuPopup(context, menu, anchorView, defStyleAttr, defStyleRes, overflowOnly);
        popup.addMenu(menu);

        // Set OnDismissListener for the popup menu.
        popup.setOnDismissListener(internalDismissListener);
        popup.setAnchorView(anchorView);
        popup.setCallback(callback);
        // Set forceShowIcon attribute for the popup menu.
        popup.setForceShowIcon(forceShowIcon);
        popup.setGravity(gravity);
        return popup;
    }


    private void showPopup(int xOffset, int yOffset, boolean useOffsets, boolean showTitle) {
        final MenuPopup popup = getPopup();
        popup.setShowTitle(showTitle);

        if (useOffsets) {
            final int hgrav = GravityCompat.getAbsoluteGravity(
                    gravity, ViewCompat.getLayoutDirection(anchorView)) & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (hgrav == Gravity.RIGHT) {
                xOffset -= anchorView.getWidth();
            }

            popup.setHorizontalOffset(xOffset);
            popup.setVerticalOffset(yOffset);

            final float density = context.getResources().getDisplayMetrics().density;
            final int halfSize = (int) (48f * density / 2);
            final Rect epicenter = new Rect(
                    xOffset - halfSize, yOffset - halfSize,
                    xOffset + halfSize, yOffset + halfSize);
            popup.setEpicenterBounds(epicenter);
        }

        popup.show();
    }

    /**
     * Dismiss the menu popup.
     *
     * @see #show()
     */
    public void dismiss() {
        if (isShowing()) {
            popup.dismiss();
        }
    }

    protected void onDismiss() {
        popup = null;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * @return {@code true} if the popup is currently showing, {@code false} otherwise.
     */
    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void setCallback(MenuPresenter.Callback callback1) {
        this.callback = callback1;
        if (this.popup != null) {
            popup.setCallback(callback1);
        }
    }

}

/*
 * Wraps an Android PopupWindow whose settings are fixed once by the Builder. The constructor
 * copies the builder's gravity and listeners, builds the window around the content's view and
 * wires three hooks: a touch interceptor for outside touches, a key listener on the content view
 * for the back key, and the window's dismiss listener. Callers build, then call show, which needs
 * an Activity context. dismiss and isShowing go straight to the window.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window made through a builder. The back key closes it (close listener, then dismiss);
 * a touch outside, where allowed, cancels it (cancel listener, then dismiss); every dismiss tells
 * the dismiss listener.
 */
public class CustomPopup {
    private final Context context;
    private final PopupWindow window;
    private final int gravity;
    private OnPopupShowListener showListener;
    private OnPopupCancelListener cancelListener;
    private OnPopupDismissListener dismissListener;
    private OnPopupCloseListener closeListener;

    private CustomPopup(Builder b) {
        context = b.context;
        gravity = b.gravity;
        showListener = b.showListener;
        cancelListener = b.cancelListener;
        dismissListener = b.dismissListener;
        closeListener = b.closeListener;
        // With no content the popup shows an empty View, so the key listener below still has a
        // view to attach to.
        View view = b.content != null ? b.content.getView() : new View(context);
        // One size serves both width and height: fullScreen gives MATCH_PARENT for both, otherwise
        // WRAP_CONTENT for both.
        int size = b.fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        window = new PopupWindow(view, size, size, b.focusable);
        // A fully transparent colour, so only the content view is visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(b.outsideTouchable);
        // 0 keeps the window's default animation.
        if (b.animationStyle != 0) {
            window.setAnimationStyle(b.animationStyle);
        }
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The isOutsideTouchable check means an outside touch never cancels a popup built
                // without setOutsideTouchable(true). Returning true consumes the event; every
                // other touch returns false and reaches the content normally.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE && window.isOutsideTouchable()) {
                    if (cancelListener != null) {
                        cancelListener.onCancel(CustomPopup.this);
                    }
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        // The view must be able to hold focus for show's requestFocus to work, and only a focused
        // view receives the back key.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP acts, so one press closes the popup once; the down event is not
                // consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (closeListener != null) {
                        closeListener.onClose(CustomPopup.this);
                    }
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        // Runs for every dismissal, including those from the two handlers above, so a cancel or
        // close listener is always told before the dismiss listener.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss(CustomPopup.this);
                }
            }
        });
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /** Shows the popup over the activity's window at the builder's gravity. */
    public void show() {
        // Only an Activity gives an anchor; any other context makes show return without showing or
        // telling the show listener.
        View anchor = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : null;
        if (anchor == null) {
            return;
        }
        window.showAtLocation(anchor, gravity, 0, 0);
        // Takes focus so that the back key reaches the key listener set up in the constructor.
        window.getContentView().requestFocus();
        if (showListener != null) {
            showListener.onShow(this, anchor);
        }
    }

    /**
     * Guarded so a call on a hidden popup does nothing and the dismiss listener is not told again.
     */
    public void dismiss() {
        if (window.isShowing()) {
            window.dismiss();
        }
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    /**
     * Defaults are CENTER gravity, not focusable, not outside touchable, wrapped size, default
     * animation and no listeners. Each setter returns the builder for chaining, and every build
     * call makes a new window from the current settings.
     */
    public static class Builder {
        private final Context context;
        private int animationStyle;
        private int gravity = Gravity.CENTER;
        private boolean focusable;
        private boolean outsideTouchable;
        private boolean fullScreen;
        private PopupContent content;
        private OnPopupShowListener showListener;
        private OnPopupCancelListener cancelListener;
        private OnPopupDismissListener dismissListener;
        private OnPopupCloseListener closeListener;

        /**
         * Package-private; code outside the package starts from CustomPopup.builder.
         */
        Builder(Context context) {
            this.context = context;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builder setContentView(PopupContent content) {
            this.content = content;
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public Builder setOnShowListener(OnPopupShowListener listener) {
            showListener = listener;
            return this;
        }

        public Builder setOnCancelListener(OnPopupCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(OnPopupDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public Builder setOnCloseListener(OnPopupCloseListener listener) {
            closeListener = listener;
            return this;
        }

        public CustomPopup build() {
            return new CustomPopup(this);
        }
    }
}

/*
 * Builds a reusable alert dialog whose title, message, custom content area and up to three buttons
 * are filled in through a chained Builder. The Builder creates one AlertDialog2 as soon as it is
 * constructed, and every setter writes straight into that dialog's views, so create(), getDialog()
 * and the show methods all return the same instance. Each button starts with a listener that only
 * dismisses. A setter given a non-null listener replaces it with one that reports the button and
 * then dismisses, unless the listener is a NoAutoDismissListener. show() hides the divider when no
 * button is visible.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;

/**
 * An alert dialog that can only be built through Builder, because the constructor is
 * private. The content view id chooses the themed or plain layout.
 */
public class AlertDialog2 extends BaseDialog {

    private TextView title;
    private TextView content;
    private View divider;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView neutralButton;
    private FrameLayout contentLayout;

    /**
     * When true, dispatchKeyEvent dismisses the dialog on a HOME key event; the event is still
     * passed on to the superclass either way.
     */
    private boolean dismissOnHome;


    /**
     * Inflated without a parent, so the root's own layout params are ignored; the width comes from
     * the LayoutParams passed to setContentView below.
     */
    private AlertDialog2(Context context, int contentViewId) {
        super(context, R.style.JiaoYiDialog);
        View contentView = LayoutInflater.from(context).inflate(contentViewId, null);
        title = contentView.findViewById(com.evtanix.android.futures.R.id.title);
        content = contentView.findViewById(com.evtanix.android.futures.R.id.content);
        // 设置TextView可滚动
        content.setMovementMethod(LinkMovementMethod.getInstance());
        divider = contentView.findViewById(R.id.divider);
        contentLayout = (FrameLayout) contentView.findViewById(R.id.content_layout);
        positiveButton = contentView.findViewById(R.id.positiveButton);
        // Default action for each button is dismiss only. The builder's button setters replace
        // these handlers only when given a non-null listener, so passing null keeps this
        // behaviour.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        negativeButton = contentView.findViewById(R.id.negativeButton);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        neutralButton = contentView.findViewById(R.id.neutralButton);
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // getDimension returns pixels as a float and the cast truncates; for example 280dp at
        // density 2.75 gives 770 px. The height wraps the content.
        int dialog_width = (int) context.getResources().getDimension(R.dimen.dimen_280dp);
        setContentView(contentView, new ViewGroup.LayoutParams(dialog_width, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Both default to true, so back and a touch outside cancel the dialog until the builder's
        // setCancelable or setCanceledOnTouchOutside changes them.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void show() {
        // The divider sits above the button row. When none of the three buttons is VISIBLE, it is
        // removed so no stray line is left at the bottom. A later show() does not make it visible
        // again.
        if (!isButtonVisible(positiveButton) && !isButtonVisible(negativeButton) && !isButtonVisible(neutralButton)) {
            divider.setVisibility(View.GONE);
        }
        // This is BaseDialog.show, which returns early while the dialog is already showing or a
        // show is pending.
        super.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME && dismissOnHome) {
            dismiss();
        }
        return super.dispatchKeyEvent(event);
    }

    private boolean isButtonVisible(View button) {
        return button.getVisibility() == View.VISIBLE;
    }

    /**
     * 无参数(不使用主题配色)
     */
    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Alias of newBuilder: plain layout, not themed. It returns the raw Builder type, so chained
     * setters return Builder.
     */
    public static Builder builder(Context context) {
        return newBuilder(context);
    }

    /**
     * 参数(是否使用主题配色)
     */
    public static Builder newThemedBuilder(Context context, boolean useThemeColor) {
        return new Builder(context, useThemeColor);
    }

    /**
     * Self-typed generic so a subclass's chained setters can return the subclass. Each setter ends
     * with the unchecked cast (T) this, which only holds when T is the actual class of this
     * builder.
     */
    public static class Builder<T extends Builder<T>> {

        /**
         * Created once in the constructor and changed by every setter. A builder therefore
         * describes exactly one dialog, and settings made after show() change the visible dialog
         * directly.
         */
        private final AlertDialog2 dialog;

        protected Builder(Context context) {
            this(context, false);
        }

        /**
         * useThemeColor picks between the two layouts. Both must contain every view id the
         * AlertDialog2 constructor looks up, because it calls methods on those views right away.
         */
        protected Builder(Context context, boolean useThemeColor) {
            if (useThemeColor) {
                dialog = new AlertDialog2(context, R.layout.dialog_content_view_hexin_theme_alert);
            } else {
                dialog = new AlertDialog2(context, R.layout.dialog_content_view_hexin_alert);
            }
        }

        public Context getContext() {
            return dialog.getContext();
        }

        /**
         * An unknown id throws Resources.NotFoundException. A resource that resolves to empty text
         * leaves the title as it was.
         */
        public T setTitle(int titleId) {
            setTitle(getContext().getResources().getString(titleId));
            return (T) this;
        }

        public T setTitle(CharSequence title) {
            // Null or empty input is ignored, and the title keeps its previous text and
            // visibility. A title therefore cannot be cleared through this method.
            if (!TextUtils.isEmpty(title)) {
                dialog.title.setText(title);
                dialog.title.setVisibility(View.VISIBLE);
                // The line count is only known after the TextView has been laid out, so the
                // gravity choice is posted to run afterwards. A one-line title is centred; a
                // wrapped title, for example two lines, is left-aligned.
                dialog.title.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.title.getLineCount() <= 1) {
                            dialog.title.setGravity(Gravity.CENTER_HORIZONTAL);
                        } else {
                            dialog.title.setGravity(Gravity.LEFT);
                        }
                    }
                });
            }
            return (T) this;
        }

        public T setMessage(int contentId) {
            setMessage(getContext().getResources().getString(contentId));
            return (T) this;
        }

        /**
         * The highlight colour shows behind link text while it is pressed, because the message
         * uses LinkMovementMethod.
         */
        public T setMessageHighlightColor(int color) {
            dialog.content.setHighlightColor(color);
            return (T) this;
        }

        /**
         * Replaces whatever custom view was in the content frame. A view still attached elsewhere
         * is detached first, because ViewGroup.addView throws IllegalStateException for a child
         * that already has a parent.
         */
        public T setContentView2(View contentView) {
            dialog.contentLayout.removeAllViews();
            ViewParent parentView = contentView.getParent();
            if (parentView != null && parentView instanceof ViewGroup) {
                ((ViewGroup) parentView).removeView(contentView);
            }
            dialog.contentLayout.addView(contentView);
            return (T) this;
        }

        /**
         * Unlike setTitle, null or empty text is applied as it is, which clears the message.
         */
        public T setMessage(CharSequence message) {
            dialog.content.setText(message);
            return (T) this;
        }

        public T setMessageGravity(int gravity) {
            dialog.content.setGravity(gravity);
            return (T) this;
        }

        /**
         * Caps the message height in pixels; longer text scrolls inside it through the movement
         * method set in the constructor.
         */
        public T setMessageMaxHeight(int maxHeight) {
            dialog.content.setMaxHeight(maxHeight);
            return (T) this;
        }

        public T setPositiveButtonTextColor(int color) {
            dialog.positiveButton.setTextColor(color);
            return (T) this;
        }

        public T setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
            setPositiveButton(getContext().getString(textId), listener);
            return (T) this;
        }

        /**
         * The button is shown even when listener is null; in that case the constructor's
         * dismiss-only handler stays. Each call with a listener replaces the previous handler.
         */
        public T setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            dialog.positiveButton.setText(text);
            dialog.positiveButton.setVisibility(View.VISIBLE);
            if (listener != null) {
                dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before dismissal and receives the dialog and
                        // BUTTON_POSITIVE. A NoAutoDismissListener leaves the dialog open, so that
                        // listener decides when to close it.
                        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);

                        if (listener instanceof NoAutoDismissListener) {
                            return;
                        }
                        dialog.dismiss();
                    }
                });
            }
            return (T) this;
        }

        public T setNegativeButtonTextColor(int color) {
            dialog.negativeButton.setTextColor(color);
            return (T) this;
        }

        public T setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
            setNegativeButton(getContext().getString(textId), listener);
            return (T) this;
        }

        /**
         * Follows the same rules as setPositiveButton but reports BUTTON_NEGATIVE;
         * setNeutralButton does the same with BUTTON_NEUTRAL.
         */
        public T setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            dialog.negativeButton.setText(text);
            dialog.negativeButton.setVisibility(View.VISIBLE);
            if (listener != null) {
                dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);

                        if (listener instanceof NoAutoDismissListener) {
                            return;
                        }
                        dialog.dismiss();
                    }
                });
            }
            return (T) this;
        }

        public T setNeutralButton(int textId, final DialogInterface.OnClickListener listener) {
            setNeutralButton(getContext().getString(textId), listener);
            return (T) this;
        }

        public T setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            dialog.neutralButton.setText(text);
            dialog.neutralButton.setVisibility(View.VISIBLE);
            if (listener != null) {
                dialog.neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);

                        if (listener instanceof NoAutoDismissListener) {
                            return;
                        }
                        dialog.dismiss();
                    }
                });
            }
            return (T) this;
        }

        public T setCancelable2(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return (T) this;
        }

        public T setCanceledOnTouchOutside2(boolean canceledOnTouchOutside) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return (T) this;
        }

        public T setOnCancelListener(DialogInterface.OnCancelListener listener) {
            dialog.setOnCancelListener(listener);
            return (T) this;
        }

        public T setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dialog.setOnDismissListener(listener);
            return (T) this;
        }

        /**
         * Alias of setCancelable2. setCanceledOnTouchOutside, setContentView, setView, setContent,
         * setMaxHeight, setConfirmButton and setPositiveButtonColor likewise only forward to the
         * methods above.
         */
        public T setCancelable(boolean cancelable) {
            return setCancelable2(cancelable);
        }

        public T setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            return setCanceledOnTouchOutside2(canceledOnTouchOutside);
        }

        public T setContentView(View contentView) {
            return setContentView2(contentView);
        }

        public T setView(View contentView) {
            return setContentView2(contentView);
        }

        public T setContent(int contentId) {
            return setMessage(contentId);
        }

        public T setContent(CharSequence content) {
            return setMessage(content);
        }

        public T setMaxHeight(int maxHeight) {
            return setMessageMaxHeight(maxHeight);
        }

        public T setConfirmButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        public T setPositiveButtonColor(int color) {
            return setPositiveButtonTextColor(color);
        }

        public T setNeutralButtonColor(int color) {
            dialog.neutralButton.setTextColor(color);
            return (T) this;
        }

        /**
         * The colour (resource) behind the dialog's own rounded content, e.g. transparent.
         */
        public T setBackgroundColorRes(int colorRes) {
            // The null check makes this call a no-op when the dialog has no window.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(colorRes);
            }
            return (T) this;
        }

        public AlertDialog2 getDialog() {
            return dialog;
        }

        /**
         * show, showDialog and createAndShow all show and return the same dialog held by this
         * builder.
         */
        public AlertDialog2 show() {
            return createAndShow();
        }

        public AlertDialog2 showDialog() {
            return createAndShow();
        }

        /**
         * Returns the same instance as create(); nothing new is built.
         */
        @Deprecated
        public AlertDialog2 build () {
            return create();
        }

        /**
         * Nothing is built here, because the dialog was created together with the builder.
         * Repeated calls return the one instance.
         */
        public AlertDialog2 create() {
            return dialog;
        }

        /**
         * 创建并显示
         */
        public AlertDialog2 createAndShow() {
            // The local name shadows the field but refers to the same dialog. Showing it twice
            // adds nothing, because BaseDialog.show returns while the dialog is showing or
            // pending.
            AlertDialog2 dialog = build();
            dialog.show();
            return dialog;
        }
    }

    /**
     * Marker interface. The builder's button handlers check for it with instanceof and skip their
     * dismiss() when it is present.
     */
    public interface NoAutoDismissListener extends DialogInterface.OnClickListener {

    }

    /**
     * A button listener that dismisses the dialog itself, so the builder does not dismiss after it.
     */
    public interface OnButtonClickListener extends NoAutoDismissListener {

    }
}

/*
 * Dialog base that keeps show() and dismiss() in step with the owner activity's lifecycle. A show
 * requested before the activity's content has a window token is posted until it has one, and a
 * dismiss while the activity is finishing is skipped. The showPending flag is shared by show(),
 * dismiss() and isShowing(), so a pending show counts as showing and a dismiss cancels it. The
 * dialog is also a Runnable whose run() dismisses it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

public class BaseDialog extends Dialog implements Runnable{

    /**
     * Set true by each show request and cleared by dismiss or by a failed or abandoned show. It is
     * not cleared after a real show, so isShowing() also reports true then.
     */
    private boolean showPending = false;

    public BaseDialog(Context context) {
        super(context);
        initWindow(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        initWindow(context);
    }

    /**
     * Called from both constructors, so it runs while a subclass is still being constructed; an
     * override runs before its own class's field initializers have been applied. The owner
     * activity is set only when the context is an Activity.
     */
    protected void initWindow(Context context) {
        Window thisWindow = getWindow();
        if (thisWindow != null) {
            thisWindow.setGravity(Gravity.CENTER);
        }
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    @Override
    public void show() {
        if (isShowing()) {
            return;
        }
        showPending = true;
        try {
            // Takes this dialog off ThreadUtils' queue; its run() dismisses, so a queued run could
            // otherwise close the dialog being shown now.
            ThreadUtils.removeCallbacks(this);
            Activity activity = getOwnerActivity();
            if (activity == null) {
                super.show();
            } else {
                if (!activity.isFinishing()) {
                    final View content = activity.findViewById(android.R.id.content);
                    // A null window token means the content view is not attached yet. If dismiss()
                    // is called before the posted check runs, it clears showPending and the show
                    // is dropped.
                    if (content != null && content.getWindowToken() == null) {
                        //如果Activity没有走到onResume，在其他生命周期执行show
                        // 当Activity走到resume时，会调用这个Runnable
                        content.post(new Runnable() {
                            @Override
                            public void run() {
                                if (content.getWindowToken() != null && showPending) {
                                    // Calls Dialog.show directly. Calling show() here would return
                                    // early, because isShowing() is true while showPending is set.
                                    BaseDialog.super.show();
                                } else {
                                    showPending = false;
                                }
                            }
                        });
                    } else {
                        super.show();
                    }
                } else {
                    showPending = false;
                }
            }
        } catch (Exception e) {
            // The pending state is dropped so isShowing() does not stay true after a failed show.
            e.printStackTrace();
            showPending = false;
        }
    }

    @Override
    public boolean isShowing() {
        return super.isShowing() || showPending;
    }

    @Override
    public void dismiss() {
        showPending = false;
        try {
            ThreadUtils.removeCallbacks(this);
            Activity activity = getOwnerActivity();
            if (activity == null) {
                super.dismiss();
            } else {
                // When the owner activity is finishing, the real dismiss is skipped; showPending
                // has already been cleared above.
                if (!activity.isFinishing()) {
                    super.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Null entries are skipped. isShowing() includes pending shows, so those are cancelled too.
     */
    public static void dismissAll(BaseDialog... dialogs) {
        for (BaseDialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Lets the dialog itself be posted as a task that dismisses it.
     */
    @Override
    public void run() {
        dismiss();
    }
}

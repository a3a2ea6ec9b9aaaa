/*
 * Funnels the many static show overloads into showWithGravity, which drops empty text and runs
 * showNow on the main thread, either directly or by posting. A single static Toast is kept so each
 * new message cancels the one still on screen. Below Android O, ToastHook uses reflection to wrap
 * the toast's internal handler in SafeToastHandler so a WindowManager.BadTokenException raised
 * while dispatching its messages is swallowed. The overloads taking a Context ignore it and use
 * the application context.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.evtanix.plat.android.HexinApplication;

import java.lang.reflect.Field;

/**
 * 自定义的Toast, 同一时间只显示一个
 * 
 */
public class ToastUtils {
    /**
     * Touched only inside showNow, which always runs on the main thread, so the next toast can
     * cancel this one.
     */
    private static Toast toast;

    public static void showFormatted(int resourceId, Object... args) {
        String message = HexinApplication.getResString(resourceId);
        // args fill the format specifiers of the resource string, e.g. "%d items" with 3 gives "3
        // items".
        message = String.format(message, args);
        show(message);
    }

    public static void showResId(int resId) {
        Context context = HexinApplication.getHxApplication();
        String msg = context.getResources().getString(resId);
        show(msg);
    }

    public static void showResIdWithDuration(int resId, int duration) {
        Context context = HexinApplication.getHxApplication();
        String msg = context.getResources().getString(resId);
        showWithDuration(msg, duration);
    }

    public static void show(final CharSequence text) {
        showWithDuration(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(final CharSequence text) {
        showWithDuration(text, Toast.LENGTH_LONG);
    }

    public static void showWithDuration(final CharSequence text, final int duration) {
        showWithGravity(text, duration, -1);
    }

    public static void showWithGravity(final CharSequence text, final int duration, final int gravity) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Main-thread callers show at once; other threads post the work, so their toast appears
        // after the current UI work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(HexinApplication.getHxApplication(), text, duration, gravity);
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNow(HexinApplication.getHxApplication(), text, duration, gravity);
                }
            });
        }
    }

    private static void showNow(Context context, CharSequence text, int duration, int gravity) {
        if (toast != null) {
            toast.cancel();
        }
        // Only the two platform lengths are passed on: LENGTH_LONG or 4000 becomes long, and every
        // other value becomes short.
        toast = Toast.makeText(context, text, duration==Toast.LENGTH_LONG || duration==4000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);

        try {
            if (gravity != -1) {
                toast.setGravity(gravity, 0, 0);
            }

            // Installed before show, since the toast's handler messages begin then.
            ToastHook.install(toast);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void showWithContext(Context c, final CharSequence text) {
        show(text);
    }

    @Deprecated
    public static void showWithContextDuration(Context c, final CharSequence text, final int duration) {
        showWithDuration(text, duration);
    }

    @Deprecated
    public static void showWithContextDurationGravity(Context c, final CharSequence text, final int duration, final int gravity) {
        // Gravity is not forwarded, so these paths always use the default toast position.
        showWithDuration(text, duration);
    }

    public static void showRes(int resId) {
        showResId(resId);
    }

    public static void show(int resId) {
        showResId(resId);
    }

    public static void show(Context c, final CharSequence text) {
        show(text);
    }

    public static void show(Context c, final CharSequence text, final int duration, final int gravity) {
        showWithContextDurationGravity(c, text, duration, gravity);
    }

    public static void showWithDuration(Context c, final CharSequence text, final int duration, final int gravity) {
        showWithContextDurationGravity(c, text, duration, gravity);
    }

    public static void showToast(int resId) {
        showResId(resId);
    }

    public static void showToast(final CharSequence text) {
        show(text);
    }

    public static void showToast(final CharSequence text, final int duration) {
        showWithDuration(text, duration);
    }

    public static void showToast(Context c, final CharSequence text) {
        show(text);
    }

    public static void showToast(Context c, final CharSequence text, final int duration) {
        showWithDuration(text, duration);
    }

    public static void showToast(Context c, final CharSequence text, final int duration, final int gravity) {
        showWithContextDurationGravity(c, text, duration, gravity);
    }

    public static void showToastMessage(final CharSequence text) {
        show(text);
    }

    public static void showText(final CharSequence text) {
        show(text);
    }

    /**
     * Shows nothing.
     */
    public static void showSilently(final CharSequence text) {

    }

    /**
     * Runs on the same looper as the wrapped handler: dispatch goes through this class,
     * handleMessage hands each message to the original, and a BadTokenException is dropped.
     */
    static class SafeToastHandler extends Handler {

        private Handler target;

        public SafeToastHandler(Handler handler) {
            super(handler.getLooper());
            target = handler;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (WindowManager.BadTokenException e) {
                //ignore!
            }
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }
    }

    static class ToastHook {

        private static Field tnField;

        private static Field handlerField;

        static {
            try {
                // The fields are looked up once; if they are absent they stay null, and install's
                // catch ignores the resulting failure.
                tnField = Toast.class.getDeclaredField("mTN");
                tnField.setAccessible(true);


                handlerField = tnField.getType().getDeclaredField("mHandler");
                handlerField.setAccessible(true);
            } catch(Exception e) {
                //ignore
            }
        }

        public static void install(Toast toast) {
            // From Android O on the hook is skipped.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                return;
            }

            try {
                Object tn = tnField.get(toast);
                Handler handler = (Handler) handlerField.get(tn);
                // Prevents wrapping the same handler twice if install runs again on one toast.
                if (!(handler instanceof SafeToastHandler)) {
                    handlerField.set(tn, new SafeToastHandler(handler));
                }
            } catch (Exception e) {
                //ignore
            }
        }
    }
}

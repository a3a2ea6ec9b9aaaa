/*
 * Shows a floating overlay window with the current frame rate. One shared FpsWindow is reused:
 * getFpsWindow reinitialises it with a context, building a fresh FrameRateCounter, overlay layout
 * and text view. It also registers a listener that writes each reading to the text view and the
 * log. show starts the counter and adds the view to the WindowManager, and hide stops the counter
 * and removes the view. The showing flag, exposed through isShowing, keeps show from adding the
 * same view twice.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.util.perf.fps.Position;

public class FpsMonitor {
    /**
     * Created eagerly and never replaced, so every static call works on the same window state.
     */
    private static final FpsWindow sInstance = new FpsWindow();
    public static boolean isShowing() {
        return sInstance.showing;
    }

    public static FpsWindow getFpsWindow(Context context) {
        return sInstance.init(context);
    }

    public static void hide() {
        sInstance.hide();
    }

    public static class FpsWindow {
        private static final String TAG = FpsWindow.class.getSimpleName();
        private WindowManager windowManager;
        private Context context;
        private View view;
        private TextView fpsText;
        private WindowManager.LayoutParams layoutParams;
        private FrameRateCounter frameCounter;
        private boolean showing = false;

        private FpsWindow init(Context context) {
            // Any visible overlay is torn down first, because the view and counter fields are
            // about to be replaced and the old view could not be removed afterwards.
            if (showing) {
                hide();
            }
            this.context = context;
            frameCounter = new FrameRateCounter();

            layoutParams = createLayoutParams();
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            // With a non-null root and no attach flag, inflate attaches the layout to the new
            // RelativeLayout and returns that wrapper. So view is the wrapper holding the inflated
            // layout.
            view = LayoutInflater.from(this.context).inflate(R.layout.view_fps_window,new RelativeLayout(this.context));
            fpsText = view.findViewById(R.id.tv_fps);

            addListener(new FpsListener3() {
                @Override
                public void onFpsChanged(int fps) {
                    if (fpsText != null) {
                        fpsText.setText(String.valueOf(fps));
                    }
                    Log.i(TAG, "Current FPS: " + String.valueOf(fps));
                }
            });
            return this;
        }
        private LayoutParams createLayoutParams() {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT;
            // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; earlier
            // versions use TYPE_SYSTEM_ALERT.
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_ALERT;
            // The window takes no focus and lets touches outside it reach the windows behind, and
            // it keeps the screen on while displayed.
            params.flags =
                    LayoutParams.FLAG_NOT_FOCUSABLE
                            | LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | LayoutParams.FLAG_KEEP_SCREEN_ON;
            params.format = PixelFormat.TRANSLUCENT;
            params.gravity = Position.BOTTOM_RIGHT.getGravity();
            // Shifts the window 10 pixels in from the horizontal edge chosen by the gravity.
            params.x = 10;
            return params;
        }

        public void show() {
            if (!hasPermission()) {
                ToastUtils.showResId(R.string.no_alert_window_permission);
                return;
            }
            // The counter is started on every call, even when the view is already showing.
            frameCounter.start();
            if (!showing) {
                try {
                    // A failed addView is only printed, and showing still becomes true below.
                    windowManager.addView(view, layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            showing = true;
        }

        public void hide() {
            if (frameCounter != null) {
                frameCounter.stop();
            }
            if (view != null) {
                try {
                    // removeView is attempted even if the view was never added. The resulting
                    // exception is printed and ignored.
                    windowManager.removeView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            showing = false;
        }

        /**
         * Both this and addListener need init to have created frameCounter, which getFpsWindow
         * guarantees for callers using the public entry point.
         */
        public FpsWindow setInterval(int intervalMs) {
            frameCounter.setInterval(intervalMs);
            return this;
        }

        public FpsWindow addListener(FpsListener3 listener) {
            frameCounter.addListener(listener);
            return this;
        }

        private boolean hasPermission() {
            return true;
        }
    }
}

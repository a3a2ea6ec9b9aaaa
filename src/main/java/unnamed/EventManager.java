/*
 * Keeps one process-wide registry of floating overlay windows keyed by an int type, and attaches
 * or detaches their views through the system WindowManager. Type 1 is the FPS panel and type 2 is
 * its close button. createWindow(1) builds both. The tracer's listener callbacks later call
 * showWindow(1) and hideWindow(1), which add or remove the close button together with the panel.
 * Clicking the close button hides the panel, unregisters it from the frame-rate tracer and deletes
 * both registry entries, so a later createWindow(1) can build them afresh.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.evtanix.android.futures.R;

import java.util.HashMap;
import java.util.Map;

public class EventManager {

    /**
     * Single shared instance, created lazily in getInstance.
     */
    private static EventManager instance;

    private WindowManager windowManager;
    private Context context;

    /**
     * Registry keyed by window type: 1 maps to the FPS panel and 2 to its close button. A key that
     * is present blocks re-creation in createWindow.
     */
    private Map<Integer, LevitatedWindow> windows = new HashMap<>();

    private EventManager(Context context) {
        // Keeps only the application context, so the singleton does not hold on to whatever
        // Activity was passed in.
        this.context = context.getApplicationContext();
        this.windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized EventManager getInstance(Context context) {
        // Synchronized, so concurrent first calls build one instance; later calls ignore their
        // context argument.
        if (instance == null) {
            instance = new EventManager(context);
        }
        return instance;
    }

    /**
     * create window
     */

    public void createWindow(int type) {
        // An existing entry, shown or hidden, makes this a no-op; only onCloseClicked removes
        // entries.
        if (windows.containsKey(type)) {
            Log.e("LevitatedWindowManager", "createLevitatedWindow: already contain this type of window");
            return;
        }
        // Only type 1 has a builder; any other type creates nothing.
        if (1 == type) {
            createFpsWindows();
        }
    }

    /**
     * add or remove window from windowmanager
     */

    public synchronized void showWindow(int type) {
        // Acts only when the window exists and is currently hidden, so repeated calls do not add
        // the same view twice.
        if (windows.containsKey(type) && windows.get(type) != null && !windows.get(type).isShown()) {
            LevitatedWindow windowInfo = windows.get(type);
            windowManager.addView(windowInfo.getView(), windowInfo.getParams());
            windowInfo.setShown(true);
            // 展示关闭按钮
            LevitatedWindow closeWindowInfo = windows.get(2);
            // The close button has no shown flag of its own; it is added whenever the panel is
            // added and relies on hideWindow removing it each time.
            if (closeWindowInfo != null) {
                windowManager.addView(closeWindowInfo.getView(), closeWindowInfo.getParams());
            }
        }
    }

    public synchronized void hideWindow(int type) {
        // Mirror of showWindow that acts only on a shown window; removeViewImmediate detaches the
        // view synchronously before the flag is cleared.
        if (windows.containsKey(type) && windows.get(type) != null && windows.get(type).isShown()) {
            LevitatedWindow windowInfo = windows.get(type);
            windowManager.removeViewImmediate(windowInfo.getView());
            windowInfo.setShown(false);
            // 隐藏关闭按钮
            LevitatedWindow closeWindowInfo = windows.get(2);
            if (closeWindowInfo != null) {
                windowManager.removeViewImmediate(closeWindowInfo.getView());
            }
        }
    }

    private void createFpsWindows() {
        // Without overlay permission nothing is created or registered, so a later createWindow(1)
        // tries again.
        if (FloatWindowPermissionManager.getInstance().hasPermission(context)) {
            View view = LayoutInflater.from(context).inflate(R.layout.floatwindow_performance_fps, null);
            WindowManager.LayoutParams params = createFpsLayoutParams();
            setWindowType(params);
            FpsLevitatedWindow fpsWindowInfo = new FpsLevitatedWindow(this, view, params);
            // Registered before the listener is added, so a callback that arrives right away finds
            // type 1 in showWindow.
            windows.put(1, fpsWindowInfo);
            ServiceLocator.getInstance().getPlugin(FrameRateTracer.class).addListener(fpsWindowInfo);

            //创建关闭Button
            Button closeBtn = new Button(context);
            closeBtn.setBackgroundResource(R.drawable.close);
            WindowManager.LayoutParams closeParams = createCloseLayoutParams();
            // The click handler captures this panel instance so that it unregisters exactly this
            // listener.
            closeBtn.setOnClickListener(v -> onCloseClicked(fpsWindowInfo, v));
            CloseButtonWindow closeWindowInfo = new CloseButtonWindow(this, closeBtn, closeParams);
            windows.put(2, closeWindowInfo);
        }
    }

    private void onCloseClicked(FpsLevitatedWindow fpsWindowInfo, View v) {
        // Hides first, while both entries still exist, so both views leave the screen before the
        // entries are dropped.
        hideWindow(1);
        FrameRateTracer fpsTracer = ServiceLocator.getInstance().getPlugin(FrameRateTracer.class);
        fpsTracer.removeListener(fpsWindowInfo);
        // Stops the tracer only when no other listener still wants frame data.
        if (fpsTracer.getListenerCount() == 0) {
            fpsTracer.stop();
        }
        // Removing both keys lets createWindow(1) rebuild the panel and the button later.
        windows.remove(1);
        windows.remove(2);
    }

    /**
     * 设置WindowManager.LayoutParams
     */


    private WindowManager.LayoutParams createFpsLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        setWindowType(params);
        // Not focusable and not touchable, so the panel only displays data and all touches pass
        // through to what lies beneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // Full screen width, 160dp tall, half transparent, pinned to the top-left corner.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = context.getResources().getDimensionPixelOffset(R.dimen.dimen_160dp);
        params.alpha = 0.5f;
        params.gravity = Gravity.START | Gravity.TOP;
        return params;
    }

    private WindowManager.LayoutParams createCloseLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = context.getResources().getDimensionPixelOffset(R.dimen.dimen_20dp);
        params.height = context.getResources().getDimensionPixelOffset(R.dimen.dimen_20dp);
        params.gravity = Gravity.END | Gravity.TOP;
        // The transparent pixel format lets the drawable's transparent areas show what is behind
        // the button.
        params.format = PixelFormat.TRANSPARENT;
        // NOT_TOUCH_MODAL sends touches outside the 20dp button to the windows behind it, while
        // the button itself stays clickable.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        setWindowType(params);
        // Margins are fractions of the screen size, so 0.01 offsets the button by 1% from the
        // top-right corner.
        params.horizontalMargin = 0.01f;
        params.verticalMargin = 0.01f;
        return params;
    }


    private void setWindowType(WindowManager.LayoutParams layoutParams) {
        // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for overlays; Android 7.x gets
        // TYPE_PHONE and older releases get TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
    }
}

/*
 * Shows and hides a small and a big floating overlay view, each held in a static field and added
 * through one cached WindowManager. showSmallWindow tears down any old small view, picks a size
 * state, builds the view through FloatWindowFactory and reuses layout params saved per
 * orientation. The big window takes its horizontal side from those small-window params. Public
 * show and hide calls lock on the class. updateWindowLayout and refreshWindows re-attach or
 * restart the windows later through ThreadUtils.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.evtanix.android.component.FloatWindowLocation;
import com.evtanix.android.component.FloatWindowSizeState;
import com.evtanix.android.floatwindow.FloatWindowBigView;
import com.evtanix.android.floatwindow.FloatWindowSmallBaseView;
import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpDingPanRecord;
import com.evtanix.plat.android.HexinApplication;

public class FloatWindowManager {
    @SuppressLint({ "StaticFieldLeak" })
    private static FloatWindowSmallBaseView smallWindow;
    @SuppressLint({ "StaticFieldLeak" })
    private static FloatWindowBigView bigWindow;
    /**
     * One params object per orientation, chosen through getCurrentParams and setCurrentParams, so
     * a later show reuses the x/y held from the last show in that orientation.
     */
    private static WindowManager.LayoutParams portraitParams;
    private static WindowManager.LayoutParams landscapeParams;
    /**
     * Created once; its type and format are never reset, but size and gravity are set again for
     * each new big view.
     */
    private static WindowManager.LayoutParams bigWindowParams;
    /**
     * Filled from the first context passed in; later contexts are ignored.
     */
    private static WindowManager windowManager;
    /**
     * The size state last applied: 0 or 1 from the saved preference, 2 with no network, 3 when the
     * models are empty.
     */
    private static int windowSizeState;

    static {
        // Reading the preference here lets the first showSmallWindowDefault call use the saved
        // size.
        FloatWindowManager.windowSizeState = getSavedSizeState();
    }

    public static synchronized void showSmallWindowDefault(final Context context) {
        showSmallWindow(context, FloatWindowManager.windowSizeState);
    }

    /**
     * Only calls EventManager with argument 1 and stops the FrameRateTracer plugin; neither window
     * field is cleared here.
     */
    public static synchronized void dismissFloatWindows(final Context context) {
        EventManager.getInstance(context).showWindow(1);
        ServiceLocator.getInstance().getPlugin(FrameRateTracer.class).stop();
    }

    @SuppressLint({ "RtlHardcoded" })
    public static synchronized void showSmallWindow(final Context context, int screenState) {
        final WindowManager windowManager = getWindowManager(context);
        final Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        final int y = point.y;
        // The old view is removed and destroyed first, so two small views are never attached at
        // once. A failed removeView is only logged, and destroy still runs.
        if (FloatWindowManager.smallWindow != null) {
            if (FloatWindowManager.smallWindow.isAttachedToWindow()) {
                try {
                    windowManager.removeView(FloatWindowManager.smallWindow);
                }
                catch (IllegalArgumentException ex3) {
                    AppLog.logThrowable(ex3);
                }
            }
            FloatWindowManager.smallWindow.destroy();
            FloatWindowManager.smallWindow = null;
        }
        // The argument can be overridden. No network forces 2; empty models force 3; a 2 or 3
        // passed in while both are fine becomes the saved state. For example, showSmallWindow(ctx,
        // 3) with network and models present and a STANDARD preference ends as 0.
        if (!NetworkUtils.isNetworkConnected()) {
            screenState = 2;
        }
        else if (SelfStockFloatManager.isModelsEmpty()) {
            screenState = 3;
        }
        else if (screenState == 3 || screenState == 2) {
            screenState = getSavedSizeState();
        }
        // This is stored before the view is built, so isSpecialState already reports the new
        // state.
        FloatWindowManager.windowSizeState = screenState;
        FloatWindowManager.smallWindow = FloatWindowFactory.create(context, screenState);
        WindowManager.LayoutParams portraitParams;
        // Type, flags, gravity and start position are set only when this orientation has no params
        // yet; a reused object keeps whatever x/y it now holds.
        if ((portraitParams = getCurrentParams()) == null) {
            portraitParams = new WindowManager.LayoutParams();
            // From O on, apps must use TYPE_APPLICATION_OVERLAY for overlays; N up to O uses
            // TYPE_PHONE, and anything older uses TYPE_TOAST.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                portraitParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                portraitParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            else {
                portraitParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
            portraitParams.format = PixelFormat.RGBA_8888;
            // FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCH_MODAL, so touches outside the window
            // still reach the app behind it.
            portraitParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // With a screen height of 1920 the window starts 960 px down
            // from the top edge.
            portraitParams.gravity = Gravity.TOP | Gravity.RIGHT;
            portraitParams.x = 0;
            portraitParams.y = y / 2;
        }
        // Size is set again on every call because it depends on the view that the size state just
        // chose.
        portraitParams.width = FloatWindowManager.smallWindow.getViewWidth();
        portraitParams.height = FloatWindowManager.smallWindow.getViewHeight();
        // The view and the orientation slot share one params object, so updateWindowLayout re-adds
        // with the same values the view holds.
        FloatWindowManager.smallWindow.setParams(portraitParams);
        portraitParams.windowAnimations = R.style.anim_floatwindow;
        setCurrentParams(portraitParams);
        try {
            // If addView fails, the error is only printed and smallWindow stays non-null.
            windowManager.addView(FloatWindowManager.smallWindow, portraitParams);
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Params are left in place, so the next showSmallWindow reuses the position. The field is
     * nulled even if removeView threw.
     */
    public static synchronized void hideSmallWindow(final Context context) {
        if (FloatWindowManager.smallWindow != null) {
            final WindowManager windowManager = getWindowManager(context);
            try {
                windowManager.removeView(FloatWindowManager.smallWindow);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            FloatWindowManager.smallWindow.destroy();
        }
        FloatWindowManager.smallWindow = null;
    }

    @SuppressLint({ "RtlHardcoded" })
    public static synchronized void showBigWindow(final Context context, final FloatWindowLocation floatWindowLocation) {
        final WindowManager windowManager = getWindowManager(context);
        // If a big view already exists, the whole call is a no-op, and the requested location is
        // ignored.
        if (FloatWindowManager.bigWindow == null) {
            FloatWindowManager.bigWindow = new FloatWindowBigView(context);
            if (FloatWindowManager.bigWindowParams == null) {
                FloatWindowManager.bigWindowParams = new WindowManager.LayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    FloatWindowManager.bigWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FloatWindowManager.bigWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
                else {
                    FloatWindowManager.bigWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
                FloatWindowManager.bigWindowParams.format = PixelFormat.RGBA_8888;
            }
            FloatWindowManager.bigWindowParams.width = FloatWindowManager.bigWindow.getViewWidth();
            FloatWindowManager.bigWindowParams.height = FloatWindowManager.bigWindow.getViewHeight();
            FloatWindowManager.bigWindow.findViewById(R.id.big_window_layout).setBackgroundColor(ColorUtils.getColor(context, R.color.color_ffffff_212125_night));
            // BOTTOM anchors the window at the bottom edge, and any other location centres it
            // vertically. The side follows the small window: default small gravity TOP|RIGHT masks
            // to RIGHT, so the result is BOTTOM|RIGHT.
            if (floatWindowLocation == FloatWindowLocation.BOTTOM) {
                WindowManager.LayoutParams bigWindowParams = FloatWindowManager.bigWindowParams;
                final byte b = Gravity.BOTTOM;
                int n;
                if (isGravityLeft()) {
                    n = Gravity.LEFT;
                }
                else {
                    n = Gravity.RIGHT;
                }
                bigWindowParams.gravity = (n | b);
            }
            else {
                WindowManager.LayoutParams bigWindowParams2 = FloatWindowManager.bigWindowParams;
                final byte b2 = Gravity.CENTER_VERTICAL;
                int n2;
                if (isGravityLeft()) {
                    n2 = Gravity.LEFT;
                }
                else {
                    n2 = Gravity.RIGHT;
                }
                bigWindowParams2.gravity = (n2 | b2);
            }
            FloatWindowManager.bigWindowParams.windowAnimations = R.style.anim_floatwindow;
            try {
                // If addView fails, the error is only printed and bigWindow stays non-null.
                windowManager.addView(FloatWindowManager.bigWindow, FloatWindowManager.bigWindowParams);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static synchronized void showBigWindowAtSavedLocation(final Context context) {
        // A stored value equal to MIDDLE's ordinal picks MIDDLE; any other stored value picks
        // BOTTOM.
        showBigWindow(context, (SpDingPanRecord.getFloatPaneLocation() == FloatWindowLocation.MIDDLE.ordinal()) ? FloatWindowLocation.MIDDLE : FloatWindowLocation.BOTTOM);
    }

    public static synchronized void hideBigWindow(final Context context) {
        if (FloatWindowManager.bigWindow != null) {
            final WindowManager windowManager = getWindowManager(context);
            try {
                windowManager.removeView(FloatWindowManager.bigWindow);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            FloatWindowManager.bigWindow.destroy();
        }
        FloatWindowManager.bigWindow = null;
    }

    /**
     * Does nothing unless ProcessStatus asks for a relayout. The work runs 200 ms later, outside
     * this lock, and each getter it calls locks on its own.
     */
    public static synchronized void scheduleWindowRelayout() {
        if (!ProcessStatus.needsWindowRelayout()) {
            return;
        }
        ThreadUtils.postDelayed(() -> updateWindowLayout(), 200L);
    }

    /**
     * Re-attaches whichever window is visible, with the small window checked first; the big one is
     * only re-added when the small one is absent or not visible.
     */
    private static void updateWindowLayout() {
        final WindowManager windowManager = getWindowManager(HexinApplication.getHxApplication());
        if (windowManager == null) {
            return;
        }
        if (getSmallWindow() != null && getSmallWindow().getVisibility() == View.VISIBLE) {
            try {
                final WindowManager.LayoutParams smallParams = getCurrentParams();
                // After a rotation, the new orientation's slot may still be null, and then the
                // small view is left as it is.
                if (smallParams != null) {
                    windowManager.removeView(getSmallWindow());
                    windowManager.addView(getSmallWindow(), smallParams);
                }
            }
            catch (Exception ex2) {
                AppLog.logThrowable(ex2);
            }
        }
        else if (getBigWindow() != null && getBigWindow().getVisibility() == View.VISIBLE) {
            try {
                windowManager.removeView(getBigWindow());
                windowManager.addView(getBigWindow(), FloatWindowManager.bigWindowParams);
            }
            catch (Exception ex) {
                AppLog.logThrowable(ex);
            }
        }
    }

    @SuppressLint({ "RtlHardcoded" })
    private static boolean isGravityLeft() {
        final WindowManager.LayoutParams currentParams = getCurrentParams();
        // 0xF keeps the horizontal gravity bits. With no params yet, left is
        // assumed.
        return currentParams == null || (currentParams.gravity & 0xF) == Gravity.LEFT;
    }

    /**
     * Any orientation other than portrait, including undefined, uses the landscape slot.
     */
    private static WindowManager.LayoutParams getCurrentParams() {
        return isPortrait() ? FloatWindowManager.portraitParams : FloatWindowManager.landscapeParams;
    }

    private static void setCurrentParams(final WindowManager.LayoutParams layoutParams) {
        if (isPortrait()) {
            FloatWindowManager.portraitParams = layoutParams;
        }
        else {
            FloatWindowManager.landscapeParams = layoutParams;
        }
    }

    private static WindowManager getWindowManager(final Context context) {
        if (FloatWindowManager.windowManager == null) {
            FloatWindowManager.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        }
        return FloatWindowManager.windowManager;
    }

    public static synchronized FloatWindowSmallBaseView getSmallWindow() {
        return FloatWindowManager.smallWindow;
    }

    public static synchronized FloatWindowBigView getBigWindow() {
        return FloatWindowManager.bigWindow;
    }

    /**
     * Maps STANDARD to 0 and any other stored value to 1; it never returns 2 or 3.
     */
    public static int getSavedSizeState() {
        return (SpDingPanRecord.getFloatWindowSize() == FloatWindowSizeState.STANDARD.ordinal()) ? 0 : 1;
    }

    public static boolean isSpecialState() {
        final int state = FloatWindowManager.windowSizeState;
        return state == 3 || state == 2;
    }

    /**
     * Picks what to restart before stopFloatWindow runs. The stop runs now and the restart fires
     * 1000 ms later; the small window takes priority when both exist.
     */
    public static void refreshWindows() {
        if (getSmallWindow() != null) {
            ThreadUtils.postDelayed(SelfStockFloatManager::startFloatWindow, 1000L);
        }
        else if (getBigWindow() != null) {
            ThreadUtils.postDelayed(() -> restoreBigWindow(), 1000L);
        }
        SelfStockFloatManager.stopFloatWindow();
    }

    /**
     * Uses the application context because this runs from a delayed task.
     */
    private static void restoreBigWindow() {
        showBigWindowAtSavedLocation(HexinApplication.getHxApplication());
    }

    /**
     * Compares with Configuration's landscape constant; both this and isPortrait are false when
     * the orientation is undefined.
     */
    public static boolean isLandscape() {
        return HexinApplication.getHxApplication().getResources().getConfiguration().orientation == 2;
    }

    public static boolean isPortrait() {
        return HexinApplication.getHxApplication().getResources().getConfiguration().orientation == 1;
    }
}

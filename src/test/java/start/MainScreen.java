package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.AndroidLogoActivity;
import com.evtanix.plat.android.Hexin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start as the program runs it (as StartTest does): launcher, consent agreed, then Hexin. */
public final class MainScreen {

    private MainScreen() {
    }

    /** Starts the stand-in servers and the program; returns the main screen's controller. */
    public static ActivityController<Hexin> start(AndroidHost host) throws Exception {
        stubserver.Main.startIfAbsent();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, AndroidLogoActivity.class);
        Activity launcher = Robolectric.buildActivity(AndroidLogoActivity.class, launch).setup().get();
        host.idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent == null || !click(consent.getWindow().getDecorView(), app.getString(R.string.str_agree))) {
            throw new IllegalStateException("no consent dialog");
        }
        Intent next = null;
        for (int i = 0; i < 400 && next == null; i++) {
            host.idle();
            next = shadowOf(launcher).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(20);
            }
        }
        if (next == null) {
            throw new IllegalStateException("the launcher opened no screen");
        }
        ActivityController<Hexin> main = Robolectric.buildActivity(Hexin.class, next).setup();
        host.idle();
        return main;
    }

    /** Clicks the clickable view under root showing text. */
    public static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isClickable()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (click(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

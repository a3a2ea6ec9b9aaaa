package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.TabWidget;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The program's start for the job tests (AndroidHost.startToMainScreen, with the stand-in servers
 * running) and the few moves a user makes there (a tab, a tap on a text, the next activity).
 */
public final class MainScreen {

    public final Application app = RuntimeEnvironment.getApplication();
    public final AndroidHost host = new AndroidHost(app);
    public Hexin main;

    public static MainScreen start() throws Exception {
        MainScreen s = new MainScreen();
        s.main = s.host.startToMainScreen();
        return s;
    }

    public void tab(int index) {
        TabWidget tabs = main.findViewById(R.id.tab_widget);
        assertTrue(tabs.getChildAt(index).performClick());
        host.idle();
    }

    public int pageId() {
        return MiddlewareProxy.getUiManager().getCurrentPage().getPageId();
    }

    public void await(String what, BooleanSupplier done) throws InterruptedException {
        if (!host.await(400, done)) {
            System.out.println("SCREEN " + texts(main.getWindow().getDecorView()));
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** The next activity the program started from the given one, made and brought up. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        host.idle();
        return activity;
    }

    /**
     * Signs an app user in as a user does (see SIGNIN.md): the avatar opens the personal centre,
     * whose login call opens the login screen; its account-and-password mode logs in; returns once
     * the session holds the user and the screen has closed.
     */
    public void signIn(String user, String password) throws Exception {
        assertTrue(main.findViewById(R.id.navi_title_userAvatar_bar).performClick());
        host.idle();
        all(main.findViewById(R.id.page_content), com.evtanix.plat.android.personalCenter.PersonalCenterPage.class)
                .get(0).gotoLogin(main, null, false);
        Activity login = next(main);
        await("the login screen", () -> login.findViewById(R.id.btn_login) != null);
        assertTrue(login.findViewById(R.id.tv_change_mode).performClick());
        ((android.widget.EditText) login.findViewById(R.id.user_name_input)).setText(user);
        ((android.widget.EditText) login.findViewById(R.id.password_input)).setText(password);
        ((android.widget.CheckBox) login.findViewById(R.id.check_protocol)).setChecked(true);
        assertTrue(login.findViewById(R.id.btn_login).performClick());
        await("signed in", () -> user.equals(MiddlewareProxy.getUserInfo().getUserName()) && login.isFinishing());
        for (int i = 0; i < 50; i++) { // the pages the login's listeners open
            host.idle();
            Thread.sleep(20);
        }
    }

    public static boolean click(View view, String text) {
        View v = find(view, text);
        return v != null && v.performClick();
    }

    /** The first clickable view showing the text, or holding a view that shows it. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View v = view;
            while (v != null && !v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v != null && v.isClickable() ? v : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View v = find(group.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    public static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(view, type, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, out);
            }
        }
    }

    /** The texts the view tree shows, for a failure's message. */
    public static String texts(View view) {
        StringBuilder b = new StringBuilder();
        for (TextView t : all(view, TextView.class)) {
            if (t.getText().length() > 0) {
                b.append('[').append(t.getText()).append(']');
            }
        }
        return b.toString();
    }
}

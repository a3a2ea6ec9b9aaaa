/*
 * Shows AlertDialog2 dialogs on a Robolectric activity and clicks their buttons by view id. show
 * idles the main looper after Builder.show so that posted work has run before any check, and
 * clicks records the button constant each listener receives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.evtanix.android.futures.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertDialog2Test {

    private Activity activity;
    /**
     * Each test gets a fresh instance, so the list starts empty; the first test clears it by hand
     * before reusing it for the neutral button.
     */
    private final List<Integer> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AlertDialog2 show(AlertDialog2.Builder<?> builder) {
        AlertDialog2 dialog = builder.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void buttonsCallTheirListenerAndDismissUnlessTheListenerDismissesItself() {
        AlertDialog2 dialog = show(AlertDialog2.newBuilder(activity)
                .setTitle("Notice")
                .setMessage("Continue?")
                .setPositiveButton("OK", (d, which) -> clicks.add(which))
                .setNegativeButton("Cancel", null));
        assertTrue(dialog.isShowing());
        // A plain click listener runs and then the dialog closes by itself.
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
        assertFalse(dialog.isShowing());

        // A button without a listener only dismisses.
        dialog = show(AlertDialog2.newBuilder(activity).setNegativeButton("Cancel", null));
        dialog.findViewById(R.id.negativeButton).performClick();
        assertFalse(dialog.isShowing());

        // An OnButtonClickListener decides itself when the dialog goes.
        clicks.clear();
        // The cast picks the OnButtonClickListener overload of setNeutralButton; with it the click
        // is recorded but the dialog stays showing until the listener dismisses it.
        dialog = show(AlertDialog2.newBuilder(activity)
                .setNeutralButton("Later", (AlertDialog2.OnButtonClickListener) (d, which) -> clicks.add(which)));
        dialog.findViewById(R.id.neutralButton).performClick();
        assertEquals(List.of(DialogInterface.BUTTON_NEUTRAL), clicks);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void dividerIsHiddenWhenNoButtonIsSet() {
        AlertDialog2 dialog = show(AlertDialog2.newBuilder(activity).setMessage("Saved"));
        // With no button set the divider is GONE; one positive button, even without a listener,
        // makes it VISIBLE.
        assertEquals(View.GONE, dialog.findViewById(R.id.divider).getVisibility());
        dialog = show(AlertDialog2.newBuilder(activity).setPositiveButton("OK", null));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.divider).getVisibility());
    }
}

/*
 * Builds DialogFactory's confirm dialogs in a Robolectric activity, checks which views carry which
 * text and when the cancel button exists, and checks that createWeituoConfirmDialog returns null
 * for a null text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.evtanix.android.futures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The confirm and prompt dialogs that the trade pages ask DialogFactory for. */
@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

    @Test
    public void aConfirmDialogPutsTheMainTextOnOkAndWithoutACancelTextIsAOneButtonPrompt() {
        // setup() takes the activity through create, start and resume, giving the dialogs a live
        // window to show in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomDialog confirm = DialogFactory.createConfirmDialog(activity, "Notice", "Cancel the order?", "Yes", "No");
        confirm.show();
        assertTrue(confirm.isShowing());
        assertEquals("Cancel the order?", text(confirm, R.id.prompt_content));
        assertEquals("Yes", text(confirm, R.id.ok_btn));
        assertEquals("No", text(confirm, R.id.cancel_btn));

        // An empty cancel text leaves no cancel_btn view at all, not a blank button.
        CustomDialog prompt = DialogFactory.createConfirmDialog(activity, "Notice", "Saved", "OK", "");
        prompt.show();
        assertEquals("OK", text(prompt, R.id.ok_btn));
        assertNull(prompt.findViewById(R.id.cancel_btn));

        // every text is needed: a missing one gives no dialog
        assertNull(DialogFactory.createWeituoConfirmDialog(activity, "Notice", null, "No", "Yes"));
    }

    /**
     * Casts the view found under id to TextView; a missing view would throw NullPointerException
     * here.
     */
    private static String text(CustomDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

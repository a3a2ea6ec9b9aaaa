/*
 * Shows two CustomDialogs on an activity that is created and started but not resumed, and checks
 * which of them reaches the screen once it is resumed and visible.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The program's dialogs (BaseDialog and its subclasses) shown while their page is not yet on screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {

    @Test
    public void aDialogShownBeforeItsActivityIsOnScreenWaitsForItUnlessDismissedMeanwhile() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create().start();
        CustomDialog waiting = new CustomDialog(controller.get());
        CustomDialog dismissed = new CustomDialog(controller.get());
        waiting.show();
        dismissed.show();
        dismissed.dismiss();
        assertTrue(waiting.isShowing());
        // isShowing already reports true, but the dialog is not yet in Robolectric's shown list
        // while the activity is off screen.
        assertFalse(ShadowDialog.getShownDialogs().contains(waiting));

        controller.resume().visible();
        // Idling the main looper after resume and visible lets the held show run; the dialog
        // dismissed meanwhile must not appear.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getShownDialogs().contains(waiting));
        assertFalse(ShadowDialog.getShownDialogs().contains(dismissed));
        assertFalse(dismissed.isShowing());
    }
}

package unnamed;

import android.view.MotionEvent;

/**
 * Touch event helper: the action of an event without its pointer index bits.
 */
public class MotionEventHelper {

    public static int getActionMasked(MotionEvent event) {
        return event.getAction() & MotionEvent.ACTION_MASK;
    }
}

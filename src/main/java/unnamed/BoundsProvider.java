/*
 * Maps requested drawable bounds into a supplied Rect and returns the Rect to use.
 */
package unnamed;

import android.graphics.Rect;

public interface BoundsProvider {
    Rect getBounds(Rect rect, int left, int top, int right, int bottom);
}

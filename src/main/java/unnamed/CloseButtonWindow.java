/*
 * Holds the close button's view and layout params so EventManager can add and remove it like the
 * FPS window.
 */
package unnamed;

import android.view.View;
import android.view.WindowManager;

public class CloseButtonWindow extends LevitatedWindow {

  public CloseButtonWindow(EventManager eventManager, View view,
      WindowManager.LayoutParams params) {
    super(eventManager, view, params);
  }
}

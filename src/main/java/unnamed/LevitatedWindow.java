/*
 * Base holder for a floating window: its view, its layout params, a shown flag kept by
 * EventManager, and a back-reference that subclasses use to show or hide themselves.
 */
package unnamed;

import android.view.View;
import android.view.WindowManager;

public class LevitatedWindow {
  protected EventManager manager;
  /**
   * Only a flag; setting it neither adds nor removes the view.
   */
  protected boolean shown;
  protected View view;
  protected WindowManager.LayoutParams params;

  protected LevitatedWindow(EventManager manager,
      View view,
      WindowManager.LayoutParams params) {
    this.view = view;
    this.params = params;
    this.manager = manager;
  }

  public boolean isShown() {
    return shown;
  }

  public void setShown(boolean shown) {
    this.shown = shown;
  }

  public View getView() {
    return view;
  }

  public WindowManager.LayoutParams getParams() {
    return params;
  }
}

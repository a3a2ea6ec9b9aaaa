/*
 * An ActionHandler that maps passport action strings to LoginCallback calls by substring match:
 * closing the window, closing it and refreshing the passport, closing with a relogin notice, or
 * switching user.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

public class PassportActionHandler implements ActionHandler
{
  private LoginCallback callback;
  private Context context;
  
  public PassportActionHandler(LoginCallback callback, Context context)
  {
    this.callback = callback;
    this.context = context;
  }
  
  public boolean handleAction(String action, String[] vars, Object extra)
  {
    // Without a callback, every action is reported as unhandled.
    if (callback == null) {
      return false;
    }
    // This test must come before the plain close_window test, because this action also contains
    // close_window; in the other order the passport would not be refreshed.
    if (action.contains("close_window_refresh_passport"))
    {
      callback.closeWindow();
      MiddlewareProxy.refreshPassport();
      return true;
    }
    if (action.contains("close_window"))
    {
      callback.closeWindow();
      return true;
    }
    if (action.contains("docookie"))
    {
      String notice = context.getResources().getString(R.string.relogin_notice);
      callback.close(true, notice);
      return true;
    }
    if (action.contains("changeUser"))
    {
      // The stored Context is cast to Activity, so this branch needs the handler to have been
      // built with an Activity.
      callback.gotoLogin((Activity)context, null, true);
      return true;
    }
    return false;
  }
}

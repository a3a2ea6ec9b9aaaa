/*
 * Callbacks that end the login flow: close it with a relogin flag, close its window, open login
 * for an account, or take the no-login path.
 */
package unnamed;

import android.app.Activity;

public interface LoginCallback
{
  public abstract void close(boolean relogin, String message);
  
  public abstract void closeWindow();
  
  public abstract void gotoLogin(Activity activity, String account, boolean changeUser);
  
  public abstract void gotoNoLogin();
}

/*
 * A lazily created, process-wide holder for one LoginCallback. getInstance is synchronized, but
 * the callback field is set and read without locking, and it is null until setCallback runs.
 */
package unnamed;

public class LoginCallbackHolder
{
  private static LoginCallbackHolder instance;
  private LoginCallback callback;
  
  private LoginCallbackHolder() {}
  
  public static synchronized LoginCallbackHolder getInstance()
  {
    if (instance == null) {
      instance = new LoginCallbackHolder();
    }
    return instance;
  }
  
  public LoginCallback getCallback()
  {
    return callback;
  }
  
  public void setCallback(LoginCallback callback)
  {
    this.callback = callback;
  }
}

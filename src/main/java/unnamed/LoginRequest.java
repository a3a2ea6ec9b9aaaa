/*
 * A login task built on AuthClientTask. request sends a middleware request tagged with this task's
 * instanceId. An error shows its message as a toast before the base handling runs. A result starts
 * a background follow-up request and makes sure TechDataManager has its defaults. On cancel,
 * UI-thread work clears the last page node when a UiManager exists, sends the registered
 * LoginCallback to its no-login path, and calls onAuthSuccess on the optional AuthListener.
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;

public class LoginRequest extends AuthClientTask
{
  private AuthListener authListener;

  public LoginRequest()
  {
  }

  public LoginRequest(AuthListener authListener)
  {
    this.authListener = authListener;
  }

  public void request()
  {
    super.request();
    MiddlewareProxy.request(2024, 1024, instanceId, "");
  }

  public void onCancel()
  {
    super.onCancel();
    ThreadUtils.runOnUiThread(new Runnable()
    {
      public void run()
      {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null)
          MiddlewareProxy.setLastPageNode((ActivityContext) null);
        LoginCallback callback = LoginCallbackHolder.getInstance().getCallback();
        if (callback != null)
          callback.gotoNoLogin();
        if (authListener != null)
          authListener.onAuthSuccess();
      }
    });
  }

  public boolean onError(int code, String message)
  {
    ToastUtils.showWithContext(MiddlewareProxy.getCurrentActivity(), message);
    return super.onError(code, message);
  }

  public void onResult(int result)
  {
    MiddlewareProxy.requestInBackGround(2201, -1, -1, 1, "", false);
    TechDataManager.getInstance().ensureDefaults();
  }
}

package unnamed;

/**
 * Reports the events of a login task.
 */
public class LoginEventHelper {

    public static void onLoginSuccess(String userName) {
        AppLog.logInfo("AM_LOGIN", "onLoginSuccess userName=" + userName);
    }
}

/*
 * An AuthStartListener that writes one info log line per login start, tagged with its own class
 * name and the given loginType.
 */
package unnamed;

/**
 * 会话服务处理: logs the start of each login.
 */
public class SessionStartHandler implements AuthStartListener {

    private final LoginService loginService;

    public SessionStartHandler(LoginService loginService) {
        this.loginService = loginService;
    }

    @Override
    public void onAuthStart(int loginType) {
        AuthLogger.info("SessionStartHandler.onAuthStart() loginType={}", loginType);
    }
}

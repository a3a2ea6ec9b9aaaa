/*
 * An AuthStartListener whose only action is one info log line per login start, carrying the
 * loginType number it receives.
 */
package unnamed;

/**
 * 会话服务监听器: logs the start of each login.
 */
public class SessionServiceTask implements AuthStartListener {

    private final AuthParamsSource serverParams;

    public SessionServiceTask(AuthParamsSource serverParams) {
        this.serverParams = serverParams;
    }

    @Override
    public void onAuthStart(int loginType) {
        AuthLogger.info("SessionServiceTask.onAuthStart() loginType={}", loginType);
    }
}

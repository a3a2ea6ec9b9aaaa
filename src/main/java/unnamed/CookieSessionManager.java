package unnamed;

import android.content.Context;

/**
 * 登录服务接口：holds the context and the session id service the login cookies come from.
 */
public class CookieSessionManager implements LoginService {

    private final Context context;
    private final ReportService sessionIdService;

    public CookieSessionManager(Context context, ReportService sessionIdService) {
        this.context = context;
        this.sessionIdService = sessionIdService;
    }
}

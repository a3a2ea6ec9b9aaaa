package unnamed;

import android.content.Context;

/**
 * The auth SDK's session id service, registered as "service_name_session_id". The session id
 * itself is loaded by SessionCookieRequest and kept in SessionStorage.
 */
public class SessionIdStore implements ReportService {

    public SessionIdStore(Context context, CombinedAuthListener requestClient) {
    }
}

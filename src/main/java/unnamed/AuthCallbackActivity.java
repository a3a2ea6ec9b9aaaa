package unnamed;

/**
 * Marks an activity that hands its activity results to the Weibo and QQ login clients, so a
 * login started from it receives its callback. Logins started from any other activity go
 * through the intermediate auth activity instead.
 */
public interface AuthCallbackActivity {
}

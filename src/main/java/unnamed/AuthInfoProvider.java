/*
 * Service type exposing the current session's state as an AuthStateData.
 */
package unnamed;

public interface AuthInfoProvider extends CardInfoBase {
    AuthStateData getSessionInfo();
}

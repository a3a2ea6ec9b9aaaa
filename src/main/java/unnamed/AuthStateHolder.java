/*
 * Keeps one AuthStateData given to setAuthState and returns it from getSessionInfo; it is null
 * until set.
 */
package unnamed;

/*
 * 提供基础信息
 */
public class AuthStateHolder implements AuthInfoProvider {

    private AuthStateData authState;

    @Override
    public AuthStateData getSessionInfo() {
        return authState;
    }

    public void setAuthState(AuthStateData authState) {
        this.authState = authState;
    }
}

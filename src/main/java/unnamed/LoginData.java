package unnamed;

/**
 * Data a login hands back: the token a later automatic login sends.
 */
public class LoginData {

    private String token;

    public String getToken() {
        return token;
    }
}

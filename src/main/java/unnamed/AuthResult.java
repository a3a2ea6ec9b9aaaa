/*
 * Holds an authentication outcome: success flag, error code, message, token and nonce.
 */
package unnamed;

public class AuthResult {

    private boolean success = false;

    private int errorCode = 0;

    private String message = "";

    private String token = "";

    private String nonce = "";

}

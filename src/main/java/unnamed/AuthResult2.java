package unnamed;

/**
 * Result of a third-party or one-key authorization, handed to the passport login.
 */
public interface AuthResult2 {
}

package unnamed;

/**
 * Security switches from the version control configuration.
 */
public class SecurityConfig {
    /** The "securityCheck" entry of the version control configuration. */
    public static boolean securityCheck;
}

package unnamed;

/**
 * The app's activity holder that HexinApplication hands to AuthSdk.Builder for the one-key login
 * SDK.
 */
public class ActivityHolder {
}

package unnamed;

/**
 * The auth SDK's service for the server-state parameters (country code digest, proxy address,
 * session id); registered in its ServiceManager.
 */
public interface AuthParamsSource extends CardInfoBase {
}

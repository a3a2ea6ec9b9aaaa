/*
 * Service type building a URL for a key, optionally adding client and auth info.
 */
package unnamed;

public interface UrlBuilder extends CardInfoBase {
    String buildUrl(String urlKey, boolean appendClientInfo, boolean appendAuthInfo, String path);
}

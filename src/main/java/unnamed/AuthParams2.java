/*
 * Registers four named-key observers, under the keys AuthCountryCodeMd5, clientIp, clientPort and
 * sessionId, with the given ServiceMessageRegistry as soon as it is constructed.
 */
package unnamed;

public class AuthParams2 implements AuthParamsSource {

    private AuthParam countryCodeKey = new NamedKeyObserver("AuthCountryCodeMd5") {};
    private AuthParam proxyIp = new NamedKeyObserver("clientIp") {};
    private AuthParam proxyPort = new NamedKeyObserver("clientPort") {};
    private AuthParam proxySessionId = new NamedKeyObserver("sessionId") {};

    private AuthResult defaultParams = new AuthResult();

    private ServiceMessageRegistry paramStore;

    /**
     * The registry must be non-null, because addObserver is called on it directly.
     */
    public AuthParams2(ServiceMessageRegistry paramStore) {
        this.paramStore = paramStore;
        this.paramStore.addObserver(countryCodeKey);
        this.paramStore.addObserver(proxyIp);
        this.paramStore.addObserver(proxyPort);
        this.paramStore.addObserver(proxySessionId);
    }

}

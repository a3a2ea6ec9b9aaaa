/*
 * Abstract AuthClient and CountryCodeLoader that keeps the CountryCodeStore given at construction.
 */
package unnamed;

public abstract class BaseCountryCodeHandler implements AuthClient, CountryCodeLoader {

    private CountryCodeStore store;

    public BaseCountryCodeHandler(CountryCodeStore store) {
        this.store = store;
    }
}

/*
 * Concrete BaseCountryCodeHandler that only forwards its CountryCodeStore to the base constructor.
 */
package unnamed;

public class DefaultCountryCodeHandler extends BaseCountryCodeHandler {
    public DefaultCountryCodeHandler(CountryCodeStore store) {
        super(store);
    }
}

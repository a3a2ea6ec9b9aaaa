/*
 * Holds a country code file name, the context from ContextAccess, a CountryCodeLoader and a
 * CountryCodeStore, all set at construction.
 */
package unnamed;

import android.content.Context;

public class CountryCodeManager implements CountryCodeLoader {

    private String fileName;
    private Context context;

    private CountryCodeLoader loader;
    private CountryCodeStore store;

    public CountryCodeManager() {
        this("file_country_code_list");
    }

    public CountryCodeManager(String fileName) {
        // The handler and this manager each receive their own new CountryCodeStore.
        this(fileName, new DefaultCountryCodeHandler(new CountryCodeStore()), new CountryCodeStore());
    }

    public CountryCodeManager(String fileName, CountryCodeLoader loader, CountryCodeStore store) {
        this.context = ContextAccess.getContext();
        this.fileName = fileName;
        this.loader = loader;
        this.store = store;
    }
}

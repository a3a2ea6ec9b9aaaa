package unnamed;

/**
 * Where the country calling codes for phone-number login are kept once loaded.
 */
public class CountryCodeStore {
}

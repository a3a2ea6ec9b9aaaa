package unnamed;

/**
 * Loads the list of country calling codes for phone-number login.
 */
public interface CountryCodeLoader {
}

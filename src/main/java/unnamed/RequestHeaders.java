package unnamed;

import java.util.LinkedHashMap;

/**
 * Extra headers of one call of the shared client, name to value.
 */
public class RequestHeaders extends LinkedHashMap<String, String> {
}

/*
 * Lazily created, double-checked singleton whose getDefaultText returns "http".
 */
package unnamed;

public class HttpChannel extends CbasFloatManager {
    /**
     * It is volatile so that the double-checked creation publishes a fully built instance.
     */
    private static volatile HttpChannel instance;

    public static HttpChannel getInstance() {
        if (instance == null) {
            synchronized (HttpChannel.class) {
                if (instance == null) instance = new HttpChannel();
            }
        }
        return instance;
    }

    @Override public String getDefaultText() { return "http"; }
}

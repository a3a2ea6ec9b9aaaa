package unnamed;

/**
 * An AuthParam for one key of the server state.
 */
public abstract class NamedKeyObserver implements AuthParam {

    private final String key;

    public NamedKeyObserver(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

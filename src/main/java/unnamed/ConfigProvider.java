package unnamed;

/**
 * Settings of the performance tracers: numbers by key and whether tracing is allowed.
 */
public interface ConfigProvider {
    int getInt(String key, int defaultValue);

    boolean isEnabled();
}

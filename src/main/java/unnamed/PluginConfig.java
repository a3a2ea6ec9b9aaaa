/*
 * Built once through PluginConfigBuilder and unchanged after that. The provider is read on every
 * call, so the switch and the thresholds follow its current values.
 */
package unnamed;

/**
 * Settings of a tracer plugin: whether it runs, whether it logs, and the frame-rate levels
 * (3 good, 2 middle, 1 generic, 0 poor) from the ConfigProvider's thresholds.
 */
public class PluginConfig {
    private final ConfigProvider provider;
    private final boolean enabled;
    private final boolean logEnabled;

    private PluginConfig(PluginConfigBuilder builder) {
        this.provider = builder.provider;
        this.enabled = builder.enabled;
        this.logEnabled = builder.logEnabled;
    }

    public boolean isEnabled() {
        // The plugin runs only when both its own flag and the provider's switch are on.
        return enabled && provider.isEnabled();
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * Thresholds are checked from the highest down, and the first one met wins. With the defaults,
     * 55 gives 3, 45 gives 2, 30 gives 1 and 20 gives 0.
     */
    public int getFpsLevel(int frameRate) {
        if (frameRate >= provider.getInt("key_fps_level_good_begin", 50)) {
            return 3;
        } else if (frameRate >= provider.getInt("key_fps_level_middle_begin", 40)) {
            return 2;
        } else if (frameRate >= provider.getInt("key_fps_level_generic_begin", 24)) {
            return 1;
        }
        return 0;
    }

    public static class PluginConfigBuilder {
        private final ConfigProvider provider;
        /**
         * Both flags stay false unless their setters are called.
         */
        private boolean enabled;
        private boolean logEnabled;

        public PluginConfigBuilder(ConfigProvider provider) {
            this.provider = provider;
        }

        public PluginConfigBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public PluginConfigBuilder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public PluginConfig build() {
            return new PluginConfig(this);
        }
    }
}

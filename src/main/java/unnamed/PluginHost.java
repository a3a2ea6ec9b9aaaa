/*
 * Collects tracers through PluginHostBuilder. build() calls init(context) on each tracer in the
 * order it was added, and getPlugin then finds them by type.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the performance tracers (plugins); build() initialises each with the context.
 */
public class PluginHost {
    private final List<AbstractTracer> plugins;

    private PluginHost(List<AbstractTracer> plugins) {
        this.plugins = plugins;
    }

    /** The first plugin of the given class, or null. */
    public <T extends AbstractTracer> T getPlugin(Class<T> type) {
        for (AbstractTracer plugin : plugins) {
            if (type.isInstance(plugin)) {
                // isInstance also matches subclasses, so a lookup by a base type returns the first
                // tracer added that extends it.
                return type.cast(plugin);
            }
        }
        return null;
    }

    public static class PluginHostBuilder {
        private final Context context;
        private final List<AbstractTracer> plugins = new ArrayList<>();

        public PluginHostBuilder(Context context) {
            this.context = context;
        }

        public PluginHostBuilder addPlugin(AbstractTracer plugin) {
            plugins.add(plugin);
            return this;
        }

        public PluginHost build() {
            for (AbstractTracer plugin : plugins) {
                plugin.init(context);
            }
            // The host keeps the builder's own list, so a plugin added to the builder after
            // build() also shows up in the host, without being initialised.
            return new PluginHost(plugins);
        }
    }
}

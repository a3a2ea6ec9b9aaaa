/*
 * Process-wide holder of the plugin host, built once with a single frame-rate tracer whose config
 * returns fixed level thresholds. Callers reach the tracer through
 * getPlugin(FrameRateTracer.class). The instance is created on the first getInstance call, using
 * the application object.
 */
package unnamed;

import android.content.Context;

import com.evtanix.plat.android.HexinApplication;

public class ServiceLocator {

  private PluginHost pluginHost;

  private static ServiceRegistry registry;

  private ServiceLocator(Context context) {

    ConfigProvider configProvider = new ConfigProvider() {
      @Override
      public int getInt(String s, int defaultValue) {
        // Fixed thresholds by key: 50 for good, 40 for middle and 24 for generic; any other key
        // gets the caller's default.
        if ("key_fps_level_good_begin".equals(s)) {
          return 50;
        } else if ("key_fps_level_middle_begin".equals(s)) {
          return 40;
        } else if ("key_fps_level_generic_begin".equals(s)) {
          return 24;
        }
        return defaultValue;
      }

      @Override
      public boolean isEnabled() {
        return true;
      }
    };

    PluginConfig pluginConfig = new PluginConfig
        .PluginConfigBuilder(configProvider)
        .setEnabled(true)
        .build();

    FrameRateTracer fpsTracer = new FrameRateTracer(pluginConfig);
    PluginHost.PluginHostBuilder builder = new PluginHost.PluginHostBuilder(context);
    builder.addPlugin(fpsTracer);

    pluginHost = builder.build();
  }

  public static ServiceLocator getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static void setRegistry(ServiceRegistry registry) {
    ServiceLocator.registry = registry;
  }

  public <T extends AbstractTracer> T getPlugin(Class<T> type) {
    return pluginHost.getPlugin(type);
  }

  static class InstanceHolder {
    /**
     * The holder class is initialized only on the first getInstance call, which the JVM does once
     * and thread-safely.
     */
    private static final ServiceLocator INSTANCE =
        new ServiceLocator(HexinApplication.getHxApplication());
  }
}

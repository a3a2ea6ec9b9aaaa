package start;

import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Host part: Robolectric gives the application no native library folder (ApplicationInfo.nativeLibraryDir
 * is null), which SoLoader, started by the application's Fresco.initialize, reads. Before the application is
 * created this tells SoLoader, through its own test hook, that there are no native libraries to find.
 */
public class NoNativeLibraries implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
    }
}

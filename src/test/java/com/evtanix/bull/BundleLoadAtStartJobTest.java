/*
 * Checks that the launcher's start does not stop when the start bundle named in the bundle config
 * cannot be loaded. The test writes a one-entry config under the files directory, runs the whole
 * start to the main screen, and then reads the entry back from the bundle manager. A singleton
 * reset runs before and after the test, so the manager is always built from this test's config.
 */
package com.evtanix.bull;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import start.AndroidHost;

/**
 * The launcher's bundle load with a configured start bundle whose file is not there: the load fails
 * for it and the start still goes on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BundleLoadAtStartJobTest {

    @Before
    @After
    public void forgetBundles() throws Exception {
        // Clears the private static singleton by reflection, so the next getInstance builds a
        // manager that reads the config on disk; running it after the test as well keeps this
        // state away from later tests.
        Field instance = BullBundleManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void unloadableStartBundleLetsTheStartGoOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File config = new File(context.getFilesDir(), "bull/bundle_config.json");
        // The files directory has no bull folder at first, so the parent is created before the
        // write.
        config.getParentFile().mkdirs();
        // The single entry points at bull/quote.apk, a file the test never writes, so loading this
        // bundle fails during the start.
        Files.write(config.toPath(), ("[{\"pName\":\"com.example.quoteplugin\",\"scheme\":\"quote\",\"version\":\"1\","
                + "\"bundlePath\":\"bull/quote.apk\",\"launchMode\":1}]").getBytes(StandardCharsets.UTF_8));

        // The test passes this line only if the start returns instead of throwing on the missing
        // bundle.
        new AndroidHost(RuntimeEnvironment.getApplication()).startToMainScreen();

        // The first entity comes from the config's entry, which shows the config was read even
        // though its bundle file is absent.
        assertEquals("com.example.quoteplugin", BullBundleManager.getInstance().getBullBundleEntities().get(0).getPName());
    }
}

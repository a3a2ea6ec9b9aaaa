/*
 * Robolectric test of the start-time bundle load. It writes a bundle config into the app's files
 * directory, runs loadBundleWhenAppStart with two listeners that record each callback in order,
 * and checks that sequence. The first config entry names a bundle file that is never created; the
 * second has only a package name and launch mode 0.
 */
package com.evtanix.bull;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evtanix.bull.outinterface.OnBundleLoaderListener;
import com.evtanix.bull.outinterface.OnInitBundleLoaderListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The bundle load the launcher runs at start: a configured bundle that cannot load does not stop the start. */
@RunWith(RobolectricTestRunner.class)
public class BullBundleManagerTest {

    @Test
    public void startLoadReportsUnloadableBundleAndFinishes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File config = new File(context.getFilesDir(), "bull/bundle_config.json");
        // Files.write does not create directories, so the bull folder is made first.
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("[{\"pName\":\"com.example.quoteplugin\",\"scheme\":\"quote\",\"version\":\"1\","
                + "\"bundlePath\":\"bull/quote.apk\",\"launchMode\":1},"
                + "{\"pName\":\"com.example.later\",\"launchMode\":0}]").getBytes(StandardCharsets.UTF_8));
        // Each callback appends a line, so the list records which callbacks ran and in what order.
        final List<String> calls = new ArrayList<>();

        BullBundleManager.getInstance(context).loadBundleWhenAppStart(new OnBundleLoaderListener() {
            @Override
            public void onBundleLoaderError(String bundleName, int reason) {
                calls.add("error " + bundleName + " " + reason);
            }

            @Override
            public void onBundleLoaderSucc(String bundleName) {
                calls.add("loaded " + bundleName);
            }
        }, new OnInitBundleLoaderListener() {
            @Override
            public void onBundlesLoaderFinish() {
                calls.add("finish");
            }

            @Override
            public void onBundleLoaderError(String message) {
                calls.add("init error " + message);
            }
        });

        // This check runs right after the call, so the callbacks must arrive before
        // loadBundleWhenAppStart returns. The expected sequence is one error with reason 2 for the
        // quote bundle, nothing for the launch-mode-0 entry, then finish, and no init error.
        assertEquals(Arrays.asList("error com.example.quoteplugin 2", "finish"), calls);
    }
}

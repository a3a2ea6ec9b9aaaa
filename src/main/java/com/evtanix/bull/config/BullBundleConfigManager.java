/*
 * Holds the list of configured plugin bundles, loaded from a JSON file in the app's files folder
 * or fetched from a URL. init and the download thread both go through parse, which swaps in the
 * new list and its raw text only when the whole array parses. All reads and writes of entities and
 * configText hold this object's monitor, so lookups never see a half-built list. A downloaded text
 * is compared with configText to decide whether it counts as new. The update listener is then
 * called on the download thread.
 */
package com.evtanix.bull.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The plugin bundle config: a JSON array of bundles kept in files/bull/bundle_config.json, read
 * by init() and replaced by downloadConfigFromWeb. Without that file no bundle is configured.
 */
public class BullBundleConfigManager {
    private static final String TAG = "BullBundleConfigManager";

    public interface PluginConfigUpdateListener {
        /** updated: a new config was saved and loaded. */
        void onConfigUpdate(boolean updated);
    }

    private final File configFile;
    private final ArrayList<BullBundleEntity> entities = new ArrayList<>();
    /**
     * The raw text of the config currently loaded; it stays "" when no file was read.
     */
    private String configText = "";

    public BullBundleConfigManager(Context context) {
        configFile = new File(new File(context.getFilesDir(), "bull"), "bundle_config.json");
    }

    public synchronized void init() {
        entities.clear();
        configText = "";
        // With no file the list stays empty and configText stays "", so any non-empty download
        // counts as a change.
        if (!configFile.isFile()) {
            return;
        }
        try {
            parse(new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "bundle config unreadable", e);
            // configText was already reset above and is only set by a successful parse, so a bad
            // file leaves both empty.
            entities.clear();
        }
    }

    private void parse(String text) throws JSONException {
        JSONArray array = new JSONArray(text);
        // Built in a separate list so that a JSONException partway through the array leaves the
        // current entities and configText as they were.
        ArrayList<BullBundleEntity> parsed = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            BullBundleEntity entity = new BullBundleEntity(array.getJSONObject(i));
            // optString returns "" for a missing key, so entries without a package name are
            // dropped here.
            if (!TextUtils.isEmpty(entity.getPName())) {
                parsed.add(entity);
            }
        }
        entities.clear();
        entities.addAll(parsed);
        configText = text;
    }

    public synchronized ArrayList<BullBundleEntity> getBundleEntities() {
        // A copy, so callers can neither change the manager's list nor see it change under them.
        return new ArrayList<>(entities);
    }

    public synchronized BullBundleEntity getBundleEntity(String pName) {
        for (BullBundleEntity entity : entities) {
            // If two entries share a package name, the first one in the file wins.
            if (TextUtils.equals(entity.getPName(), pName)) {
                return entity;
            }
        }
        return null;
    }

    public synchronized BullBundleEntity getBundleEntityByScheme(String scheme) {
        for (BullBundleEntity entity : entities) {
            // A null or empty scheme never matches, even against entries whose scheme is "".
            if (!TextUtils.isEmpty(scheme) && TextUtils.equals(entity.getScheme(), scheme)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Fetches the config at configUri on a new thread. An unchanged config is saved again only
     * when downloadWhenNotModify is 1.
     */
    public void downloadConfigFromWeb(final String configUri, final int downloadWhenNotModify,
                                      final PluginConfigUpdateListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean updated = false;
                // execute blocks until the reply arrives, hence the new thread; try-with-resources
                // closes the response on every path.
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(configUri).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        String text = response.body().string();
                        synchronized (BullBundleConfigManager.this) {
                            // With downloadWhenNotModify 0 and an identical text, nothing is
                            // parsed or written and updated stays false; with 1, the same text is
                            // parsed and written again and updated is true.
                            if (downloadWhenNotModify == 1 || !TextUtils.equals(text, configText)) {
                                // Parsed before writing, so text that is not valid JSON throws and
                                // never reaches the file.
                                parse(text);
                                File parent = configFile.getParentFile();
                                // If the folder cannot be created, the new list is kept in memory
                                // only, and updated is still true.
                                if (parent.isDirectory() || parent.mkdirs()) {
                                    Files.write(configFile.toPath(), text.getBytes(StandardCharsets.UTF_8));
                                }
                                updated = true;
                            }
                        }
                    }
                } catch (IOException | JSONException | IllegalArgumentException e) {
                    Log.e(TAG, "bundle config download failed: " + configUri, e);
                }
                if (listener != null) {
                    // Also called after a failed download, with false, and on the download thread
                    // rather than the main thread.
                    listener.onConfigUpdate(updated);
                }
            }
        }).start();
    }
}

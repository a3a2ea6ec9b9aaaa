/*
 * Starts the app to its main screen through AndroidHost, then acts as an outside caller through
 * the application's ContentResolver. It reads the file list provider's version row, inserts a file
 * row, reads that row back by the returned URI and deletes it by filename. Last, it writes a
 * passport file into the files dir and reads it back through the user info provider's URI. The
 * start comes first so that the providers are queried as they stand after startup.
 */
package com.evtanix.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import start.AndroidHost;

/**
 * The providers the manifest declares answer another caller's queries once the app has started: the
 * file list (its rows and the version row its database starts with) and the user info provider's
 * passport file.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProvidersJobTest {

    @Test
    public void providersAnswerQueriesAfterTheStart() throws Exception {
        new AndroidHost(RuntimeEnvironment.getApplication()).startToMainScreen();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        // A fresh database's version row reads "0". Try-with-resources closes the cursor before
        // the insert.
        try (Cursor version = resolver.query(FilelistProvider.VERSION_URI, null, null, null, null)) {
            assertTrue(version.moveToFirst());
            assertEquals("0", version.getString(version.getColumnIndexOrThrow("version")));
        }
        ContentValues values = new ContentValues();
        values.put("filename", "filelist.xml");
        values.put("state", "1");
        // insert returns the new row's own URI. Querying that URI with a two-column projection
        // puts filename at index 0, which getString(0) reads.
        Uri row = resolver.insert(FilelistProvider.FILE_URI, values);
        try (Cursor file = resolver.query(row, new String[] {"filename", "state"}, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("filelist.xml", file.getString(0));
        }
        // The delete matches on filename through the ? placeholder and must report exactly one
        // row, the one just inserted, so the table ends as it began.
        assertEquals(1, resolver.delete(FilelistProvider.FILE_URI, "filename = ?", new String[] {"filelist.xml"}));

        File passport = new File(RuntimeEnvironment.getApplication().getFilesDir(), "champions.dat");
        // The provider serves champions.dat from the files dir, so its content is written first
        // and the bytes read back are compared as text.
        Files.write(passport.toPath(), "passport".getBytes(StandardCharsets.UTF_8));
        try (InputStream in = resolver.openInputStream(
                Uri.parse("content://com.evtanix.plat.android.userinfo/passport"))) {
            assertEquals("passport", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}

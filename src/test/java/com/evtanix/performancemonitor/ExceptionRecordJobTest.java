/*
 * Starts the app through AndroidHost, lets a named thread die from an uncaught exception, then
 * reads the monitor's exception log under the files directory. The test passes if the log holds
 * the thread's name and the exception line. The default uncaught-exception handler is saved before
 * the test and restored after it, so a handler set during the start does not carry over into later
 * tests.
 */
package com.evtanix.performancemonitor;

import static org.junit.Assert.assertTrue;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import start.AndroidHost;

/**
 * The performance monitor the application starts with its exception switch on: an exception that
 * ends a thread is recorded with the thread's name and stack in the monitor's exception log.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExceptionRecordJobTest {

    /**
     * The default handler found before the test, which is put back afterwards.
     */
    private Thread.UncaughtExceptionHandler before;

    @Before
    public void keepHandler() {
        before = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void uncaughtExceptionAfterTheStartIsRecorded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new AndroidHost(RuntimeEnvironment.getApplication()).startToMainScreen();

        // The thread name is what the log line must carry, and nothing catches the exception, so
        // it reaches the default handler.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("quote parse failed");
        }, "quote-worker");
        // join returns only after the thread has ended, and its uncaught-exception handler runs on
        // that thread before it ends, so the log is read after the handler has run.
        worker.start();
        worker.join();

        // The path is relative to the app's files directory.
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "performancemonitor/exception.log").toPath()),
                StandardCharsets.UTF_8);
        // Checks both the thread's name and the exception's class with its message.
        assertTrue(log, log.contains("exception in quote-worker"));
        assertTrue(log, log.contains("IllegalStateException: quote parse failed"));
    }
}

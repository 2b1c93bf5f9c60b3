/*
 * Robolectric tests of recording through the bridge, with a MediaRecorder shadow. The shadow
 * remembers the last recorder given an output file, reports an amplitude the test sets, and throws
 * when stopped before it has started. Before each test, AsyncTasks are made to run inline. The
 * recorder's start is left on the main looper, so tests idle that looper before they expect
 * recording to have begun.
 */
package com.dortelio.hubei.huanggang.jiaojing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Base64;

import com.dortelio.mobile.MediaManager;
import com.dortelio.mobile.js.JavascriptProxy;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordTest.Recorder.class)
public class RecordTest {
    /** Keeps the last recorder that got an output file, and feeds it an amplitude. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * Static so the tests can reach the shadow of a recorder created inside MediaManager.
         */
        static Recorder last;
        /**
         * Returned by getMaxAmplitude; only the mic-level test sets it.
         */
        static int amplitude;
        private boolean started;

        @Implementation
        @Override
        protected void setOutputFile(String path) {
            super.setOutputFile(path);
            last = this;
        }

        @Implementation
        @Override
        protected void start() {
            super.start();
            started = true;
        }

        /** Like a device, refuses to stop a recorder that hasn't started. */
        @Implementation
        @Override
        protected void stop() {
            // Without this check, a stopRecord that reached stop before the delayed start would go
            // unnoticed instead of failing the test.
            if (!started) {
                throw new IllegalStateException("not recording");
            }
            super.stop();
        }

        @Implementation
        protected int getMaxAmplitude() {
            return amplitude;
        }
    }

    private MainActivity activity;
    private JavascriptProxy jsProxy;

    @Before
    public void startApp() {
        // the recorder's AsyncTask runs at once; its start then waits on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.setupActivity(MainActivity.class);
        jsProxy = MainActivityTest.jsProxy(activity);
    }

    @Test
    public void recordsFromTheMicrophoneAndReturnsTheRecordingAsBase64() throws Exception {
        String path = jsProxy.startRecord();
        // Runs the start that startRecord left queued on the main looper.
        ShadowLooper.idleMainLooper();

        File dir = new File(Environment.getExternalStorageDirectory() + "/jiaojing/record");
        assertEquals(dir, new File(path).getParentFile());
        // The file name is fourteen digits with no extension.
        assertTrue(new File(path).getName().matches("\\d{14}"));
        assertEquals(MediaRecorder.AudioSource.MIC, Recorder.last.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, Recorder.last.getOutputFormat());
        assertEquals(path, Recorder.last.getOutputPath());

        byte[] voice = {1, 2, 3, 4, 5};
        // The test writes known bytes itself at the path that stopRecord reads.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(voice);
        }
        // With Base64.DEFAULT, the bytes 01 02 03 04 05 encode as AQIDBAU= plus a trailing
        // newline.
        assertEquals(Base64.encodeToString(voice, Base64.DEFAULT), jsProxy.stopRecord());
    }

    @Test
    public void stopBeforeTheDelayedStartReleasesTheRecorder() {
        jsProxy.startRecord();
        // Stopping before the looper has run the start gives an empty string.
        assertEquals("", jsProxy.stopRecord());
        ShadowLooper.idleMainLooper();
        // Idling after the stop lets the queued work run, and the recorder must then be released.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Recorder.last.getState());
        assertNull(jsProxy.getMicStatus());
    }

    @Test
    public void micLevelIsNullWhenNotRecordingElseMapsTheAmplitude() {
        assertNull(jsProxy.getMicStatus());
        jsProxy.startRecord();
        ShadowLooper.idleMainLooper();
        int[] amplitudes = {1, 10, 100, 5000, 32767};
        for (int level = 0; level < amplitudes.length; level++) {
            Recorder.amplitude = amplitudes[level];
            // Each amplitude maps to its index as the level: 1 gives "0", 5000 gives "3", and
            // 32767, the 16-bit maximum, gives "4".
            assertEquals(String.valueOf(level), jsProxy.getMicStatus());
        }
        jsProxy.stopRecord();
        assertNull(jsProxy.getMicStatus());
    }

    @Test
    public void missingFileReadsAsEmpty() {
        // A path that does not exist gives an empty string, not an exception.
        assertEquals("", new MediaManager(activity).getDataString("/no/such/file"));
    }
}

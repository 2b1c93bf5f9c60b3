/*
 * Records microphone audio into a timestamped AMR file under the app's record folder and returns
 * the result as Base64 text. The constructor creates that folder; startRecord configures a
 * MediaRecorder held in a field and starts it later on the UI thread, and stopRecord stops and
 * releases it before reading recordPath back through getDataString. getMicStatus polls the same
 * recorder for a coarse volume level. The class is also the recorder's error listener, resetting
 * it on error, and a phone state listener whose call-state cases do nothing.
 */
package com.dortelio.mobile;

import android.annotation.SuppressLint;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.dortelio.hubei.huanggang.jiaojing.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CordovaActivity;

@SuppressLint("NewApi")
public class MediaManager extends PhoneStateListener implements MediaRecorder.OnErrorListener {

    private String SDCARD_ROOT = Environment.getExternalStorageDirectory().toString();

    /**
     * Used only to look up string resources such as the record folder path.
     */
    private CordovaActivity droidGap;

    private MediaRecorder mediarecorder = null;
    /**
     * Path of the latest recording; it outlives stopRecord, so a second stopRecord re-reads the
     * same file, and before any start it is empty, which encodes to an empty string.
     */
    private String recordPath = "";

    public MediaManager(CordovaActivity droidGap) {
        // Created once here so that setOutputFile later points into an existing folder.
        File dir = new File(SDCARD_ROOT + droidGap.getString(R.string.app_record_path));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        this.droidGap = droidGap;
    }

    /**
     * Starts recording audio from the microphone.
     *
     * @return path of the recording file, or null if the recorder could not be prepared
     */
    @SuppressLint("SdCardPath")
    public String startRecord() {
        // The yyyyMMddHHmmss stamp has one-second resolution and no extension, so two starts
        // within the same second write to the same file.
        recordPath = SDCARD_ROOT + droidGap.getString(R.string.app_record_path) + "/" + toDateString("yyyyMMddHHmmss", new Date()) + "";
        // An existing recorder is reset to its initial state so that the setters below may be
        // called again.
        if (mediarecorder == null) {
            mediarecorder = new MediaRecorder();
            mediarecorder.setOnErrorListener(this);
        } else {
            mediarecorder.reset();
        }
        // MediaRecorder requires source, then format, then encoder and output file before prepare;
        // another order throws IllegalStateException.
        mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediarecorder.setOutputFile(recordPath);
        try {
            mediarecorder.prepare();
            // start the recorder on the UI thread once the task completes
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... args) {

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (mediarecorder != null)
                        mediarecorder.start();
                }

            };
            task.execute();
            return recordPath;
        } catch (IllegalStateException e) {
            Log.e("", "prepare() failed");
        } catch (IOException e) {
            Log.e("", "prepare() failed");
        }
        // Reached only after prepare fails; the recorder stays in the field and the next call
        // resets it.
        return null;
    }

    /**
     * Stops recording.
     *
     * @return the recording as a Base64 string
     */
    public String stopRecord() {
        if (mediarecorder != null) {
            // Detached first so errors raised while stopping do not reach onError.
            mediarecorder.setOnErrorListener(null);
            mediarecorder.setPreviewDisplay(null);
            try {
                // stop throws IllegalStateException when start never ran, as when stopRecord comes
                // before onPostExecute; it is logged and release still happens.
                mediarecorder.stop();
            } catch (IllegalStateException e) {
                Log.w("", "stopRecord", e);
            }
            mediarecorder.release();
            // Cleared so that the next startRecord builds a new recorder and getMicStatus returns
            // null meanwhile.
            mediarecorder = null;
        }
        return getDataString(recordPath);
    }



    @SuppressLint("SimpleDateFormat")
    public String toDateString(String format, Date date) {
        // A new formatter per call, using the default locale and time zone.
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * Reads a file and encodes its content as Base64.
     *
     * @param fileName path of the file
     * @return the Base64 text, empty if the file could not be read
     */
     public String getDataString(String fileName) {
        File file = new File(fileName);
        FileInputStream fis = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
        try {
            fis = new FileInputStream(file);
            byte[] b = new byte[1024];
            int n;
            // Copies in 1024-byte chunks until read returns -1.
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null)
                    fis.close();
                if (bos != null)
                    bos.close();
            } catch (IOException e1) {
            }

        }
        // Base64.DEFAULT breaks the output into lines, so the returned text contains newline
        // characters.
        return new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT), Charset.forName("UTF-8"));
    }


    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                break;
        }
    }

    /**
     * Maps the current maximum amplitude to a volume level from "0" to "4".
     *
     * @return the level, or null if not recording
     */
    public String getMicStatus() {
        // Amplitude 1000 gives 20·log10(1000) = 60 dB, level "3"; 0 or 1 leaves db at 0, level
        // "0"; the 32767 maximum gives about 90 dB, level "4". If getMaxAmplitude throws, for
        // example before start has run, the exception is swallowed and null returns.
        String Volume = null;
        int BASE = 1;
        double ratio = 0;
        double db = 0;
        try {
            if (mediarecorder != null) {
                double vol = mediarecorder.getMaxAmplitude();
                ratio = vol / BASE;
                if (ratio > 1)
                    db = 20 * Math.log10(ratio);
                if (db < 10)
                    Volume = "0";
                else if (db < 30)
                    Volume = "1";
                else if (db < 60)
                    Volume = "2";
                else if (db < 80)
                    Volume = "3";
                else
                    Volume = "4";
            }
        } catch (Exception ex) {

        }
        return Volume;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Reset brings the recorder back to its initial state but leaves it in the field, so
        // startRecord resets and reconfigures it again.
        if (mr != null)
            try {
                mr.reset();
            } catch (IllegalStateException e) {
                Log.w("", "stopRecord", e);
            } catch (Exception e) {
                Log.w("", "stopRecord", e);
            }
    }
}

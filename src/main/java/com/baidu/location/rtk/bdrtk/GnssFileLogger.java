/*
 * Logs GNSS raw measurements, navigation messages and GPS fixes to a timestamped text file, using
 * a background HandlerThread. Each callback formats its record as one comma-separated line and
 * posts it as a message. The handler thread Base64-encodes the line, reverses it in 9-character
 * chunks, and batches the result in a StringBuffer before writing it. start must run first: it
 * creates the thread and queues the file open, and callbacks drop records while writer is null.
 * flushAndClose or requestClose queues a final flush and then closes the file.
 */
package com.baidu.location.rtk.bdrtk;

import android.content.Context;
import android.location.GnssClock;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementsEvent;
import android.location.GnssNavigationMessage;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GnssFileLogger {

    private static final String TAG = "FileLogger";
    private static final String DIRECTORY_NAME = "rtklog";

    private static final char SEPARATOR = ',';

    private static final int MAX_PENDING_LINES = 100;

    private static final int MAX_QUEUE_SIZE = 1000;

    private static final int MSG_WRITE = 1;
    private static final int MSG_FLUSH = 2;

    private static final int MSG_OPEN_FILE = 3;

    /**
     * Once the batched text is longer than this many characters (32768), it is written out even if
     * the line-count threshold has not been reached.
     */
    private static final int MAX_BUFFER_SIZE = 32 * 1024;

    /**
     * The encoded text is cut into chunks of this length, and each chunk is reversed before it is
     * stored.
     */
    private static final int BASE64_CHUNK_SIZE = 9;

    /**
     * Encoded lines waiting to be written. It is set to null after each write and recreated when
     * the next line arrives, and only the handler thread touches it.
     */
    private StringBuffer buffer = new StringBuffer();

    /**
     * Counts the lines held in buffer. A write happens as soon as it goes above 50.
     */
    private int bufferedCount = 0;

    /**
     * Stays null until the handler thread opens a file, and becomes null again after closeLogFile.
     * Callbacks use null to mean that records should be dropped.
     */
    private BufferedWriter writer;
    private File file;

    private Handler handler;
    private HandlerThread handlerThread;

    private final Context context;
    private String lineSeparator;

    public GnssFileLogger(Context context) {
        this.context = context;
        lineSeparator = "\r\n";
    }

    /**
     * Builds one Raw line from the clock fields followed by the measurement fields, then queues
     * it. Optional values the platform reports as absent become empty columns, so the line keeps
     * the same number of columns.
     */
    private void writeRawMeasurement(GnssClock gnssClock,
                                     GnssMeasurement gnssMeasurement) throws IOException {
        String logRawStart = String.format("Raw,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                SystemClock.elapsedRealtime(), gnssClock.getTimeNanos(),
                gnssClock.hasLeapSecond() ? gnssClock.getLeapSecond() : "",
                gnssClock.hasTimeUncertaintyNanos() ? gnssClock.getTimeUncertaintyNanos() : "",
                gnssClock.getFullBiasNanos(),
                gnssClock.hasBiasNanos() ? gnssClock.getBiasNanos() : "",
                gnssClock.hasBiasUncertaintyNanos() ? gnssClock.getBiasUncertaintyNanos() : "",
                gnssClock.hasDriftNanosPerSecond() ? gnssClock.getDriftNanosPerSecond() : "",
                gnssClock.hasDriftUncertaintyNanosPerSecond() ? gnssClock.getDriftUncertaintyNanosPerSecond() : "",
                gnssClock.getHardwareClockDiscontinuityCount() + ",");

        // The AGC level is read only on Android O and later, where the method exists. On older
        // devices that column is left empty.
        String logRawGnssMeasure = String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                gnssMeasurement.getSvid(), gnssMeasurement.getTimeOffsetNanos(),
                gnssMeasurement.getState(), gnssMeasurement.getReceivedSvTimeNanos(),
                gnssMeasurement.getReceivedSvTimeUncertaintyNanos(),
                gnssMeasurement.getCn0DbHz(),
                gnssMeasurement.getPseudorangeRateMetersPerSecond(),
                gnssMeasurement.getPseudorangeRateUncertaintyMetersPerSecond(),
                gnssMeasurement.getAccumulatedDeltaRangeState(),
                gnssMeasurement.getAccumulatedDeltaRangeMeters(),
                gnssMeasurement.getAccumulatedDeltaRangeUncertaintyMeters(),
                gnssMeasurement.hasCarrierFrequencyHz() ? gnssMeasurement.getCarrierFrequencyHz() : "",
                gnssMeasurement.hasCarrierCycles() ? gnssMeasurement.getCarrierCycles() : "",
                gnssMeasurement.hasCarrierPhase() ? gnssMeasurement.getCarrierPhase() : "",
                gnssMeasurement.hasCarrierPhaseUncertainty() ? gnssMeasurement.getCarrierPhaseUncertainty() : "",
                gnssMeasurement.getMultipathIndicator(),
                gnssMeasurement.hasSnrInDb() ? gnssMeasurement.getSnrInDb() : "",
                gnssMeasurement.getConstellationType(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && gnssMeasurement.hasAutomaticGainControlLevelDb() ?
                        gnssMeasurement.getAutomaticGainControlLevelDb() : "",
                gnssMeasurement.hasCarrierFrequencyHz() ? gnssMeasurement.getCarrierFrequencyHz() : ""
        );

        // logRawStart ends with a comma appended to the discontinuity count, and that comma joins
        // the two halves into one record.
        String s = logRawStart + logRawGnssMeasure;
        postLog(s);
    }

    /**
     * 输出一个日志
     *
     * @param exception 异常
     */
    private void logError(String errorMessage, Exception exception) {
        // Reports the error to logcat and also shows it to the user as a long toast.
        Log.e(TAG, errorMessage, exception);
        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Writes through the BufferedWriter without flushing, so text can stay in its internal buffer
     * until closeLogFile flushes it. If writer is null, the call does nothing.
     */
    private void writeToFile(String log) {
        if (writer == null) return;
        try {
            writer.write(log);
        } catch (IOException e) {
            logError("Problem writing to file.", e);
        }
    }

    /**
     * Creates the rtklog directory under the external movies directory and opens a new file named
     * after the current time, replacing any writer that is already open.
     */
    private void openLogFile() {

        // If finding the directory throws, rtklog stays null, and the File constructor below then
        // resolves the name against the working directory.
        File rtklog = null;
        try {
            File ldir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            String exPath = ldir.getAbsolutePath();
            rtklog = new File(exPath, DIRECTORY_NAME);
            rtklog.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The name has the form rtklog_<year>_<month>_<day>_<hour>_<minute>_<second>.txt. Two
        // opens within the same second produce the same name, and FileWriter without append then
        // truncates the earlier file.
        String fileName = String.format("%s_%s.txt", DIRECTORY_NAME,
                new SimpleDateFormat("yyy_MM_dd_HH_mm_ss").format
                        (new Date()));

        File file = new File(rtklog, fileName);
        String filePath = file.getAbsolutePath();

        BufferedWriter fileWriter;

        // The new file is opened before the old writer is closed, so if opening fails, the
        // previous file stays in use.
        try {
            fileWriter = new BufferedWriter(new FileWriter(file));
        } catch (IOException e) {
            logError("Could not open file: " + filePath, e);
            return;
        }

        // If closing the previous writer fails, the method returns early, and writer and file keep
        // their old values.
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                logError("Unable to close all file streams.", e);
                return;
            }
        }

        // file and writer only change, together, once every step above has succeeded.
        this.file = file;
        writer = fileWriter;
    }

    /**
     * Passes a line to the handler thread as bytes in a Bundle under the key log. Before start has
     * created the handler, lines are silently dropped.
     */
    private void postLog(String log) {
        try {
            if (handler != null) {
                Message msg = handler.obtainMessage(MSG_WRITE);
                Bundle data = new Bundle();
                // Encoded with the platform default charset, which is the same charset new String
                // uses when the handler decodes it.
                data.putByteArray("log", log.getBytes());
                msg.setData(data);
                msg.sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flushes and closes the writer, then sets it to null so that callbacks and MSG_WRITE stop
     * accepting lines. It does nothing if no file was ever opened.
     */
    private void closeLogFile() {
        if (file == null) {
            return;
        }
        if (writer != null) {
            try {
                writer.flush();
                writer.close();
                // If flush or close throws, this line is skipped and writer stays set.
                writer = null;
            } catch (IOException e) {
                logError("Unable to close all file streams.", e);
            }
        }
    }

    /**
     * The thread and its handler are created only once. Every call queues MSG_OPEN_FILE, so
     * calling start again opens a fresh file and closes the old writer.
     */
    public void start() {

        if (handlerThread == null) {
            handlerThread = new HandlerThread("map-loc-log");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {

                    switch (msg.what) {
                        case MSG_WRITE:
                            // Lines that arrive after the file is closed, or before it is opened,
                            // are discarded here.
                            if (writer == null) {
                                return;
                            }
                            Bundle bd = msg.getData();
                            try {
                                String log = null;
                                byte[] logsbyte = bd.getByteArray("log");
                                if (logsbyte != null) {
                                    log = new String(logsbyte);
                                }
                                if (!TextUtils.isEmpty(log)) {
                                    // 增加加密操作
                                    StringBuffer ss = new StringBuffer();
                                    // Flag 0 is Base64.DEFAULT, which inserts a newline every 76
                                    // output characters and ends with one. Those newlines end up
                                    // inside the reversed chunks.
                                    String tmp = Base64.encodeToString(log.getBytes("UTF-8"), 0);
                                    StringBuffer mencry = new StringBuffer();
                                    // Example: a 20-character encoded string gives ccount 2.
                                    // Characters 0–8 and 9–17 are each reversed, so abcdefghi
                                    // becomes ihgfedcba.
                                    int ccount = tmp.length() / BASE64_CHUNK_SIZE;
                                    for (int i = 0; i < ccount; i++) {
                                        mencry.append(new StringBuffer(tmp.substring(i * BASE64_CHUNK_SIZE, (i + 1) * BASE64_CHUNK_SIZE)).reverse());
                                    }
                                    // Handles the leftover tail that is shorter than a chunk. In
                                    // the 20-character example, characters 18–19 are reversed and
                                    // appended.
                                    if (ccount * BASE64_CHUNK_SIZE < tmp.length()) {
                                        mencry.append(new StringBuffer(tmp.substring(ccount * BASE64_CHUNK_SIZE, tmp.length())).reverse());
                                    }
                                    // ss starts empty, so log becomes just the reordered text
                                    // followed by \r\n.
                                    log = ss.append(mencry).append("\r\n").toString();
                                    // buffer is null after every write, so it is recreated here.
                                    if (buffer == null) {
                                        buffer = new StringBuffer();
                                    }
                                    buffer.append(log);
                                    bufferedCount++;
                                    // Example: the 51st line since the last write makes
                                    // bufferedCount 51 and triggers a write. A batch longer than
                                    // 32768 characters triggers the write sooner.
                                    if (buffer.length() > MAX_BUFFER_SIZE ||
                                            bufferedCount > 50) {
                                        writeToFile(buffer.toString());
                                        buffer = null;
                                        bufferedCount = 0;
                                    }
                                }
                            } catch (Exception se) {
                                se.printStackTrace();
                            }
                            break;
                        // Writes out any batched lines and then closes the file. Messages queued
                        // after this point find writer null and are dropped.
                        case MSG_FLUSH:
                            if (buffer != null && buffer.length() > 0) {
                                writeToFile(buffer.toString());
                                buffer = null;
                                bufferedCount = 0;
                            }
                            closeLogFile();
                            break;
                        // There is no break here, so control falls into default, which only breaks
                        // and adds nothing.
                        case MSG_OPEN_FILE: {
                            openLogFile();
                        }
                        default:
                            break;
                    }
                }
            };
        }
        // The open is queued so that it runs on the handler thread ahead of any MSG_WRITE posted
        // later. Until it runs, writer is null and callbacks drop their records.
        try {
            if (handler != null) {
                handler.sendEmptyMessage(MSG_OPEN_FILE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onFirstFix(int i) {
    }

    public void onStartTime(long startTimeDate) {
    }

    public void onNmeaMessage(long timestamp, String message) {
        if (writer == null) {
            return;
        }
    }

    /**
     * Queues one Raw line for each measurement in the event. All of them share the event's clock
     * values, but the elapsed-realtime column is read again for each line.
     */
    public void onMeasurementsReceived(GnssMeasurementsEvent event) {
        if (writer == null) {
            return;
        }
        GnssClock gnssClock = event.getClock();
        for (GnssMeasurement measurement : event.getMeasurements()) {
            try {
                writeRawMeasurement(gnssClock, measurement);
            } catch (IOException e) {
                logError("Problem writing to file.", e);
            }
        }
    }

    public void onNavigationMessage(GnssNavigationMessage event) {
        if (writer == null) {
            return;
        }
        // The Nav line holds svid, type, status, message id and submessage id, then every data
        // byte as a signed decimal. For example, the bytes 0x01 and 0xFF become ,1,-1.
        StringBuilder builder = new StringBuilder("Nav");
        builder.append(SEPARATOR);
        builder.append(event.getSvid());
        builder.append(SEPARATOR);
        builder.append(event.getType());
        builder.append(SEPARATOR);
        builder.append(event.getStatus());
        builder.append(SEPARATOR);
        builder.append(event.getMessageId());
        builder.append(SEPARATOR);
        builder.append(event.getSubmessageId());

        for (byte word : event.getData()) {
            builder.append(SEPARATOR);
            builder.append(word);
        }
        postLog(builder.toString());
    }

    public void onSatelliteStatusChanged(GnssStatus status) {
    }

    public void onLocationChanged(Location location) {
        // Only fixes from the GPS provider are logged. Locale.US keeps the decimal separator a
        // period, so commas in the line only ever separate columns.
        if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            if (writer == null) {
                return;
            }
            postLog(String.format(
                    Locale.US, "Fix,%s,%f,%f,%f,%f,%f,%d", location.getProvider(),
                    location.getLatitude(), location.getLongitude(), location.getAltitude(),
                    location.getSpeed(), location.getAccuracy(), location.getTime()));
        }
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider, boolean bEnable) {
    }

    public void onProviderDisabled(String provider) {
    }

    public void onWarning(String warning) {
    }

    /**
     * Queues MSG_FLUSH. The flush and close run later on the handler thread, after any writes
     * already in the queue.
     */
    public void flushAndClose() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_FLUSH);
        }
    }

    public void onStop(int status) {
    }

    /**
     * Does the same as flushAndClose, but also catches and prints any exception thrown while
     * sending the message.
     */
    public void requestClose() {
        try {
            if (handler != null) {
                handler.sendEmptyMessage(MSG_FLUSH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

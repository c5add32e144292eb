/*
 * Writes free-form text lines to a file using a background HandlerThread. log posts each line as a
 * message; the handler thread batches lines in a StringBuffer and writes them in groups; a flush
 * message writes what is left and closes the file. start must be called first, because it creates
 * the thread and queues the file open, and log drops lines while no writer is open. Lines are
 * stored as plain text, and each batch is flushed to disk as soon as it is written.
 */
package com.baidu.location.rtk.bdrtk;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes rtk logs to the app's external movies directory under "rtklogs",
 * with a new file created per log session.
 */
public class RtkFileLogger {

    private static final String DIRECTORY_NAME = "rtklogs";

    private static final int MSG_WRITE = 1;
    private static final int MSG_FLUSH = 2;

    private static final int MSG_OPEN_FILE = 3;

    /**
     * Once the batched text is longer than 32768 characters, it is written even before the
     * line-count threshold is reached.
     */
    private static final int MAX_BUFFER_SIZE = 32 * 1024;

    /**
     * Set to null after each batch write and recreated when the next line arrives. Only the
     * handler thread touches it.
     */
    private StringBuffer buffer = new StringBuffer();

    private int bufferedCount = 0;

    /**
     * Null until the handler thread opens a file, and null again after closeLogFile. log checks it
     * to decide whether to drop a line.
     */
    private BufferedWriter writer;

    private final Context context;

    private File file;

    private Handler handler;
    private HandlerThread handlerThread;

    public RtkFileLogger(Context context) {
        this.context = context;
    }

    /**
     * Flushes after every write, so each batch reaches the file immediately. Any error is printed
     * and that batch is lost.
     */
    private void writeToFile(String log) {
        if (writer == null) return;
        try {
            writer.write(log);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postLog(String log) {
        try {
            if (handler != null) {
                Message msg = handler.obtainMessage(MSG_WRITE);
                Bundle data = new Bundle();
                // The key logs must match the key the handler reads in MSG_WRITE.
                data.putByteArray("logs", log.getBytes());
                msg.setData(data);
                msg.sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a new rtklogs_<timestamp>.txt file in the rtklogs directory under the external movies
     * directory. If the directory lookup throws, rtklogs stays null and the name resolves against
     * the working directory.
     */
    private void openLogFile() {

        File rtklogs = null;

        try {
            File ldir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            String exPath = ldir.getAbsolutePath();
            rtklogs = new File(exPath, DIRECTORY_NAME);
            rtklogs.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String fileName = String.format("%s_%s.txt", DIRECTORY_NAME,
                new SimpleDateFormat("yyy_MM_dd_HH_mm_ss").format
                        (new Date()));

        File file = new File(rtklogs, fileName);

        BufferedWriter fileWriter;
        try {
            // FileWriter without append truncates the file, so two opens within the same second
            // write over the earlier one.
            fileWriter = new BufferedWriter(new FileWriter(file));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Only reached when the open succeeded. If it failed, file and writer keep their previous
        // values.
        this.file = file;
        writer = fileWriter;
    }

    /**
     * Flushes and closes the writer and sets it to null, which stops further writes. It does
     * nothing if no file was ever opened.
     */
    private void closeLogFile() {
        if (file == null) {
            return;
        }
        if (writer != null) {
            try {
                writer.flush();
                writer.close();
                writer = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The thread and its handler are created only once. Every call queues MSG_OPEN_FILE, so the
     * file is opened on the handler thread.
     */
    public void start() {

        if (handlerThread == null) {
            handlerThread = new HandlerThread("map-loc-log3");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {

                    switch (msg.what) {
                        case MSG_WRITE:
                            // Lines that arrive while no file is open are discarded.
                            if (writer == null) {
                                return;
                            }
                            Bundle bd = msg.getData();
                            try {
                                String log = null;
                                byte[] logsbyte = bd.getByteArray("logs");
                                if (logsbyte != null) {
                                    log = new String(logsbyte);
                                }
                                if (!TextUtils.isEmpty(log)) {
                                    log = new StringBuffer().append(log).append("\r\n").toString();
                                    if (buffer == null) {
                                        buffer = new StringBuffer();
                                    }
                                    buffer.append(log);
                                    bufferedCount++;
                                    // Example: the 11th line since the last write makes
                                    // bufferedCount 11 and triggers a write. A batch therefore
                                    // holds at most 11 lines, unless the 32768-character limit
                                    // comes first.
                                    if (buffer.length() > MAX_BUFFER_SIZE ||
                                            bufferedCount > 10) {
                                        writeToFile(buffer.toString());
                                        buffer = null;
                                        bufferedCount = 0;
                                    }
                                }
                            } catch (Exception se) {
                                se.printStackTrace();
                            }
                            break;
                        // Writes out any batched lines and then closes the file. Messages that
                        // arrive afterwards are dropped.
                        case MSG_FLUSH:
                            if (buffer != null && buffer.length() > 0) {
                                writeToFile(buffer.toString());
                                buffer = null;
                                bufferedCount = 0;
                            }
                            closeLogFile();
                            break;
                        // There is no break here, so control falls into default, which only
                        // breaks.
                        case MSG_OPEN_FILE: {
                            openLogFile();
                        }
                        default:
                            break;
                    }
                }
            };
        }
        try {
            if (handler != null) {
                handler.sendEmptyMessage(MSG_OPEN_FILE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the line while no file is open, including the time between start and the handler
     * actually opening the file.
     */
    public void log(String logString) {
        if (writer == null) return;
        postLog(logString);
    }

    public void flushAndClose() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_FLUSH);
        }
    }

    /**
     * Does the same as flushAndClose, but catches and prints any exception thrown while sending
     * the message.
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

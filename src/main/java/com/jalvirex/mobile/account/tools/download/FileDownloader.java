package com.jalvirex.mobile.account.tools.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads a file into a folder in several parts at once (one HTTP range request a part) and
 * tells the listener the bytes done, then success or failure.
 */
public class FileDownloader {

    private final Context context;
    private final String downloadUrl;
    private final String saveDir;
    private final int threadCount;
    private final String fileName;

    /**
     * @param version the file's version as the caller keeps it ("0" for the first)
     */
    public FileDownloader(Context context, String downloadUrl, String saveDir, int threadCount, String version,
            String fileName) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.saveDir = saveDir;
        this.threadCount = Math.max(1, threadCount);
        this.fileName = fileName;
    }

    /**
     * Blocks until every part is done or one has failed.
     */
    public void download(final DownloadProgressListener listener) throws IOException, InterruptedException {
        HttpURLConnection head = (HttpURLConnection) new URL(downloadUrl).openConnection();
        final int length;
        try {
            if (head.getResponseCode() != HttpURLConnection.HTTP_OK) {
                listener.onDownloadFailed(context);
                return;
            }
            length = head.getContentLength();
        } finally {
            head.disconnect();
        }
        final File target = new File(saveDir, fileName);
        final File part = new File(saveDir, fileName + ".tmp");
        RandomAccessFile file = new RandomAccessFile(part, "rw");
        file.setLength(Math.max(length, 0));
        file.close();

        final AtomicInteger done = new AtomicInteger();
        final AtomicBoolean failed = new AtomicBoolean();
        int parts = length > 0 ? threadCount : 1;
        int block = length > 0 ? (length + parts - 1) / parts : 0;
        Thread[] threads = new Thread[parts];
        for (int i = 0; i < parts; i++) {
            final long start = (long) i * block;
            final long end = length > 0 ? Math.min(length, start + block) - 1 : -1;
            threads[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadPart(part, start, end, done, listener);
                    } catch (IOException e) {
                        failed.set(true);
                    }
                }
            });
            threads[i].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        if (failed.get() || (length > 0 && done.get() != length) || (target.exists() && !target.delete())
                || !part.renameTo(target)) {
            part.delete();
            listener.onDownloadFailed(context);
        } else {
            listener.onDownloadSuccess(context);
        }
    }

    private void downloadPart(File part, long start, long end, AtomicInteger done, DownloadProgressListener listener)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
        if (end >= start) {
            connection.setRequestProperty("Range", "bytes=" + start + "-" + end);
        }
        RandomAccessFile file = new RandomAccessFile(part, "rw");
        try (InputStream in = connection.getInputStream()) {
            int code = connection.getResponseCode();
            if (end >= start && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("no range answer: " + code);
            }
            file.seek(start);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                file.write(buffer, 0, n);
                listener.onDownloadSize(context, done.addAndGet(n));
            }
        } finally {
            file.close();
            connection.disconnect();
        }
    }
}

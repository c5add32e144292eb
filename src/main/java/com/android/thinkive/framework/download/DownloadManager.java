package com.android.thinkive.framework.download;

import android.os.Handler;
import android.os.Looper;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads a url over HTTP into the app's "download" folder (file named after the url's last
 * path part), on the framework's pool, telling the listener on the main thread. With breakpoint
 * support a part already saved is continued by a Range request; pause stops and keeps it,
 * cancel stops and deletes it.
 */
public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();
    private static final int RUN = 0, PAUSE = 1, CANCEL = 2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Integer> mStates = new ConcurrentHashMap<>();
    private final Map<String, DownloadListener> mListeners = new ConcurrentHashMap<>();
    private boolean mSupportBreakpoint = true;
    private boolean mIgnoreTotalSize;

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void setSupportBreakpoint(boolean supportBreakpoint) {
        mSupportBreakpoint = supportBreakpoint;
    }

    /** When set, the reply's length is not taken as the total size. */
    public void setIgnoreTotalSize(boolean ignoreTotalSize) {
        mIgnoreTotalSize = ignoreTotalSize;
    }

    public void startDownloadTask(String url, DownloadListener listener, boolean isAutoInstall) {
        mListeners.put(url, listener);
        start(url, false);
    }

    public void pauseDownload(String url) {
        mStates.put(url, PAUSE);
    }

    public void resumeDownload(String url) {
        if (mListeners.containsKey(url)) {
            start(url, true);
        }
    }

    public void cancelDownload(String url) {
        mStates.put(url, CANCEL);
    }

    private void start(final String url, final boolean resumed) {
        final String name = url.replaceFirst("[?#].*$", "");
        File dir = new File(JalvirexInitializer.getInstance().getContext().getExternalFilesDir(null), "download");
        dir.mkdirs();
        final DownloadItemBean bean = new DownloadItemBean(url, new File(dir, name.substring(name.lastIndexOf('/') + 1)).getPath());
        final boolean breakpoint = mSupportBreakpoint, ignoreTotal = mIgnoreTotalSize;
        mStates.put(url, RUN);
        ThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                download(bean, resumed, breakpoint, ignoreTotal);
            }
        });
    }

    private void download(final DownloadItemBean bean, boolean resumed, boolean breakpoint, boolean ignoreTotal) {
        String url = bean.getUrl();
        File file = new File(bean.getSavePath());
        long saved = breakpoint && file.exists() ? file.length() : 0;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            if (saved > 0) {
                conn.setRequestProperty("Range", "bytes=" + saved + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new java.io.IOException("HTTP " + code);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                saved = 0;
            }
            long length = conn.getContentLengthLong();
            bean.setTotalSize(ignoreTotal || length < 0 ? 0 : saved + length);
            bean.setFinishedSize(saved);
            notify(bean, resumed ? "resumed" : "started", null);
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file, saved > 0);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    Integer state = mStates.get(url);
                    if (state != null && state != RUN) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    bean.setFinishedSize(bean.getFinishedSize() + n);
                    notify(bean, "progress", null);
                }
            } finally {
                out.close();
                in.close();
            }
            Integer state = mStates.get(url);
            if (state != null && state == CANCEL) {
                file.delete();
                notify(bean, "canceled", null);
            } else if (state != null && state == PAUSE) {
                notify(bean, "paused", null);
            } else {
                notify(bean, "finished", null);
                mListeners.remove(url);
            }
        } catch (Exception e) {
            notify(bean, "failed", e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void notify(final DownloadItemBean bean, final String event, final String error) {
        final DownloadListener listener = mListeners.get(bean.getUrl());
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case "started": listener.onDownloadStarted(bean); break;
                    case "resumed": listener.onDownloadResumed(bean); break;
                    case "progress": listener.onProgressUpdate(bean); break;
                    case "paused": listener.onDownloadPaused(bean); break;
                    case "canceled": listener.onDownloadCanceled(bean); break;
                    case "finished": listener.onDownLoadFinished(bean); break;
                    default: listener.onDownloadFailed(bean, error);
                }
            }
        });
    }
}

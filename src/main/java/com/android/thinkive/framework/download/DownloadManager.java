package com.android.thinkive.framework.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads a url over HTTP into the app's "download" folder (file named after the url's last
 * path part), on the framework's pool, telling the listener on the main thread. With breakpoint
 * support a part already saved is continued by a Range request; pause stops and keeps it,
 * cancel stops and deletes it. With the file cache (the default) a finished download is kept by
 * url for getDownloadItemInfo; without it the url is downloaded anew.
 */
public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();
    private static final int RUN = 0, PAUSE = 1, CANCEL = 2;
    /** The file cache: url -> its finished download. */
    private static final Map<String, DownloadItemBean> sFinished = new ConcurrentHashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Integer> mStates = new ConcurrentHashMap<>();
    /** url -> item of its latest task; url -> item of the task whose worker still runs. */
    private final ConcurrentHashMap<String, DownloadItemBean> mItems = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, DownloadItemBean> mRunning = new ConcurrentHashMap<>();
    private final Map<String, DownloadListener> mListeners = new ConcurrentHashMap<>();
    private boolean mSupportBreakpoint = true;
    private boolean mIgnoreTotalSize;
    private boolean mNeedFileCache = true;
    private final Map<String, String> mHeaders = new HashMap<>();
    private final Context mContext;

    private DownloadManager() {
        this(null);
    }

    /** A manager of its own (headers, cache and size settings), saving under the context's files. */
    public DownloadManager(Context context) {
        mContext = context;
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /** The finished download of this url, or null when there is none or its file is gone. */
    public DownloadItemBean getDownloadItemInfo(String url) {
        DownloadItemBean bean = url == null ? null : sFinished.get(url);
        return bean != null && new File(bean.getSavePath()).exists() ? bean : null;
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public void setNeedFileCache(boolean needFileCache) {
        mNeedFileCache = needFileCache;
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
        DownloadItemBean cached = mNeedFileCache ? getDownloadItemInfo(url) : null;
        if (cached != null) {
            notify(cached, "finished", null);
            mListeners.remove(url);
            return;
        }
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
        DownloadItemBean paused;
        synchronized (this) {
            Integer old = mStates.put(url, CANCEL);
            paused = old != null && old == PAUSE && !mRunning.containsKey(url) ? mItems.remove(url) : null;
        }
        if (paused != null) {
            new File(paused.getSavePath()).delete();
            notify(paused, "canceled", null);
        }
    }

    /** Under the lock: the state that stops this worker, which then no longer counts as running. */
    private synchronized Integer stopAt(String url, DownloadItemBean bean) {
        Integer state = mStates.get(url);
        if (state != null && state != RUN) {
            mRunning.remove(url, bean);
            return state;
        }
        return null;
    }

    private void start(final String url, final boolean resumed) {
        final String name = url.replaceFirst("[?#].*$", "");
        Context context = mContext != null ? mContext : JalvirexInitializer.getInstance().getContext();
        File dir = new File(context.getExternalFilesDir(null), "download");
        dir.mkdirs();
        final DownloadItemBean bean = new DownloadItemBean(url, new File(dir, name.substring(name.lastIndexOf('/') + 1)).getPath());
        final boolean breakpoint = mSupportBreakpoint, ignoreTotal = mIgnoreTotalSize;
        bean.setIgnoreTotalSize(ignoreTotal);
        final Map<String, String> headers = new HashMap<>(mHeaders);
        if (!mNeedFileCache && !resumed) {
            new File(bean.getSavePath()).delete();
        }
        synchronized (this) {
            mStates.put(url, RUN);
            if (mRunning.containsKey(url)) {
                return;
            }
            mItems.put(url, bean);
            mRunning.put(url, bean);
        }
        ThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                download(bean, resumed, breakpoint, ignoreTotal, headers);
            }
        });
    }

    private void download(final DownloadItemBean bean, boolean resumed, boolean breakpoint, boolean ignoreTotal, Map<String, String> headers) {
        String url = bean.getUrl();
        File file = new File(bean.getSavePath());
        long saved = breakpoint && file.exists() ? file.length() : 0;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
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
            bean.setStatus(DownloadStatus.STATUS_DOWNLOADING);
            notify(bean, resumed ? "resumed" : "started", null);
            Integer stopped = null;
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file, saved > 0);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    Integer state = mStates.get(url);
                    if (state != null && state != RUN && (stopped = stopAt(url, bean)) != null) {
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
            Integer state = stopped != null ? stopped : stopAt(url, bean);
            if (state != null && state == CANCEL) {
                file.delete();
                notify(bean, "canceled", null);
            } else if (state != null && state == PAUSE) {
                notify(bean, "paused", null);
            } else {
                bean.setStatus(DownloadStatus.STATUS_FINISHED);
                if (mNeedFileCache) {
                    sFinished.put(url, bean);
                }
                notify(bean, "finished", null);
                mListeners.remove(url);
                mItems.remove(url, bean);
            }
        } catch (Exception e) {
            bean.setStatus(DownloadStatus.STATUS_FAILED);
            notify(bean, "failed", e.toString());
        } finally {
            mRunning.remove(url, bean);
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

package com.android.thinkive.framework.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.util.EncryptUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads a url to a file on a thread of its own, telling a DownloadListener (on the main
 * thread) as it starts, progresses, pauses, resumes, is canceled, fails or finishes. With the
 * file cache on (the default), a finished download is remembered by url, so getDownloadItemInfo
 * can hand back the saved file. With breakpoint support a paused download goes on from the part
 * already saved (a Range request).
 */
public class DownloadManager {

    private static final int RUN = 0, PAUSE = 1, CANCEL = 2;

    private static DownloadManager sInstance;
    /** The file cache: url -> its download (finished ones keep their saved file). */
    private static final Map<String, DownloadItemBean> sItems = new ConcurrentHashMap<String, DownloadItemBean>();

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mHeaders = new HashMap<String, String>();
    private final Map<String, Integer> mStates = new ConcurrentHashMap<String, Integer>();
    private final Map<String, DownloadListener> mListeners = new ConcurrentHashMap<String, DownloadListener>();
    private boolean mIgnoreTotalSize;
    private boolean mNeedFileCache = true;
    private boolean mSupportBreakpoint = true;

    public DownloadManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager(JalvirexInitializer.getInstance().getContext());
        }
        return sInstance;
    }

    /**
     * The download of this url, or null when there is none or its saved file is gone.
     */
    public DownloadItemBean getDownloadItemInfo(String url) {
        DownloadItemBean item = url == null ? null : sItems.get(url);
        if (item != null && item.getStatus() == DownloadStatus.STATUS_FINISHED && !new File(item.getSavePath()).exists()) {
            sItems.remove(url);
            return null;
        }
        return item;
    }

    /** Progress is then not measured against the Content-Length the server gives. */
    public void setIgnoreTotalSize(boolean ignoreTotalSize) {
        mIgnoreTotalSize = ignoreTotalSize;
    }

    public void setSupportBreakpoint(boolean supportBreakpoint) {
        mSupportBreakpoint = supportBreakpoint;
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public void setNeedFileCache(boolean needFileCache) {
        mNeedFileCache = needFileCache;
    }

    /**
     * Downloads into the app's download folder; with autoInstall an .apk is handed to the
     * package installer once it is there.
     */
    public void startDownloadTask(String url, DownloadListener listener, boolean autoInstall) {
        mListeners.put(url, listener);
        start(url, autoInstall, false);
    }

    public void pauseDownload(String url) {
        mStates.put(url, PAUSE);
    }

    public void resumeDownload(String url) {
        if (mListeners.containsKey(url)) {
            start(url, false, true);
        }
    }

    public void cancelDownload(String url) {
        mStates.put(url, CANCEL);
    }

    private void start(String url, final boolean autoInstall, final boolean resumed) {
        File dir = mContext.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(mContext.getFilesDir(), "download");
        }
        String name = Uri.parse(url).getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String savePath = new File(dir, EncryptUtil.encryptToMD5(url) + (dot < 0 ? "" : name.substring(dot))).getPath();
        final DownloadItemBean item = new DownloadItemBean(url, savePath, mIgnoreTotalSize);
        if (mNeedFileCache) {
            sItems.put(url, item);
        }
        mStates.put(url, RUN);
        final Map<String, String> headers = new HashMap<String, String>(mHeaders);
        final boolean breakpoint = mSupportBreakpoint;
        new Thread(() -> download(item, headers, autoInstall, resumed, breakpoint), "download").start();
    }

    private void download(final DownloadItemBean item, Map<String, String> headers, boolean autoInstall,
            boolean resumed, boolean breakpoint) {
        final DownloadListener listener = mListeners.get(item.getUrl());
        HttpURLConnection connection = null;
        File file = new File(item.getSavePath());
        long saved = breakpoint && resumed && file.exists() ? file.length() : 0;
        try {
            connection = (HttpURLConnection) new URL(item.getUrl()).openConnection();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (saved > 0) {
                connection.setRequestProperty("Range", "bytes=" + saved + "-");
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new Exception("HTTP " + code);
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                saved = 0;
            }
            if (!item.isIgnoreTotalSize()) {
                long length = connection.getContentLengthLong();
                item.setTotalSize(length < 0 ? 0 : saved + length);
            }
            item.setFinishedSize(saved);
            item.setStatus(DownloadStatus.STATUS_DOWNLOADING);
            post(() -> {
                if (resumed) {
                    listener.onDownloadResumed(item);
                } else {
                    listener.onDownloadStarted(item);
                }
            });
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, saved > 0)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    Integer state = mStates.get(item.getUrl());
                    if (state != null && state != RUN) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    item.setFinishedSize(item.getFinishedSize() + n);
                    post(() -> listener.onProgressUpdate(item));
                }
            }
            Integer state = mStates.get(item.getUrl());
            if (state != null && state == CANCEL) {
                sItems.remove(item.getUrl(), item);
                file.delete();
                post(() -> listener.onDownloadCanceled(item));
                return;
            } else if (state != null && state == PAUSE) {
                post(() -> listener.onDownloadPaused(item));
                return;
            }
            item.setStatus(DownloadStatus.STATUS_FINISHED);
            mListeners.remove(item.getUrl());
            post(() -> listener.onDownLoadFinished(item));
            if (autoInstall && file.getName().endsWith(".apk")) {
                final Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                post(() -> mContext.startActivity(install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
            }
        } catch (final Exception e) {
            item.setStatus(DownloadStatus.STATUS_FAILED);
            sItems.remove(item.getUrl(), item);
            file.delete();
            post(() -> listener.onDownloadFailed(item, TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void post(Runnable r) {
        mMainHandler.post(r);
    }
}

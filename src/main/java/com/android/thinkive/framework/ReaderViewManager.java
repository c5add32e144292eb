/*
 * Opens a document file either inside a caller-supplied ViewGroup through MyReaderView or, when
 * that is not possible, in QbSdk's own file reader. Callers chain fromFilePath or fromFile,
 * optionally call setParams on the shared instance, and then call loadTo. The path and params
 * persist on the singleton until destroy clears them and drops the instance.
 */
package com.android.thinkive.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.view.MyReaderView;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.util.HashMap;

/**
 * 打开文档使用
 */
public class ReaderViewManager {

    /**
     * Holds a Context through mContext, hence the lint suppression; destroy nulls both.
     */
    @SuppressLint("StaticFieldLeak")
    private static ReaderViewManager mInstance;

    private Context mContext;
    private HashMap<String, String> mParams;
    private String mFilePath;
    private MyReaderView readerView;

    /**
     * Uses double-checked lazy creation; because destroy resets mInstance, the next call builds a
     * new manager.
     */
    public static ReaderViewManager getInstance() {
        if (mInstance == null) {
            synchronized (ReaderViewManager.class) {
                if (mInstance == null) {
                    mInstance = new ReaderViewManager();
                }
            }
        }
        return mInstance;
    }

    public ReaderViewManager fromFilePath(String filePath) {
        this.mFilePath = filePath;
        return this;
    }

    public ReaderViewManager fromFile(File file) {
        this.mFilePath = file.getAbsolutePath();
        return this;
    }

    /**
     * A null map here makes loadTo fill in defaults.
     */
    public ReaderViewManager setParams(HashMap<String, String> params) {
        this.mParams = params;
        return this;
    }

    public void loadTo(Context context, ViewGroup parent) {
        this.mContext = context;
        if (context == null) {
            return;
        }
        // Read with a default of "0"; only the value "1" forces the QbSdk reader.
        String tbsWordOpenMode = ConfigManager.getInstance().getSystemConfigValue("tbsWordOpenMode", "0");
        readerView = new MyReaderView(context);
        // preOpen is asked about the file extension, e.g. "pdf" for "/docs/report.pdf".
        boolean canOpen = readerView.preOpen(getFileType(mFilePath), false);

        // The embedded view is used only when all four conditions hold: the mode is not "1",
        // parent is non-null, the X5 core reports initialised, and preOpen accepted the type.
        if (!("1".equals(tbsWordOpenMode)) && parent != null && JalvirexInitializer.getInstance().isX5CoreInit() && canOpen) {
            // A non-Activity context gives the view a null activity.
            Activity activity = mContext instanceof Activity ? (Activity) mContext : null;
            readerView.setActivity(activity).fromFile(new File(mFilePath)).loadTo(parent);
            return;
        }

        readerView = null;

        // Defaults are written into mParams itself, so they remain for later loadTo calls until
        // setParams or destroy replaces them.
        if (mParams == null) {
            mParams = new HashMap<>();
            mParams.put("style", "1");
            mParams.put("local", "true");
        }

        // The callback reads mContext when it fires rather than when it is registered, so after
        // destroy it does nothing; for any value other than the three listed it still closes the
        // reader but leaves the page open.
        QbSdk.openFileReader(mContext, mFilePath, mParams, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // 关闭文件阅读器，阅读器已关闭时结束当前页面
                if (mContext != null) {
                    QbSdk.closeFileReader(mContext);
                    if ("fileReaderClosed".equals(value) || "TbsReaderDialogClosed".equals(value) || "open QB".equals(value)) {
                        if (mContext instanceof Activity) {
                            ((Activity) mContext).finish();
                        }
                    }
                }
            }
        });
    }

    private String getFileType(String filePath) {

        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        // With no dot, lastIndexOf gives -1 and substring(0) returns the whole path, so
        // "/tmp/notes" stays "/tmp/notes"; a trailing dot gives an empty string.
        int nPos = filePath.lastIndexOf(".");
        return filePath.substring(nPos + 1);
    }

    public void destroy() {
        if (mContext != null) {
            QbSdk.closeFileReader(mContext);
        }
        this.mContext = null;
        this.mParams = null;
        this.mFilePath = null;
        // Dropping the instance lets the next getInstance start with no leftover path, params or
        // context.
        mInstance = null;
    }

}

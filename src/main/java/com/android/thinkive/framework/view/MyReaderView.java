/*
 * Shows a local document inside a TbsReaderView from the Tencent SDK. Callers chain setActivity
 * and fromFilePath or fromFile to store state, then call loadTo, which attaches the view and opens
 * the stored path. Opening passes the path and a temp directory under the app's external files dir
 * in a Bundle. When the view leaves the window, the SDK file reader is closed and the reader
 * stopped.
 */
package com.android.thinkive.framework.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.thinkive.framework.JalvirexInitializer;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

public class MyReaderView extends TbsReaderView {

    private Activity mActivity;
    private String   mFilePath;

    public MyReaderView(Context context) {
        // Reader actions are ignored.
        super(context, new ReaderCallback() {
            @Override
            public void onCallBackAction(Integer integer, Object o, Object o1) {
            }
        });
    }

    public MyReaderView setActivity(Activity activity) {
        this.mActivity = activity;
        return this;
    }

    public MyReaderView fromFilePath(String filePath) {
        this.mFilePath = filePath;
        return this;
    }

    /**
     * Only the absolute path is kept; nothing opens until loadTo.
     */
    public MyReaderView fromFile(File file) {
        this.mFilePath = file.getAbsolutePath();
        return this;
    }

    public void loadTo(ViewGroup viewGroup) {
        // A null group skips attaching but still opens the file.
        if (viewGroup != null) viewGroup.addView(this);

        if (!TextUtils.isEmpty(mFilePath)) {
            openFile(mFilePath);
        }
    }

    private void openFile(String filePath) {
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        // getExternalFilesDir returns null when storage is unavailable, leaving tempPath empty.
        File externalCacheDir = JalvirexInitializer.getInstance().getContext().getExternalFilesDir(null);
        String tempPath = "";
        if (externalCacheDir != null) {
            tempPath = externalCacheDir.getPath() + File.separator + "TbsReaderViewTempPath";
            File tempDir = new File(tempPath);
            if (!tempDir.exists()) {
                tempDir.mkdir();
            }
        }
        bundle.putString("tempPath", tempPath);

        // The reader gets both the document path and the temp directory under the "filePath" and
        // "tempPath" keys.
        openFile(bundle);
    }

    private String getFileType(String filePath) {
        String fileType = "";
        if (TextUtils.isEmpty(filePath)) {
            return fileType;
        }
        int dotIndex = filePath.lastIndexOf(".");
        fileType = filePath.substring(dotIndex + 1);
        return fileType;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closing after super releases the SDK file reader, and onStop then stops this reader.
        QbSdk.closeFileReader(getContext());
        this.onStop();
    }
}

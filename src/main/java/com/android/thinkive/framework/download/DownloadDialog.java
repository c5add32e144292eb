package com.android.thinkive.framework.download;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.thinkive.framework.R;

/**
 * The progress of a download: a title, the url, a bar, the size done and the percent, and a
 * button that closes it.
 */
public class DownloadDialog extends Dialog {

    private final TextView mTitle;
    private final ProgressBar mProgressBar;
    private final TextView mFinishedSize;
    private final TextView mPercent;
    private final Button mRightButton;

    public DownloadDialog(Context context, String url) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tk_framework_download_dialog);
        setCancelable(false);
        mTitle = findViewById(R.id.tv_download_title);
        mProgressBar = findViewById(R.id.pb_download);
        mFinishedSize = findViewById(R.id.tv_download_size);
        mPercent = findViewById(R.id.tv_download_percent);
        mRightButton = findViewById(R.id.btn_download_right);
        ((TextView) findViewById(R.id.tv_download_url)).setText(url);
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setProgressBarMax(int max) {
        mProgressBar.setMax(max);
    }

    public void setProgressBarVaule(int value) {
        mProgressBar.setProgress(value);
    }

    public void setTitleContent(String title) {
        mTitle.setText(title);
    }

    public void setDownLoadFinishedSize(String size) {
        mFinishedSize.setText(size);
    }

    public void setDownloadPercent(String percent) {
        mPercent.setText(percent);
    }

    public void setRightButtonContent(String text) {
        mRightButton.setText(text);
    }
}

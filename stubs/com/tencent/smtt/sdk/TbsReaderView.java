// Stand-in for the X5 web core's document view (TbsReaderView), which can't be had: an empty
// view that can open no file type.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class TbsReaderView extends FrameLayout {

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    public boolean preOpen(String fileType, boolean isDownload) {
        return false;
    }

    public void openFile(Bundle params) {
    }

    public void onStop() {
    }
}

// Stand-in for the X5 web core's QbSdk (its document reader), which can't be had: there is no
// reader, so a file is never opened (-1) and nothing calls back.
package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.HashMap;

public class QbSdk {

    public static int openFileReader(Context context, String filePath, HashMap<String, String> params, ValueCallback<String> callback) {
        return -1;
    }

    public static void closeFileReader(Context context) {
    }
}

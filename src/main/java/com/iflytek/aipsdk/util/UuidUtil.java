/*
 * getUniqueId makes a fresh random version-4 UUID string on every call, logs it and returns it;
 * nothing is kept between calls.
 */
package com.iflytek.aipsdk.util;

import android.content.Context;

import com.iflytek.util.Logs;

import java.util.UUID;

public class UuidUtil {

    public final static String TAG = "UuidUtil";

    public static String getUniqueId(Context context) {
            String uuid = UUID.randomUUID().toString();
            Logs.d("AIPSDK:", "uuid is::::" + uuid);
            return uuid;
    }
}

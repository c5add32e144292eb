/*
 * Keeps one process-wide SpeechUtility and one shared mt_scylla engine, and brings the engine up
 * when the singleton is first created. createUtility builds both under the class lock, updates the
 * signer and then calls SCYMTInitializeEx. When the session level is 1 it passes rewritten
 * parameters; otherwise it passes an empty string. A non-zero return clears both statics, so the
 * call returns null and a later call tries again. getUtility and get_mt_scylla hand out the
 * current instances, and destroy clears them.
 */
package com.iflytek.aipsdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.aipsdk.param.HashParam;
import com.iflytek.aipsdk.util.ResourceUtil;
import com.iflytek.aipsdk.util.UuidUtil;
import com.iflytek.mt_scylla.mt_scylla;
import com.iflytek.sdk.core.ParamContainer;
import com.iflytek.sdk.core.ParamSigner;
import com.iflytek.sdk.core.SessionState;
import com.iflytek.util.Logs;

public class SpeechUtility extends ParamContainer {
    public static final int GETPARAMETER_SUPPORTED_VER = 97;
    public static final int GETPARAMETER_NOT_SUPPORTED_LOWER = 10000;
    public static final int GETPARAMETER_NOT_SUPPORTED_UPPER = 11000;
    public static final String LOCAL_RESOURCE_URI = "content://com.iflytek.vflynote.providers.LocalResourceProvider";
    public static final String VERSION_CODE = "33002";

    public Context mContext = null;
    /**
     * Singleton slot, written only by createUtility and destroy.
     */
    public static SpeechUtility mUtility;
    /**
     * Native engine wrapper shared by the whole process and reached through get_mt_scylla.
     */
    public static mt_scylla mtscylla;
    public static final String TAG_RESOURCE_CONTENT = "tag_rescontent";
    public static final String TAG="SpeechUtility";
    public static final String TAG_RESOURCE_RESULT = "result";
    public static final String TAG_RESOURCE_RET = "ret";

    public SpeechUtility(Context context, String params) {
        Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeechUtility][SpeechUtility] [Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " + "SpeechUtility SpeechUtility construct");
        // Stores the application context so the long-lived singleton does not keep the caller's
        // shorter-lived context.
        mContext = context.getApplicationContext();
        super.setParameter("params", params);
        setParameter("params", params);
    }

    public synchronized static SpeechUtility createUtility(Context context, String params) {
        Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeechUtility][SpeechUtility] [Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " + "");
        // Once an instance exists, later calls return it unchanged and their params are ignored.
        if (null == mUtility) {
            HashParam param = new HashParam();
            // The parsed copy is used only to build the engine's parameters; the constructor keeps
            // the raw string.
            param.putMultiParam(params);
            mUtility = new SpeechUtility(context, params);
            if (null==mtscylla) {
                mtscylla = new mt_scylla();
            }

            ParamSigner.updateSign(context, context.getPackageName(), "SHA1");
            int ret = 0;
            if(SessionState.getLevel() == 1) {
                param.putParam("macid", UuidUtil.getUniqueId(context));
                String ca_path = param.getString("ca_path");
                if(!TextUtils.isEmpty(ca_path)) {
                    int resType = param.getInt("res", 0);
                    // Resource type 1 becomes 2 and other values pass through, so res=1 leads to
                    // generateResourcePath(context, 2, ca_path); res is then removed so the engine
                    // never receives it.
                    if(resType == 1) resType = 2;
                    param.putParam("ca_path", ResourceUtil.generateResourcePath(context, resType, ca_path));
                    param.removeParam("res");
                }

                String paramsFilterCa = param.toString();
                Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeechUtility][SpeechUtility] [Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " + "SCYMTInitializeEx param:" + paramsFilterCa);
                ret = mtscylla.SCYMTInitializeEx(paramsFilterCa);
            } else {
                ret = mtscylla.SCYMTInitializeEx("");
            }
            // The engine is dropped even when it existed before this call, so the next
            // createUtility builds a fresh one.
            if(0 != ret) {
                Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeechUtility][SpeechUtility] [Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " + "SCYMTInitialize is error, ret "+ret);
                mUtility = null;
                mtscylla = null;
            }
        }

        return mUtility;
    }

    public static synchronized SpeechUtility getUtility() {
        return mUtility;
    }

    /**
     * Not synchronized, so a caller can see the engine while createUtility is still running.
     */
    public static mt_scylla get_mt_scylla() {
        return mtscylla;
    }

    /**
     * Clears the static fields even though it is an instance method. The engine is always cleared,
     * and mUtility is cleared only when msplogout returns true.
     */
    public boolean destroy() {
        boolean ret = true;
        if(null != mUtility) {
            ret = msplogout();
        }
        if(ret) {
            mUtility = null;
        }
        mtscylla = null;
        return ret;
    }

    private boolean msplogout() {
        return true;
    }

    public static boolean isOwnProcess(Context context) {
        return false;
    }

    private int msplogin() {
        return 0;
    }
}

/*
 * Receives the fingerprint manager's callbacks for one authentication and routes them to logging,
 * the interceptor and the default event processor. The server calls setFingerEventIntercept,
 * setDefFingerEventProcessor and init before handing this listener to the manager. The start
 * callback reads the interceptor, and init captures the system fingerprint ids. On success those
 * ids are saved as the locally stored set through a plugin message, and later fingerprint-change
 * checks compare against that stored set.
 */
package com.jalvirex.framework.support.fingerprint.server;

import android.text.TextUtils;

import com.android.thinkive.framework.util.Log;
import com.jalvirex.framework.support.fingerprint.core.TkFingerprintManager;
import com.jalvirex.framework.support.message.TkPluginMsgHelper;

import org.json.JSONObject;

/**
 * 指纹结果监听处理器（可拓展多业务处理）
 */
public class FingerprintResultListener implements TkFingerprintManager.IFingerprintResultListener{
    /**
     * The server sets this to AUTH before scanning; getCurrentBusinessType returns it so handlers
     * can tell which business started the scan.
     */
    private BusinessType businessType;
    /**
     * This snapshot is taken at init, not at success. It stays null if init gets a null server,
     * and then success stores nothing.
     */
    protected String sysFingerprintIds;
    private IFingerEventIntercept mFingerEventIntercept;
    private DefFingerEventProcessor mDefFingerEventProcessor;

    public void setBusinessType(BusinessType type) {
        businessType = type;
    }

    /**
     * 返回当前的业务类型
     */
    public BusinessType getCurrentBusinessType() {
        return businessType;
    }

    public void setFingerEventIntercept(IFingerEventIntercept fingerEventIntercept) {
        mFingerEventIntercept = fingerEventIntercept;
    }

    public void setDefFingerEventProcessor(DefFingerEventProcessor p) {
        mDefFingerEventProcessor = p;
    }

    public void init(TkFingerprintAuthServer server) {
        if (server != null) {
            sysFingerprintIds = server.getSysFingerprintIds();
        }
    }

    @Override
    public void onStartAuthenticateResult(boolean success) {
        if(success){
            Log.d("[指纹识别]-指纹识别启动成功！请开始识别！");
            // The interceptor gets the first say; if it returns true, the default tip dialog is
            // not shown. The default processor may also be absent.
            if(!mFingerEventIntercept.onInterceptReadyFingerAuthEvent() && mDefFingerEventProcessor != null) {
                mDefFingerEventProcessor.onReadyFingerAuthEvent();
            }
        }else{
            Log.d("[指纹识别]-指纹识别启动失败！");
        }
    }

    @Override
    public void onAuthenticateSuccess() {//认证成功
        Log.d("[指纹识别]-指纹识别成功！");
        if (mDefFingerEventProcessor != null) {
            mDefFingerEventProcessor.dismissAuthTipDialog();
        }
        // A null or empty snapshot skips the write, leaving the stored set unchanged.
        if (!TextUtils.isEmpty(sysFingerprintIds)) {
            try {
                //系统设置中的指纹集写入本地
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", "localFingerprintIds");
                jsonObject.put("value", sysFingerprintIds);
                jsonObject.put("isEncrypt", "1");
                // The set is stored encrypted under key localFingerprintIds via plugin message
                // 50042. Any failure while building the JSON or making the call is printed and
                // swallowed, and the dialog has already been dismissed.
                TkPluginMsgHelper.getInstance().call(50042, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAuthenticateFailed(int failCount) { //认证失败
        Log.d("[指纹识别]-指纹识别失败，失败次数：" + failCount);
        if (mDefFingerEventProcessor != null) {
            // Every failed match switches the dialog to the retry text, whatever failCount is.
            mDefFingerEventProcessor.updateAuthTipDialog(false);
        }
    }

    /**
     * 发生了不可恢复的错误
     * @param errorCode ：错误码，请参考 android.hardware.fingerprint.FingerprintManager 类中的常量:
     *                  FingerprintManager.FINGERPRINT_ERROR_CANCELED、FingerprintManager.FINGERPRINT_ERROR_HW_NOT_PRESENT
     *                  FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE、FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
     *                  FingerprintManager.FINGERPRINT_ERROR_NO_SPACE、FingerprintManager.FINGERPRINT_ERROR_TIMEOUT
     *                  FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS、FingerprintManager.FINGERPRINT_ERROR_VENDOR_BASE
     * @param errString : errorCode对应的错误信息
     */
    @Override
    public void onAuthenticateError(int errorCode, CharSequence errString){
        // Only error code 7 is logged and shown in the dialog as the unavailable state. Every
        // other code, including cancellation, leaves the dialog unchanged.
        if (errorCode == 7) {
            Log.d("[指纹识别]-" + errString);
            if (mDefFingerEventProcessor != null) {
                mDefFingerEventProcessor.updateAuthTipDialog(true);
            }
        }
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) { //一些帮助信息
        // Help messages are only logged, never shown to the user.
        Log.d("[指纹识别]-" + helpString);
    }

    @Override
    public void onAuthenticateCancelled() { //系统指纹方法被取消
        Log.d("[指纹识别]-指纹识别被取消了！");
    }


}

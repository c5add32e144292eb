/*
 * Runs fingerprint authentication for one activity by wrapping the shared TkFingerprintManager
 * instance and one DefFingerEventProcessor. authFingerprint wires up the listener, then checks for
 * a changed fingerprint set and then for enrolled fingerprints. If both checks pass, it hands the
 * listener to the manager and starts the scan or reshows the tip. A locally stored fingerprint-id
 * string, read through plugin message 50043 and written through 50042, marks whether fingerprint
 * auth is open. That string is also compared with the system's current ids to detect changes.
 */
package com.jalvirex.framework.support.fingerprint.server;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.jalvirex.framework.support.fingerprint.core.TkFingerprintManager;
import com.jalvirex.framework.support.message.TkPluginMsgHelper;

import org.json.JSONObject;

public class TkFingerprintAuthServer implements IFingerprintServer{

    protected TkFingerprintManager mTkFingerprintManager;
    protected DefFingerEventProcessor mDefEventProcessor;

    public TkFingerprintAuthServer(FragmentActivity fragmentActi) {
        init(fragmentActi);
    }

    private void init(FragmentActivity fragmentActi) {
        mTkFingerprintManager = TkFingerprintManager.getInstance();
        // The processor holds this server so the dialog's cancel button can reach
        // cancelAuthFingerprint.
        mDefEventProcessor = new DefFingerEventProcessor(this, fragmentActi);
    }

    @Override
    public boolean isHardwareSupported() {
        return mTkFingerprintManager.isSupport();
    }

    @Override
    public boolean isHasEnrolledFingerprints() {
        return mTkFingerprintManager.isHasEnrolledFingerprints();
    }

    @Override
    public boolean isHasEnrolledFingerprintsWithTip(){
        boolean exists = isHasEnrolledFingerprints();
        if (!exists) {
            // Unlike authFingerprint, this path fires the default tip and never consults an
            // interceptor.
            mDefEventProcessor.onAddFingerEvent();
        }
        return exists;
    }

    @Override
    public boolean isFingerprintChanged() {
        if (mTkFingerprintManager == null) return false ;
        String localFingerprintIds = getLocalFingerprintIds();
        // Changed only when a stored set exists and differs from the system set. For example,
        // stored "a,b" against system "a,b,c" gives true, while nothing stored gives false, so
        // first-time auth is not blocked.
        return !TextUtils.isEmpty(localFingerprintIds) && !localFingerprintIds.equals(mTkFingerprintManager.getSysFingerprintIds());
    }

    @Override
    public void authFingerprint(FingerprintResultListener l) {
        authFingerprint(l, null);
    }

    @Override
    public void authFingerprint(FingerprintResultListener l, IFingerEventIntercept fingerEventIntercept) {
        // A null interceptor is replaced by the default one so the listener and the checks below
        // can call it without null checks.
        if (fingerEventIntercept == null) {
            fingerEventIntercept = new DefFingerEventIntercept();
        }
        l.setFingerEventIntercept(fingerEventIntercept);
        l.setDefFingerEventProcessor(mDefEventProcessor);
        // The change check comes first, so a changed set stops auth even when fingerprints are
        // enrolled. Neither early return registers the listener with the manager.
        if (isFingerprintChanged()) {
            if (!fingerEventIntercept.onInterceptFingerIdChangedEvent()) {
                mDefEventProcessor.onFingerIdChangedEvent();
            }
            return;
        }
        if (!isHasEnrolledFingerprints()) {
            if (!fingerEventIntercept.onInterceptAddFingerEvent()) {
                mDefEventProcessor.onAddFingerEvent();
            }
            return;
        }
        // The system ids are snapshotted before scanning, so success stores the set that was
        // present when auth began.
        l.init(this);
        l.setBusinessType(BusinessType.AUTH);
        mTkFingerprintManager.setFingerprintResultListener(l);
        // A scan that is already running is not restarted. The new listener replaces the old one,
        // and the ready event is fired directly to show the tip.
        if (!mTkFingerprintManager.isAuthenticating()){
            mTkFingerprintManager.startAuthenticate();
        } else {
            if (!fingerEventIntercept.onInterceptReadyFingerAuthEvent()) {
                mDefEventProcessor.onReadyFingerAuthEvent();
            }
        }
    }

    @Override
    public void cancelAuthFingerprint() {
        if (mTkFingerprintManager != null) {
            mTkFingerprintManager.notifyAuthenticationCancelled();
        }

    }

    @Override
    public String getSysFingerprintIds() {
        return mTkFingerprintManager.getSysFingerprintIds();
    }

    private String getLocalFingerprintIds(){
        String localFingerprintIds = null;
        try {
            JSONObject args = new JSONObject();
            args.put("key", "localFingerprintIds");
            args.put("isEncrypt", "1");
            String resultMsg = TkPluginMsgHelper.getInstance().call(50043, args);
            // The value is read from results[0].value of the reply. A missing array or entry, or a
            // malformed reply, throws; that is caught and yields null, the same as an empty value.
            localFingerprintIds = new JSONObject(resultMsg).optJSONArray("results").getJSONObject(0).optString("value");
            if (!TextUtils.isEmpty(localFingerprintIds)) {
                return localFingerprintIds;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isOpenFingerprintAuth() {
        // Auth counts as opened whenever a non-empty stored set exists.
        return !TextUtils.isEmpty(getLocalFingerprintIds());
    }

    @Override
    public void clearLocalAuthFingerprintIds() {
        try {
            //清空本地保存的指纹集
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", "localFingerprintIds");
            // The stored set is overwritten with an empty string rather than removed. Afterwards
            // isOpenFingerprintAuth returns false and isFingerprintChanged no longer reports a
            // change.
            jsonObject.put("value", "");
            jsonObject.put("isEncrypt", "1");
            TkPluginMsgHelper.getInstance().call(50042, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

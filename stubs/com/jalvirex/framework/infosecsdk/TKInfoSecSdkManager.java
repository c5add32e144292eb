// Stand-in for the wrapper of the national-crypto (SM) SDK, which no registry serves. There is no
// SDK and so no user certificate here: every signing and envelope call answers that the
// certificate is missing, and there is no root certificate.
package com.jalvirex.framework.infosecsdk;

import android.content.Context;

import cn.com.infosec.mobile.android.result.Result;

public class TKInfoSecSdkManager {

    private static final TKInfoSecSdkManager INSTANCE = new TKInfoSecSdkManager();

    public interface InfosecCallBack {
        void onCallBack(Result result);
    }

    public static TKInfoSecSdkManager getInstance() {
        return INSTANCE;
    }

    public void userCertSign(Context context, String data, InfosecCallBack callBack) {
        noCertificate(callBack);
    }

    public void makeEnvelope(Context context, String data, InfosecCallBack callBack) {
        noCertificate(callBack);
    }

    public void makeEnvelopeWithSignCertPin(Context context, String data, InfosecCallBack callBack) {
        noCertificate(callBack);
    }

    public String getRootCert() {
        return "";
    }

    public String getRootCertPath() {
        return "";
    }

    private static void noCertificate(InfosecCallBack callBack) {
        callBack.onCallBack(new Result("100001", "no user certificate"));
    }
}

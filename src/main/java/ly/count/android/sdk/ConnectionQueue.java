/*
 * Builds request payloads for session start and end, custom events and crash reports, appends them
 * to the CountlyStore queue, and calls tick to start sending. tick runs a ConnectionProcessor on a
 * lazily created single-thread executor, and only when requests are queued and no earlier
 * processor is still running. Every request builder first calls checkInternalState, so the
 * context, app key, store and server URL must be set before any of them. setServerURL reads
 * Countly.publicKeyPinCertificates when it is called, so pins must be configured before the URL is
 * set. Each payload embeds the current province, city, sbmNum and guid values.
 */
package ly.count.android.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the configuration shared by every request builder and the handle of the running sender.
 */
public class ConnectionQueue {

    /**
     * Persistent queue that the builders append to and that each submitted ConnectionProcessor
     * drains.
     */
    private CountlyStore store_;
    private ExecutorService executor_;
    /**
     * Last submitted processor; tick checks it so only one processor is pending or running at a
     * time.
     */
    private Future<?> connectionProcessorFuture_;
    private DeviceId deviceId_;

    private String appKey_;
    private String serverURL_;
    private Context context_;
    private String sbmNum_;
    /**
     * Province, IP and city start as empty strings, so requests built before their setters run
     * carry "" instead of the text null.
     */
    private String province_ = "";
    private String ip_ = "";
    private String city_ = "";
    /**
     * Selects which identifier getGUID returns; it is initialised to false.
     */
    private boolean isEjia = false;

    /**
     * Built by setServerURL from the pinned certificates, null when no pins are configured, and
     * passed to each new ConnectionProcessor.
     */
    private SSLContext sslContext_;

    String getAppKey() {
        return appKey_;
    }

    void setAppKey(final String appKey) {
        appKey_ = appKey;
    }

    void setAppProvince(final String province){
        province_ = province;
    }

    void setAppCity(final String city){
        city_ = city;
    }

    void setAppIP(final String ip){
        ip_ = ip;
    }

    Context getContext() {
        return context_;
    }

    void setContext(final Context context) {
        context_ = context;
    }

    String getServerURL() {
        return serverURL_;
    }

    /**
     * The pinned SSL context is built here, not in tick, so pins set after this call take effect
     * only when the URL is set again.
     */
    void setServerURL(final String serverURL) {
        serverURL_ = serverURL;

        Log.i("publicKey", (null == Countly.publicKeyPinCertificates) ? "true":"false");

        if (null == Countly.publicKeyPinCertificates) {
            sslContext_ = null;
            return;
        }

        try {
            // The pinned trust manager replaces the default one; passing null key managers means
            // no client certificate is offered.
            final TrustManager[] tm = { new CertificateTrustManager(Countly.publicKeyPinCertificates) };
            sslContext_ = SSLContext.getInstance("TLS");
            sslContext_.init(null, tm, null);
        } catch (Throwable t) {
            // Any failure while building the context, such as bad pin data, surfaces as an
            // unchecked IllegalStateException to the caller of setServerURL.
            throw new IllegalStateException(t);
        }
    }

    CountlyStore getCountlyStore() {
        return store_;
    }

    void setCountlyStore(final CountlyStore store) {
        store_ = store;
    }

    DeviceId getDeviceId() {
        return deviceId_;
    }

    public void setDeviceId(final DeviceId deviceId) {
        deviceId_ = deviceId;
    }
    String getSbmNum_() {
        return sbmNum_;
    }

    public void setSbmNum(final String sbmNum) {
        sbmNum_ = sbmNum;
    }

    void checkInternalState() {
        if (null == context_)
            throw new IllegalStateException("context has not been set");
        if (null == appKey_ || 0 == appKey_.length())
            throw new IllegalStateException("app key has not been set");
        if (null == store_)
            throw new IllegalStateException("countly store has not been set");
        if (null == serverURL_ || !Countly.isValidURL(serverURL_))
            throw new IllegalStateException("server URL is not valid");
        if (null != Countly.publicKeyPinCertificates && !serverURL_.startsWith("https"))
            throw new IllegalStateException("server must start with https once you specified public keys");
    }

    //返回自定义的唯一ID：app版本号-系统版本号-ip-设备名称，有账号时再加上账号
    private String getEjiaID(Context context) {
        // A null or empty account becomes "", so the account suffix is added only when one is
        // present.
        String uid = Countly.sharedInstance().getAccount();
        if (uid == null || uid.isEmpty()) {
            uid = "";
        }
        // With app version 2.1, OS version 9, no IP set and device X, this yields "2.1-9--X", and
        // "2.1-9--X-u1" for account u1.
        String ejiaID = DeviceInfo.getAppVersion(context) + "-" + DeviceInfo.getOSVersion() + "-" + ip_ + "-" +  DeviceInfo.getDevice();
        if (uid.length() > 0) {
            ejiaID = ejiaID + "-" + uid;
        }
        return ejiaID;
    }

    /**
     * Returns the composed identifier when isEjia is set, otherwise the DeviceId value, which then
     * must have been set.
     */
    private String getGUID() {
        if (isEjia) {
            return getEjiaID(context_);
        } else {
            return deviceId_.getId();
        }
    }

    void beginSession() {
        checkInternalState();

        // The guid value is left without its closing quote so optional fields can follow; the
        // device fragment sits directly before sbmNum with no separator added here.
        String data ="{" +
                "\"container\":\"" + appKey_ + "\"," +
                "\"sendTimestamp\":" + Countly.currentTimestamp() + "," +
                "\"eventType\":1," +
                DeviceInfo.getDeviceCommInfo(context_) +
                "\"sbmNum\":\"" + sbmNum_ + "\"," +
                "\"province\":\"" + province_ + "\"," +
                "\"city\":\"" + city_ + "\"," +
                "\"guid\":\"" + getGUID();
        // With account u1 the string continues as "guid":"G","userId":"u1, still open for the
        // phone or the final quote.
        String uid = Countly.sharedInstance().getAccount();
        if (uid != null && !uid.isEmpty()) {
            data += "\",\"userId\":" + "\"" + uid;
        }
        String mobile = Countly.sharedInstance().getPhoneNum();
        // Either branch closes the last open string value and the object, e.g. ..."guid":"G"} when
        // neither account nor phone is set.
        if (mobile != null && !mobile.isEmpty()) {
            data += "\",\"phone\":" + "\"" + Countly.sharedInstance().getPhoneNum() + "\"}";
        } else {
            data += "\"}";
        }
        // addConnection silently drops the payload once 1000 requests are queued; tick then starts
        // a sender if none is running.
        store_.addConnection(data);
        tick();
    }

    void updateSession(final double eventDuration) {
        checkInternalState();
        // A payload is built only for a positive duration; zero or negative durations skip it.
        if (eventDuration > 0) {
            final String data = "{" +
                    "\"container\":\"" + appKey_ + "\"," +
                    "\"timestamp\":" + Countly.currentTimestampMs() + "," +
                    DeviceInfo.getDeviceCommInfo(context_) +
                    "\"sbmNum\":\"" + sbmNum_ + "\"," +
                    "\"province\":\"" + province_ + "\"," +
                    "\"city\":\"" + city_ + "\"," +
                    "\"guid\":\"" + getGUID() + "\"}";
        }
    }

    /**
     * getAndRemoveLocation clears the stored location as a side effect, so each stored location is
     * read once.
     */
    public void changeDeviceId(String newDeviceId, double currentDuration) {
        checkInternalState();
        String data ="{" +
                "\"container\":\"" + appKey_ + "\"," +
                "\"timestamp\":" + Countly.currentTimestampMs() + "," +
                "\"session_duration\":" + Countly.getDurationTime(currentDuration) + "," +
                "\"location\":\"" + getCountlyStore().getAndRemoveLocation() + "\"," +
                DeviceInfo.getDeviceCommInfo(context_) +
                "\"guid\":\"" + getGUID() + "\"}";
    }

    public void tokenSession(String token, Countly.CountlyMessagingMode mode) {
        checkInternalState();
        String data = "{" +
                "\"container\":\"" + appKey_ + "\"," +
                "\"timestamp\":" + Countly.currentTimestampMs() + "," +
                "\"token_session\":1," +
                "\"android_token\":\"" + token + "\"," +
                "\"test_mode\":" + ((mode == Countly.CountlyMessagingMode.TEST) ? 2:0) + "," +
                "\"locale\":\"" + DeviceInfo.getLocale() + "\"," +
                DeviceInfo.getDeviceCommInfo(context_) +
                "\"sbmNum\":\"" + sbmNum_ + "\"," +
                "\"guid\":\"" + getGUID() + "\"}";
    }

    void endSession(final long eventDuration) {
        // Delegates with a null device ID; the long duration widens to double.
        endSession(eventDuration, null);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    void endSession(final double eventDuration, String deviceID) {
        checkInternalState();

        // Event type 0 marks a session end, while beginSession uses 1 and recordEvents 2.
        String data = "{" +
                "\"container\":\"" + appKey_ + "\"," +
                "\"province\":\"" + province_ + "\"," +
                "\"city\":\"" + city_ + "\"," +
                "\"sendTimestamp\":" + Countly.currentTimestampMs() + "," +
                "\"eventType\":0,";
        // A zero or negative duration omits the sessionDuration key entirely rather than sending
        // 0.
        if (eventDuration > 0) {
            data = data + "\"sessionDuration\":" + Countly.getDurationTime(eventDuration) + ",";
        }
        data = data + DeviceInfo.getDeviceCommInfo(context_) +
                "\"sbmNum\":\"" + sbmNum_ + "\"," +
                "\"guid\":\"" + getGUID();
        String uid = Countly.sharedInstance().getAccount();
        if (uid != null && !uid.isEmpty()) {
            data += "\",\"userId\":" + "\"" + uid;
        }
        String mobile = Countly.sharedInstance().getPhoneNum();
        if (mobile != null && !mobile.isEmpty()) {
            data += "\",\"phone\":" + "\"" + Countly.sharedInstance().getPhoneNum() + "\"}";
        } else {
            data += "\"}";
        }
        store_.addConnection(data);
        tick();
    }

    void sendUserData() {
        checkInternalState();

        final String userdata = UserData.getDataForRequest();

        // An empty user-data string skips building a payload.
        if (!userdata.equals("")) {
            String data = "{" +
                    "\"container\":\"" + appKey_ + "\"," +
                    "\"timestamp\":" + Countly.currentTimestampMs() + "," +
                    "\"province\":\"" + province_ + "\"," +
                    "\"city\":\"" + city_ + "\"," +
                    "\"user_details\":" + userdata + "," +
                    DeviceInfo.getDeviceCommInfo(context_) +
                    "\"sbmNum\":\"" + sbmNum_ + "\"," +
                    "\"guid\":\"" + getGUID() + "\"}";
        }
    }

    void sendReferrerData(final String referrer) {
        checkInternalState();
        // A null referrer skips building a payload.
        if (referrer != null) {
            String data = "{" +
                    "\"container\":\"" + appKey_ + "\"," +
                    "\"timestamp\":" + Countly.currentTimestampMs() + "," +
                    "\"referrer\":\"" + referrer + "\"," +
                    DeviceInfo.getDeviceCommInfo(context_) +
                    "\"sbmNum\":\"" + sbmNum_ + "\"," +
                    "\"guid\":\"" + getGUID() + "\"}";
        }
    }

    void sendCrashReport(String error, final boolean nonfatal, final boolean crasher) {
        checkInternalState();

        // Only non-crasher reports are truncated, e.g. a 25000-character error keeps its first
        // 20000 characters; crasher reports keep their full text.
        if (!crasher) {
            error = error.substring(0, Math.min(20000, error.length()));
        }
        // A JSONObject is used here rather than concatenation, so the long, multi-line error text
        // is escaped into valid JSON.
        JSONObject json = new JSONObject();
        try {
            json.put("container", appKey_);
            json.put("sendTimestamp", Countly.currentTimestampMs());
            json.put("sbmNum", sbmNum_);
            json.put("province", province_);
            json.put("city", city_);
            // JSONObject.put with a null value removes the key, so userId is absent when no
            // account is set.
            json.put("userId", Countly.sharedInstance().getAccount());
            json.put("dumpLog", error);
            // Crasher wins over nonfatal: crasher gives 5, otherwise nonfatal gives 7 and fatal 6,
            // stored as strings here unlike the numeric event types of the other builders.
            if (crasher) {
                json.put("eventType", "5");
            } else if (nonfatal) {
                json.put("eventType", "7");
            } else {
                json.put("eventType", "6");
            }
            json.put("deviceType", DeviceInfo.getDevice());
            json.put("carrier", DeviceInfo.getCarrier(context_));
            json.put("resolution", DeviceInfo.getResolution(context_));
            json.put("platform",  DeviceInfo.getOS());
            json.put("network", DeviceInfo.GetNetworkType(context_));
            json.put("platformVersion", DeviceInfo.getOSVersion());
            json.put("containerVersion", DeviceInfo.getAppVersion(context_));
            json.put("guid", getGUID());
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still queued below.
            e.printStackTrace();
        }
        store_.addConnection(json.toString());
        tick();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    void recordEvents(final String events) {
        checkInternalState();
        // The events argument is inserted as-is, so it must already be valid JSON value text.
        String data = "{" +
                "\"container\":\"" + appKey_ + "\"," +
                "\"sendTimestamp\":" + Countly.currentTimestampMs() + "," +
                "\"events\":" + events + "," +
                DeviceInfo.getDeviceCommInfo(context_) +
                "\"sbmNum\":\"" + sbmNum_ + "\"," +
                "\"eventType\":2," +
                "\"province\":\"" + province_ + "\"," +
                "\"city\":\"" + city_ + "\"," +
                "\"guid\":\"" + getGUID();
        String uid = Countly.sharedInstance().getAccount();
        if (uid != null && !uid.isEmpty()) {
            data += "\",\"userId\":" + "\"" + uid;
        }
        String mobile = Countly.sharedInstance().getPhoneNum();
        if (mobile != null && !mobile.isEmpty()) {
            data += "\",\"phone\":" + "\"" + Countly.sharedInstance().getPhoneNum() + "\"}";
        } else {
            data += "\"}";
        }
        store_.addConnection(data);
        tick();
    }

    void recordLocation(final String events) {
        checkInternalState();
        String data = "{" +
                "\"container\":\"" + appKey_ + "\"," +
                "\"timestamp\":" + Countly.currentTimestampMs() + "," +
                "\"events\":" + events + "," +
                DeviceInfo.getDeviceCommInfo(context_) +
                "\"guid\":\"" + getGUID() + "\"}";
    }

    void ensureExecutor() {
        // Created only on first need, and a single thread runs submitted processors one after
        // another.
        if (null == executor_)
            executor_ = Executors.newSingleThreadExecutor();
    }

    void tick() {
        //make sure there is something to process
        if (!store_.isEmptyConnections()) {
            //make sure that there is no processor currently running
            if (null == connectionProcessorFuture_ || connectionProcessorFuture_.isDone()) {
                ensureExecutor();
                // The processor captures the URL, store, device ID and SSL context as they are at
                // submit time; later setter calls do not affect it.
                connectionProcessorFuture_ = executor_.submit(new ConnectionProcessor(serverURL_, store_, deviceId_, sslContext_));
            }
        }
    }

    ExecutorService getExecutor() {
        return executor_;
    }

    void setExecutor(final ExecutorService executor) {
        // Replacing the executor means later processors are submitted to the new one.
        executor_ = executor;
    }

    Future<?> getConnectionProcessorFuture() {
        return connectionProcessorFuture_;
    }

    void setConnectionProcessorFuture(final Future<?> connectionProcessorFuture) {
        // Setting a future that is not done makes tick skip submission until it completes.
        connectionProcessorFuture_ = connectionProcessorFuture;
    }
}

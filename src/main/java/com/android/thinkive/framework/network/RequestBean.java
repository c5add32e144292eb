/*
 * Carries the settings for one network request: parameters, headers, URL name, protocol, channel
 * and business type, caching, priority, and signing and encryption options. The constructor seeds
 * the signing, encryption and Spring Boot fields from system config values, so each new bean
 * starts from the configured defaults that setters may override per request. setUrlName resolves
 * the given name through a config reference lookup and records the original name when the two
 * differ. Beans order by sequence number, so a sorted collection handles lower sequences first.
 */
package com.android.thinkive.framework.network;

import android.text.TextUtils;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.network.http.JsonRequest;
import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

public class RequestBean implements Comparable<RequestBean> {
    private HashMap<String, String> param;
    private boolean shouldRedirect;
    private boolean ignoreVariableParam;
    /**
     * When set, repeated requests are to be ignored; repeatReqTimeInterval holds the spacing for
     * that check, in milliseconds.
     */
    private boolean ignoreNetRepeatReq;
    private long repeatReqTimeInterval;
    /**
     * URL encoding is on unless switched off; response encryption and global request are off by
     * default.
     */
    private boolean isEncodeURL = true;
    private boolean isEncryptResponse = false;
    private boolean isGlobRequest = false;

    private ProtocolType protocolType = ProtocolType.HTTP;

    private TkBusinessType tkBusinessType = TkBusinessType.JALVIREX;

    private NetContentType netContentType = NetContentType.NONE;
    private NetChannelType netChannelType = NetChannelType.JALVIREX;
    /**
     * Link mode is kept as a string, starting at "0".
     */
    private String netLinkMode = "0";

    /**
     * urlName holds the name returned by the config reference lookup; srcUrlName holds the
     * caller's name when that lookup changed it, else "".
     */
    private String urlName;
    private String srcUrlName;
    /**
     * Cache type starts as DISKANDUPDATE; caching itself stays off until setShouldCache(true).
     */
    private CacheType cacheType = CacheType.DISKANDUPDATE;
    // 缓存时间
    private long cacheTimeout;
    // 是否缓存
    private boolean shouldCache = false;
    private String cacheKey;

    private Request.Priority priority = Request.Priority.NORMAL;
    /**
     * The only field compareTo reads.
     */
    private int mSequence;
    private long startTime;
    private String tag;
    private HashMap<String, String> header;// 请求头字段
    /**
     * Per-request header maps, kept apart from the general header map above.
     */
    private HashMap<String, String> realTimeRequestHeader;
    private Map<String, String> realTimeResponseHeader;
    private boolean ignoreSsl; // 是否忽略安全访问
    /**
     * Request object linked to this bean through setRequest.
     */
    private JsonRequest request;

    private boolean shouldSign; // 是否需要签名验证，默认值：false
    private String signKey; // 签名key

    private boolean shouldEncrypt; // 是否需要加密，默认值false
    private String encryptMode; // 加密模式，默认"aes"
    private String encryptKey; // 加密使用的密钥

    private String springBootSecret;//springboot secret
    private String springBootMerchantKey;//springboot MerchantKey


    public RequestBean() {
        String strShouldSign = ConfigManager.getInstance().getSystemConfigValue("shouldSign");
        // An empty or missing value means no signing; otherwise Boolean.parseBoolean applies, so
        // only "true" in any letter case enables it and a value such as "yes" gives false.
        if (TextUtils.isEmpty(strShouldSign)) {
            this.shouldSign = false;
        } else {
            this.shouldSign = Boolean.parseBoolean(strShouldSign);
        }

        // The sign key is taken from config as is, with no fallback.
        this.signKey = ConfigManager.getInstance().getSystemConfigValue("signKey");

        this.encryptMode = ConfigManager.getInstance().getSystemConfigValue("encryptMode");
        // The mode is lowercased so "AES" and "aes" match; an empty value falls back to "aes".
        if (!TextUtils.isEmpty(this.encryptMode)) {
            this.encryptMode = this.encryptMode.toLowerCase();
        } else {
            this.encryptMode = "aes";
        }

        String strShouldEncrypt = ConfigManager.getInstance().getSystemConfigValue("shouldEncrypt");
        // Same rule as shouldSign: only a "true" string, ignoring case, turns encryption on.
        if (TextUtils.isEmpty(strShouldEncrypt)) {
            this.shouldEncrypt = false;
        } else {
            this.shouldEncrypt = Boolean.parseBoolean(strShouldEncrypt);
        }

        this.encryptKey = ConfigManager.getInstance().getSystemConfigValue("encryptKey");

        // Both Spring Boot values come straight from config with no default.
        this.springBootSecret = ConfigManager.getInstance().getSystemConfigValue("springBootSecret");
        this.springBootMerchantKey = ConfigManager.getInstance().getSystemConfigValue("springBootMerchantKey");
    }

    public HashMap<String, String> getParam() {
        return param;
    }

    public void setParam(HashMap<String, String> param) {
        this.param = param;
    }

    public boolean isShouldRedirect() {
        return shouldRedirect;
    }

    public void setShouldRedirect(boolean redirect) {
        this.shouldRedirect = redirect;
    }

    public boolean isIgnoreVariableParam() {
        return ignoreVariableParam;
    }

    public void setIgnoreVariableParam(boolean variableParam) {
        this.ignoreVariableParam = variableParam;
    }

    public boolean isIgnoreNetRepeatReq() {
        return ignoreNetRepeatReq;
    }

    public void setIgnoreNetRepeatReq(boolean enabled) {
        this.ignoreNetRepeatReq = enabled;
    }

    /**
     * 设置重复请求的时间间隔
     *
     * @param timeInterval
     *            millis
     */
    public void setRepeatReqTimeMillis(long timeInterval) {
        this.repeatReqTimeInterval = timeInterval;
    }

    public long getRepeatReqTimeMillis() {
        return this.repeatReqTimeInterval;
    }

    public boolean isEncodeURL() {
        return isEncodeURL;
    }

    public void setEncodeURL(boolean
                                     isEncodeURL) {
        this.isEncodeURL = isEncodeURL;
    }

    public boolean isEncryptResponse() {
        return isEncryptResponse;
    }

    public void setEncryptResponse(boolean isEncryptResponse) {
        this.isEncryptResponse = isEncryptResponse;
    }

    public boolean isGlobRequest
            () {
        return isGlobRequest;
    }

    public void setGlobRequest(boolean isGlobRequest) {
        this.isGlobRequest = isGlobRequest;
    }

    public boolean isIgnoreSsl() {
        return ignoreSsl;
    }

    public void setIgnoreSsl(boolean ignoreSsl) {
        this.ignoreSsl = ignoreSsl;
    }

    public ProtocolType getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(ProtocolType protocolType) {
        this.protocolType = protocolType;
    }

    public TkBusinessType getTkBusinessType() {
        return tkBusinessType;
    }

    public void setTkBusinessType(TkBusinessType tkBusinessType) {
        this.tkBusinessType = tkBusinessType;
    }

    public NetContentType getNetContentType() {
        return netContentType;
    }

    public void setNetContentType(NetContentType netContentType) {
        this.netContentType = netContentType;
    }

    public NetChannelType getNetChannelType() {
        return netChannelType;
    }

    public void setNetChannelType(NetChannelType netChannelType) {
        this.netChannelType = netChannelType;
    }

    public String getNetLinkMode() {
        return netLinkMode;
    }

    public void setNetLinkMode(String netLinkMode) {
        this.netLinkMode = netLinkMode;
    }

    public String getUrlName() {
        return urlName;
    }

    public void setUrlName(String urlName) {
        // The stored urlName is always the looked-up value, not the argument. If the lookup maps
        // "A" to "B", urlName becomes "B" and srcUrlName "A"; if it returns "A" itself, srcUrlName
        // is set to "".
        String refUrlName = ConfigManager.getInstance().getRefFromUrlName(urlName);
        if (refUrlName != null && !refUrlName.equals(urlName)) {
            // 如果有引用关系，将原参数URL值，写入到srcUrlName
            setSrcUrlName(urlName);
        } else {
            setSrcUrlName("");
        }
        this.urlName = refUrlName;
    }

    public String getSrcUrlName() {
        return srcUrlName;
    }

    public void setSrcUrlName(String srcUrlName) {
        this.srcUrlName = srcUrlName;
    }

    public long getCacheTimeout() {
        return cacheTimeout;
    }

    public void setCacheTimeout(long timeout) {
        this.cacheTimeout = timeout;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String key) {
        this.cacheKey = key;
    }

    public CacheType getCacheType() {
        return cacheType;
    }

    public void setCacheType(CacheType cacheType) {
        this.cacheType = cacheType;
    }

    public boolean shouldCache() {
        return shouldCache;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        // The default applies only when caching is enabled and no positive timeout is set: 12 * 60
        // * 60 * 1000 = 43,200,000 ms, twelve hours. Turning caching off leaves the timeout
        // unchanged.
        if (shouldCache && this.cacheTimeout <= 0) {
            this.cacheTimeout = 12 * 60 * 60 * 1000;
        }
    }

    /**
     * 是否需要缓存，同setShouldCache，区别是可以设置超时时间
     *
     * @param shouldCache
     * @param cacheTimeout
     */
    public void setShouldCache(boolean shouldCache, long cacheTimeout) {
        // Runs the one-argument version first, then overwrites the timeout with the given value
        // even when it is zero or negative, so setShouldCache(true, 0) ends with a timeout of 0
        // rather than twelve hours.
        this.setShouldCache(shouldCache);
        // With shouldCache false the given timeout is ignored.
        if (shouldCache) {
            this.cacheTimeout = cacheTimeout;
        }
    }

    public int getSequence() {
        return mSequence;
    }

    public void setSequence(int sequence) {
        this.mSequence = sequence;
    }

    public HashMap<String, String> getRealTimeRequestHeader() {
        return realTimeRequestHeader;
    }

    public void setRealTimeRequestHeader(HashMap<String, String> realTimeRequestHeader) {
        this.realTimeRequestHeader = realTimeRequestHeader;
    }

    /**
     * 实时响应Header数据
     */
    public Map<String, String> getRealTimeResponseHeader() {
        return realTimeResponseHeader;
    }

    /**
     * 实时响应Header数据
     *
     * @param realTimeResponseHeader
     */
    public void setRealTimeResponseHeader(Map<String, String> realTimeResponseHeader) {
        this.realTimeResponseHeader = realTimeResponseHeader;
    }

    public HashMap<String, String> getHeader() {
        return header;
    }

    public void setHeader(HashMap<String, String> header) {
        this.header = header;
    }

    public Request.Priority getPriority() {
        return priority;
    }

    public void setPriority(Request.Priority priority) {
        this.priority = priority;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isShouldSign
            () {
        return shouldSign;
    }

    public void setShouldSign(boolean shouldSign) {
        this.shouldSign = shouldSign;
    }

    @Override
    public int compareTo(RequestBean another) {
        // Returns the difference in sequence: a sequence of 3 against 5 gives -2, so this bean
        // sorts first; equal sequences give 0.
        return this.mSequence - another.mSequence;
    }

    public String getSignKey
            () {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public boolean isShouldEncrypt() {
        return shouldEncrypt;
    }

    public void setShouldEncrypt(boolean shouldEncrypt) {
        this.shouldEncrypt = shouldEncrypt;
    }

    public String getEncryptMode() {
        return encryptMode;
    }

    public void setEncryptMode(String encryptMode) {
        this.encryptMode = encryptMode;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }


    public String getSpringBootSecret() {
        return springBootSecret;
    }

    public void setSpringBootSecret(String springBootSecret) {
        this.springBootSecret = springBootSecret;
    }

    public String getSpringBootMerchantKey() {
        return springBootMerchantKey;
    }

    public void setSpringBootMerchantKey(String springBootMerchantKey) {
        this.springBootMerchantKey = springBootMerchantKey;
    }

    public JsonRequest getRequest() {
        return request;
    }


    public void setRequest(JsonRequest request) {
        this.request = request;
    }


}

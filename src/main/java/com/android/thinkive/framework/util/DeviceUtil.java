/*
 * Collects device, SIM, network, storage and OS details as strings or numbers, and many getters
 * return an empty string, 0 or false until the privacy-agreement flag on the initializer reports
 * signed. Many public getters share one shape: read a value through AppCacheUtils.readCache, call
 * a private worker that queries the platform only when that value is empty, then return whatever
 * AppCacheUtils.witeCache hands back under the same cache keys. The device id is resolved from
 * preferences, an SD card copy or a chain of hardware identifiers, then memoized in a static
 * field. A background thread can fill the public NETWORK_IP from a remote lookup. getOperationInfo
 * joins many of these values into one pipe-delimited string for a request.
 */
package com.android.thinkive.framework.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.storage.DatabaseStorage;
import com.jalvirex.framework.support.grand.TKPermission;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members. Its static fields are the memoized device id, the lock for the MEID
 * lookup, the last fetched public IP and the cache of vendor build fields.
 */
public class DeviceUtil {

    /**
     * 设备型号
     */
    public static String getDeviceModel() {
        // Before the agreement is signed, callers get an empty string instead of Build.MODEL,
        // never null.
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            return Build.MODEL;
        } else {
            return "";
        }
    }

    /**
     * sdk版本
     */
    public static int getSdkVersion() {
        // 0 is never a real API level, so it marks the unsigned case; callers comparing against
        // version codes see it as older than any release.
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            return Build.VERSION.SDK_INT;
        } else {
            return 0;
        }
    }

    /**
     * 系统版本
     */
    public static String getRelease() {
        // An empty cached value triggers a fresh read. The value returned by witeCache, not the
        // freshly read string, is what the caller receives. Before the agreement is signed, the
        // worker passes "" to witeCache.
        String str = AppCacheUtils.readCache("tk_getRelease", "key_getRelease", true);
        if (TextUtils.isEmpty(str)) {
            str = getRelease1();
        }
        return AppCacheUtils.witeCache("tk_getRelease", "key_getRelease", str, true);
    }

    private static String getRelease1() {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            return Build.VERSION.RELEASE;
        } else {
            return "";
        }
    }

    private static TelephonyManager mTelephonyManager;
    /**
     * Memoized result of buildDeviceUniqueCode. It stays null until getDeviceId first runs with
     * the agreement signed, and an empty result is rebuilt on the next call.
     */
    private static String sDeviceUniqueCode;
    /**
     * Used only by getMEID to serialize the telephony lookup when the cache is empty.
     */
    private static final Object objectLock = new Object();

    /**
     * Resolves the persistent device id in priority order: the "androidDeviceId" preference, then
     * the package-scoped preference, then the JSON copy on the SD card, and only then a newly
     * built id. The winning value is written back as {"DEVICE_ID": ...} so later lookups find it
     * in one of the earlier tiers.
     */
    @SuppressLint("HardwareIds")
    private static String buildDeviceUniqueCode(Context context) {
        if (!JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            return "";
        }
        String src = null;
        // Secondary preference key that embeds the package name, e.g. package com.example.app
        // gives DEVICE_ID_PERSISTENCE_CACHE_com.example.app.
        String deviceIdKey = "DEVICE_ID_PERSISTENCE_CACHE_" + AppUtil.getPackageName(context);
        String oldDeviceId = PreferencesUtil.getString(context, "androidDeviceId");
        if (TextUtils.isEmpty(oldDeviceId)) {
            oldDeviceId = PreferencesUtil.getString(context, deviceIdKey);
        }
        // A stored id short-circuits every other source. It is re-saved under the primary key and
        // mirrored to the SD card before returning, so both tiers hold the same value.
        if (!TextUtils.isEmpty(oldDeviceId)) {
            PreferencesUtil.putString(context, "androidDeviceId", oldDeviceId);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("DEVICE_ID", oldDeviceId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppCacheUtils.writeDeviceID2SDCard(context, "tk_statistic", jsonObject);
            return oldDeviceId;
        }
        // The SD card copy is consulted only when neither preference has an id. Malformed JSON is
        // logged and treated as absent, leaving src null.
        String cacheJson = AppCacheUtils.readDeviceIDbySDCard(context, "tk_statistic");
        try {
            if (!TextUtils.isEmpty(cacheJson)) {
                JSONObject jsonObject = new JSONObject(cacheJson);
                src = jsonObject.optString("DEVICE_ID");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No id is cached anywhere, so a new one is derived from hardware identifiers. For one
        // specific package name the result is hashed to a fixed 32-character MD5 string to shorten
        // it.
        if (TextUtils.isEmpty(src)) {
            src = buildDeviceUniqueCodeWithoutCache(context);
            // 长度有点长，用MD5加密
            if ("com.tfzq.gcs".equals(AppUtil.getPackageName(context))) {
                src = EncryptUtil.encryptToMD5(src); // 32位
            }
        }
        // Only a non-empty id is persisted, to the package-scoped preference and to the SD card,
        // so the next build finds it at the second tier or in the SD card copy.
        if (!TextUtils.isEmpty(src)) {
            PreferencesUtil.putString(context, deviceIdKey, src);
            PreferencesUtil.putString(context, "androidDeviceId", oldDeviceId);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("DEVICE_ID", src);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppCacheUtils.writeDeviceID2SDCard(context, "tk_statistic", jsonObject);
        }
        return src;
    }

    /**
     * Rejects null or empty input, any string that "null" ends with (the literal is the receiver
     * of endsWith, so "null" and "ll" both fail), and anything made only of colons and zeros.
     * Example: "00:00:00:00:00:00" strips to "" and fails; "02:00:00:00:00:00" strips to "2" and
     * passes. The stripping only affects the local copy.
     */
    public static boolean checkValid(String str) {
        boolean ret = !TextUtils.isEmpty(str) && !"null".endsWith(str);
        if (ret) {
            str = str.replace(":", "");
            str = str.replace("0", "");

            if (TextUtils.isEmpty(str)) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Returns the first identifier that passes checkValid, in fixed order: MEID/IMEI, MAC, Android
     * ID, Build.SERIAL, then a cached random UUID that is not checked. getMacAddress invents an
     * address when none can be read, so the later steps run only when the MAC step yields a value
     * checkValid rejects.
     */
    @SuppressLint("HardwareIds")
    private static String buildDeviceUniqueCodeWithoutCache(Context context) {

        String deviceId = null;

        // 第一步获取meid
        deviceId = getMEID(context);
        if (checkValid(deviceId)) {
            return deviceId;
        }

        // 第二步获取mac address
        deviceId = getMacAddress(context);
        if (checkValid(deviceId)) {
            return deviceId;
        }

        // 第三步获取android id
        deviceId = getAndroidId(context);
        if (checkValid(deviceId)) {
            return deviceId;
        }

        // 第四步获取Build.SERIAL
        deviceId = Build.SERIAL;
        if (checkValid(deviceId)) {
            return deviceId;
        }

        // 第五步用uuid保底
        deviceId = getUUID();
        return deviceId;
    }

    /**
     * Builds the id lazily and memoizes it. Before the agreement is signed, it returns whatever
     * was memoized, which is null if nothing was built yet.
     */
    public static String getDeviceId(Context context) {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement() && TextUtils.isEmpty(sDeviceUniqueCode)) {
            sDeviceUniqueCode = buildDeviceUniqueCode(context);
        }
        return sDeviceUniqueCode;
    }

    /**
     * Cache-first subscriber id. While the cache holds an empty value, every call queries
     * telephony again.
     */
    public static String getIMSI(Context context) {
        String s = AppCacheUtils.readCache("tk_getIMSI", "key_getIMSI", true);
        if (TextUtils.isEmpty(s)) {
            s = getIMSI1(context);
        }
        return AppCacheUtils.witeCache("tk_getIMSI", "key_getIMSI", s, true);
    }

    private static String getIMSI1(Context context) {
        // Needs READ_PHONE_STATE and a telephony service; otherwise the result stays "". Any
        // exception from getSubscriberId is swallowed and treated as no value, and both null and
        // the literal "null" come back as "".
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            String imsi = "";
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null && TKPermission.isGranted(Manifest.permission.READ_PHONE_STATE, context)) {
                    imsi = telephonyManager.getSubscriberId();
                }
            } catch (Exception e) {
            }
            // 在模拟器上获取到的返回值是null
            return imsi == null || "null".equalsIgnoreCase(imsi) ? "" : imsi;
        } else {
            return "";
        }
    }

    /**
     * After witeCache, the literal string "null" is mapped to "", so callers never see that text.
     */
    public static String getICCID(Context context) {
        String s = AppCacheUtils.readCache("tk_getICCID", "key_getICCID", true);
        if (TextUtils.isEmpty(s)) {
            s = getICCID1(context);
        }
        String imsi = AppCacheUtils.witeCache("tk_getICCID", "key_getICCID", s, true);
        return "null".equalsIgnoreCase(imsi) ? "" : imsi;
    }

    private static String getICCID1(Context context) {
        // Prefers the ICCID from the active subscription list and falls back to
        // TelephonyManager.getSimSerialNumber. Both paths need READ_PHONE_STATE, and if the
        // fallback throws, the value from the subscription list is kept.
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            String iccid = getSimICCID();
            if (!TextUtils.isEmpty(iccid) && !"null".equalsIgnoreCase(iccid)) {
                return iccid;
            }

            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null && TKPermission.isGranted(Manifest.permission.READ_PHONE_STATE, context)) {
                    iccid = telephonyManager.getSimSerialNumber();
                }
            } catch (Exception e) {
            }

            // 在模拟器上获取到的返回值是null
            return iccid == null || "null".equalsIgnoreCase(iccid) ? "" : iccid;
        } else {
            return "";
        }
    }


    /**
     * Scans active subscriptions in list order and returns the first non-empty ICCID. Below API 22
     * (LOLLIPOP_MR1), without permission, or with a null list, it returns "". It uses the
     * initializer's context, not one passed by the caller.
     */
    private static String getSimICCID() {
        String iccid = "";
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (TKPermission.isGranted(Manifest.permission.READ_PHONE_STATE, JalvirexInitializer.getInstance().getContext())) {
                    SubscriptionManager manager = SubscriptionManager.from(JalvirexInitializer.getInstance().getContext());
                    List<SubscriptionInfo> infos = manager.getActiveSubscriptionInfoList();
                    if (infos != null) {
                        for (SubscriptionInfo info : infos) {
                            String number = info.getNumber();
                            int slot = info.getSimSlotIndex();
                            iccid = info.getIccId();
                            if (!TextUtils.isEmpty(iccid)) {
                                return iccid;
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Same scan as getSimICCID but for the line number. It does not check the privacy agreement
     * itself; its caller getSimPhoneNumber1 does.
     */
    private static String getSimNumber() {
        String simNumber = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (TKPermission.isGranted(Manifest.permission.READ_PHONE_STATE, JalvirexInitializer.getInstance().getContext())) {
                SubscriptionManager manager = SubscriptionManager.from(
                        JalvirexInitializer.getInstance().getContext());
                List<SubscriptionInfo> infos = manager.getActiveSubscriptionInfoList();
                if (infos != null) {
                    for (SubscriptionInfo info : infos) {
                        String number = info.getNumber();
                        int slot = info.getSimSlotIndex();
                        if (!TextUtils.isEmpty(number)) {
                            return number;
                        }
                    }
                }
            }
        }
        return simNumber;
    }

    public static String getActivePhoneNumber() {
        // The number stored under "activePhone" in DatabaseStorage wins, and the "phone_number"
        // preference, defaulting to "", is the fallback. Nothing is written here.
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            String phone = new DatabaseStorage(JalvirexInitializer.getInstance().getContext()).loadData("activePhone");
            if (TextUtils.isEmpty(phone)) {
                phone = PreferencesUtil.getString(JalvirexInitializer.getInstance().getContext(), "phone_number", "");
            }
            return phone;
        } else {
            return "";
        }
    }

    /**
     * Cache-first SIM line number; an empty cached value sends every call back to the subscription
     * and telephony lookups.
     */
    public static String getSimPhoneNumber(Context context) {
        String s = AppCacheUtils.readCache("tk_getSimPhoneNumber", "key_getSimPhoneNumber", true);
        if (TextUtils.isEmpty(s)) {
            s = getSimPhoneNumber1(context);
        }
        return AppCacheUtils.witeCache("tk_getSimPhoneNumber", "key_getSimPhoneNumber", s, true);
    }


    private static String getSimPhoneNumber1(Context context) {
        // Tries the subscription-list number first, then getLine1Number. Null and the literal
        // "null" both become "".
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            String simPhone = getSimNumber();
            if (!TextUtils.isEmpty(simPhone) && !"null".equalsIgnoreCase(simPhone)) {
                return simPhone;
            }

            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null && TKPermission.isGranted(Manifest.permission.READ_PHONE_STATE, context)) {
                    simPhone = telephonyManager.getLine1Number();
                }
            } catch (Exception e) {
            }

            // 在模拟器上获取到的返回值是null
            return simPhone == null || "null".equalsIgnoreCase(simPhone) ? "" : simPhone;
        } else {
            return "";
        }
    }

    /**
     * Double-checked cache read. The unlocked read serves the common hit. The second read under
     * objectLock stops threads that waited on the lock from each repeating the telephony query
     * after the first one cached a value. Only the locked path maps the literal "null" to "".
     */
    public static String getMEID(Context context) {
        String meid = AppCacheUtils.readCache("tk_getMEID", "key_getMEID", true);
        if (TextUtils.isEmpty(meid)) {
            synchronized (objectLock) {
                meid = AppCacheUtils.readCache("tk_getMEID", "key_getMEID", true);// 加一次锁后再读一次缓存
                if (TextUtils.isEmpty(meid)) {
                    meid = getMEID1(context);
                    meid = AppCacheUtils.witeCache("tk_getMEID", "key_getMEID", meid, true);
                }
                return "null".equals(meid) ? "" : meid;
            }
        }
        return meid;
    }

    /**
     * 需要读取 imei权限
     *
     * @return 手机的imei/meid号
     */
    private static String getMEID1(Context context) {
        // Returns "" without READ_PHONE_STATE, before touching the service. API 29 and up uses
        // getImei, API 26 to 28 getMeid, and older levels getDeviceId; the result is null if the
        // platform returns null. A null TelephonyManager or a thrown SecurityException lands in
        // the catch and leaves "".
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            String meid = "";
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return meid;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    meid = tm.getImei();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    meid = tm.getMeid();
                } else {
                    meid = tm.getDeviceId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return meid;
        } else {
            return "";
        }
    }

    /**
     * 获取android id
     */
    public static String getAndroidId(Context context) {
        // Cache-first Android ID; the literal "null" from the cache layer becomes "".
        String androidID = AppCacheUtils.readCache("tk_getAndroidId", "key_getAndroidId", true);
        if (TextUtils.isEmpty(androidID)) {
            androidID = getAndroidId1(context);
        }
        androidID = AppCacheUtils.witeCache("tk_getAndroidId", "key_getAndroidId", androidID, true);
        return "null".equals(androidID) ? "" : androidID;
    }

    /**
     * 获取android id
     */
    private static String getAndroidId1(Context context) {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            // Reads Settings.Secure.ANDROID_ID straight from the content resolver, with no
            // permission check.
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else {
            return "";
        }
    }

    /**
     * 相比长期不变的设备id，这是随机生成的，
     */
    public static String getUUID() {
        // While the cache holds a non-empty value it is reused, so this returns the same random id
        // across calls instead of a new one each time.
        String uuid = AppCacheUtils.readCache("tk_getUUID", "key_getUUID", true);
        if (TextUtils.isEmpty(uuid)) {
            uuid = getUUID3();
        }
        uuid = AppCacheUtils.witeCache("tk_getUUID", "key_getUUID", uuid, true);
        return "null".equals(uuid) ? "" : uuid;
    }


    private static String getUUID3() {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            // 32 hex characters: the 36-character UUID text with its four dashes removed.
            return UUID.randomUUID().toString().replace("-", "");
        } else {
            return "";
        }
    }

    /**
     * 相比长期不变的设备id，这是随机生成的，
     */
    public static String getUUID1() {
        // Independent of getUUID: it has its own cache keys, and the value keeps its dashes (36
        // characters).
        String uuid = AppCacheUtils.readCache("tk_getUUID1", "key_getUUID1", true);
        if (TextUtils.isEmpty(uuid)) {
            uuid = getUUID2();
        }
        uuid = AppCacheUtils.witeCache("tk_getUUID1", "key_getUUID1", uuid, true);
        return "null".equals(uuid) ? "" : uuid;
    }


    private static String getUUID2() {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            return UUID.randomUUID().toString();
        } else {
            return "";
        }

    }

    @Deprecated
    public static String getMacAddress(Context context) {
        // The context is ignored; kept for older call sites.
        return getMacAddress();
    }

    public static String getMacAddress() {
        // Returns "" before the agreement is signed. Otherwise the value passed to witeCache is
        // never empty, because an unreadable or all-zero address is replaced with a random one.
        if (!JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            return "";
        }

        String macAddress = AppCacheUtils.readCache("tk_macaddress", "cacheMac", false);
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = getMacAddress1();
        }

        // 全零的mac地址视为无效，需要重置为客户端生成
        if (!TextUtils.isEmpty(macAddress) && (macAddress.contains("00000000") || "00:00:00:00:00:00".equals(macAddress))) {
            macAddress = "";
        }

        // 如果执行到这里的代码，说明没有获取到mac地址，自动生成一个
        if (TextUtils.isEmpty(macAddress) || "null".equals(macAddress)) {
            // Takes the first 12 hex characters of an uppercase UUID. Each insert shifts later
            // characters, so colons go in at offsets 2, 5, 8, 11 and 14. Example: ABCDEF012345
            // becomes AB:CD:EF:01:23:45 (17 characters).
            String sb = UUID.randomUUID().toString().replace("-", "").toUpperCase().substring(0, 12);
            StringBuffer mac = new StringBuffer(sb);
            mac.insert(2, ":");
            mac.insert(5, ":");
            mac.insert(8, ":");
            mac.insert(11, ":");
            mac.insert(14, ":");
            macAddress = mac.toString();
        }
        // Uses the same cache keys that getMacAddress1 reads, so a generated address can be picked
        // up from the cache by either method.
        macAddress = AppCacheUtils.witeCache("tk_macaddress", "cacheMac", macAddress, false);
        return "null".equals(macAddress) ? "" : macAddress;
    }

    public static String getMacAddress1() {
        // Unlike getMacAddress, it writes only non-empty values to the shared cache and never
        // invents an address.
        String macAddress = AppCacheUtils.readCache("tk_macaddress", "cacheMac", false);
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = getMacAddress2();
        }
        if (!TextUtils.isEmpty(macAddress)) {
            macAddress = AppCacheUtils.witeCache("tk_macaddress", "cacheMac", macAddress, false);
        }
        return "null".equals(macAddress) ? "" : macAddress;
    }

    /**
     * 读取wlan0网卡的硬件地址
     */
    private static String getMacAddress2() {
        // Only the interface named wlan0 (any case) is used, and the first match ends the search.
        // A null hardware address returns "" without trying other interfaces. Each byte prints as
        // two uppercase hex digits and a colon, and the trailing colon is dropped, e.g.
        // 0A,1B,2C,3D,4E,5F gives 0A:1B:2C:3D:4E:5F.
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            } catch (Exception e) {
            }

        }
        return "";
    }

    @Deprecated
    public static String getMac() {
        // Deprecated path with its own cache keys, separate from the wlan0 cache used by
        // getMacAddress.
        String macaddressMac = AppCacheUtils.readCache("tk_macmac", "key_macmac", true);
        if (TextUtils.isEmpty(macaddressMac)) {
            macaddressMac = getMac1();
        }
        macaddressMac = AppCacheUtils.witeCache("tk_macmac", "key_macmac", macaddressMac, true);
        return "null".equals(macaddressMac) ? "" : macaddressMac;
    }

    @Deprecated
    private static String getMac1() {
        String macAdress = "";
        // Reads the first line printed by cat on the wlan0 address file, trimmed. The loop ends
        // after that line or when the output ends.
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            try {
                Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
                InputStreamReader ir = new InputStreamReader(pp.getInputStream());
                LineNumberReader input = new LineNumberReader(ir);
                for (; null != macAdress; ) {
                    macAdress = input.readLine();
                    if (macAdress != null) {
                        macAdress = macAdress.trim();// 去空格
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Fallback to the eth0 address file, uppercased and cut to 17 characters, the length
            // of a colon-separated six-byte address. A shorter file makes substring throw, and the
            // method returns "".
            if (macAdress == null || "".equals(macAdress)) {
                try {
                    return loadFileAsString("/sys/class/net/eth0/address")
                            .toUpperCase().substring(0, 17);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }

            }
        }
        return macAdress;
    }

    public static String loadFileAsString(String fileName) throws Exception {
        // Reads the whole file with the platform default charset; exceptions propagate to the
        // caller.
        FileReader reader = new FileReader(fileName);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    public static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        // Appends chunks of up to 4096 characters until read returns -1. The caller's reader is
        // not closed here.
        char[] buffer = new char[4096];
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }

    public static String getIpAddress(Context context) {
        // While the cache holds a non-empty value, no fresh lookup runs, so later network changes
        // are not picked up.
        String ipAddress = AppCacheUtils.readCache("tk_getIpAddress", "key_getIpAddress", true);
        if (TextUtils.isEmpty(ipAddress)) {
            ipAddress = getIpAddress1(context);
        }
        ipAddress = AppCacheUtils.witeCache("tk_getIpAddress", "key_getIpAddress", ipAddress, true);
        return "null".equals(ipAddress) ? "" : ipAddress;
    }

    private static String getIpAddress1(Context context) {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            if (context == null) {
                return "";
            }
            // 获取wifi服务
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // When Wi-Fi is on and WifiInfo reports a non-zero address, that address is used. 0
            // means no address, so the interface scan below runs instead.
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                // 判断wifi是否开启
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
                if (ipAddress != 0) {
                    return intToIp(ipAddress);
                }
            }

            String ipv4 = "";
            String ipv6 = "";

            // Walks every interface and address, skipping loopback. Each match overwrites the
            // previous one, so the last IPv4 and last IPv6 seen are kept, and IPv4 wins when
            // present. A SocketException is logged and whatever was found so far is used.
            try {
                for (Enumeration<NetworkInterface> nies = NetworkInterface.getNetworkInterfaces(); nies.hasMoreElements(); ) {
                    NetworkInterface ni = nies.nextElement();
                    for (Enumeration<InetAddress> ias = ni.getInetAddresses(); ias.hasMoreElements(); ) {
                        InetAddress ia = ias.nextElement();
                        if (!ia.isLoopbackAddress()) {
                            if (ia instanceof Inet4Address) {
                                ipv4 = ia.getHostAddress();
                            } else if (ia instanceof Inet6Address) {
                                ipv6 = ia.getHostAddress();
                            }
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
            if(!TextUtils.isEmpty(ipv4)){//优先获取ipv4地址
                return ipv4;
            }else{
                return ipv6;
            }
        } else {
            return "";
        }
    }

    private static String intToIp(int i) {
        // The lowest byte is the first octet, so octets are taken from low to high. Example:
        // 0x0101A8C0 gives 192.168.1.1.
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    public static void refNetWorkIpAddress() {
        // Runs only with the agreement signed and the system config isGetNetWorkIpAddress equal to
        // "true", which is its default when unset. It returns at once; readers keep seeing the
        // previous NETWORK_IP until the thread finishes.
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            String val = ConfigManager.getInstance().getSystemConfigValue("isGetNetWorkIpAddress", "true");
            if ("true".equals(val)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        initNetWorkIpAddress();
                    }
                }).start();
            }
        }
    }

    public static String getNetWorkIpAddress() {
        // "" until a refresh has succeeded.
        return NETWORK_IP;
    }

    /**
     * Written by the refresh thread and read directly by getOperationInfo and getNetWorkIpAddress.
     */
    public static String NETWORK_IP = "";

    private static void initNetWorkIpAddress() {
        try {
            // Queries a public IP lookup service with 6-second connect and read timeouts. Any
            // exception or non-200 status leaves NETWORK_IP unchanged.
            URL url = new URL("https://pv.sohu.com/cityjson?ie=utf-8");
            // 打开连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 设置超时
            conn.setReadTimeout(6000);
            conn.setConnectTimeout(6000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //获得服务器返回的流
                InputStream in = conn.getInputStream();
                //先读取
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                StringBuilder builder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line + "\n");
                }
                //关闭流
                in.close();
                // Parses only the text from the first { through the first } as JSON and stores its
                // "cip" field. A missing brace gives indexOf -1, substring throws, and the outer
                // catch swallows it.
                String jsonStr =
                        builder.substring(builder.indexOf("{"), builder.indexOf("}") + 1);
                JSONObject jsonObject = new JSONObject(jsonStr);
                NETWORK_IP = jsonObject.getString("cip");
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取内部存储的可用空间(以B为单位)。
     */
    public static long getAvailableInternalStorageSize() {
        // Available blocks times block size, computed in long. Example: 1,000,000 blocks of 4096
        // bytes gives 4,096,000,000 bytes, more than an int can hold.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 获取内部存储的总容量(以B为单位)。
     */
    public static long getTotalInternalStorageSize() {
        // Block count times block size, computed in long like the available-space figure.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * 是否存在外部储存。
     */
    public static boolean isExternalStorageAvailable() {
        // Only the fully mounted state counts, so read-only media reports unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获取外部存储的可用空间(以B为单位)。
     */
    public static long getAvailableExternalStorageSize() {
        // -1 means no mounted external storage, distinct from a real 0 bytes free.
        if (DeviceUtil.isExternalStorageAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        }
        return -1;
    }

    /**
     * 获取外部存储的总容量(以B为单位)。
     */
    public static long getTotalExternalStorageSize() {
        // Same -1 rule as the available-space method.
        if (DeviceUtil.isExternalStorageAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        }
        return -1;
    }

    /**
     * Map keys used by getSDCardInfo for the first and second volume path.
     */
    private static String SDCARD_INTERNAL = "internal"; // 内置sd卡
    private static String SDCARD_EXTERNAL = "external";

    /**
     * sd卡多挂载路径取法
     */
    public static HashMap<String, SDCardInfo> getSDCardInfo(Context context) {
        // Lists volume paths through StorageManager.getVolumePaths by reflection. The first path
        // is stored under "internal", the second if present under "external", and further paths
        // are ignored. Reflection failures leave the map empty.
        HashMap<String, SDCardInfo> sdCardInfoMap = new HashMap<String, SDCardInfo>();
        String[] vl = null; // 挂载点
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (storageManager != null) {
                Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths", new Class[0]);
                vl = (String[]) getVolumePathsMethod.invoke(storageManager, new Object[]{});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (vl != null && vl.length > 0) {
            SDCardInfo sdcard_internal_info = new SDCardInfo();
            String mount_point = vl[0];
            sdcard_internal_info.setMountPoint(mount_point);
            boolean is_mount = checkSDCardMount14(context, mount_point);
            sdcard_internal_info.setMounted(is_mount);
            sdCardInfoMap.put(SDCARD_INTERNAL, sdcard_internal_info);

            int count = vl.length;
            if (count >= 2) {
                String mount_point2 = vl[1];
                SDCardInfo sdcard_external_info = new SDCardInfo();
                sdcard_external_info.setMountPoint(vl[1]);
                boolean is_mount2 = checkSDCardMount14(context, mount_point2);
                sdcard_external_info.setMounted(is_mount2);
                sdCardInfoMap.put(SDCARD_EXTERNAL, sdcard_external_info);
            }
        }
        return sdCardInfoMap;
    }

    public static boolean checkSDCardMount14(Context context, String mountPoint) {
        // A null mountPoint returns false before any reflection.
        if (mountPoint == null) {
            return false;
        }
        boolean is_mount = false;
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // Calls getVolumeState(String) by reflection. Reflection failures, or a null state
            // that makes equals throw, end in the catch and return false.
            Method getVolumeStateMethod = StorageManager.class.getMethod(
                    "getVolumeState", new Class[]{String.class});
            String state = (String) getVolumeStateMethod.invoke(storageManager, new Object[]{mountPoint});
            is_mount = state.equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_mount;
    }

    public static String getBasebandVersion() {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            String baseband_Version = "";
            try {
                // Calls the static SystemProperties.get(key, default) by reflection. When the
                // property is unset, the default "no message" is returned as is, so callers see
                // that text instead of "". Exceptions give "".
                Class SystemProperties = Class.forName("android.os.SystemProperties");
                //得到get方法
                Object systemProperties = SystemProperties.newInstance();
                //参数类型
                Class[] typeArgs = new Class[2];
                typeArgs[0] = String.class;
                typeArgs[1] = String.class;
                Method get = SystemProperties.getMethod("get", typeArgs);
                //参数
                Object[] valueArgs = new Object[2];
                valueArgs[0] = "gsm.version.baseband";
                valueArgs[1] = "no message";
                baseband_Version = (String) get.invoke(systemProperties, valueArgs);
            } catch (Exception e) {
            }
            return baseband_Version;
        } else {
            return "";
        }
    }

    /**
     * MIUI_VerCode
     */
    public static String getMIUI_VerCode() {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            // Case-sensitive match on Build.MANUFACTURER. Any other manufacturer returns ""
            // without reflection; otherwise the version code property is read like the baseband
            // lookup.
            if (!Build.MANUFACTURER.equals("Xiaomi"))
                return "";

            String MIUI_VerCode = "";
            try {
                Class SystemProperties = Class.forName("android.os.SystemProperties");
                //得到get方法
                Object systemProperties = SystemProperties.newInstance();
                //参数类型
                Class[] typeArgs = new Class[2];
                typeArgs[0] = String.class;
                typeArgs[1] = String.class;
                Method get = SystemProperties.getMethod("get", typeArgs);
                //参数
                Object[] valueArgs = new Object[2];
                valueArgs[0] = "ro.miui.ui.version.code";
                valueArgs[1] = "no message";
                MIUI_VerCode = (String) get.invoke(systemProperties, valueArgs);
            } catch (Exception e) {
            }
            return MIUI_VerCode;
        } else {
            return "";
        }
    }

    /**
     * MIUI_VerName
     */
    public static String getMIUI_VerName() {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            // Same manufacturer gate and reflective property read as the version code, for the
            // version name property.
            if (!Build.MANUFACTURER.equals("Xiaomi"))
                return "";

            String MIUI_VerName = "";
            try {
                Class SystemProperties = Class.forName("android.os.SystemProperties");
                //得到get方法
                Object systemProperties = SystemProperties.newInstance();
                //参数类型
                Class[] typeArgs = new Class[2];
                typeArgs[0] = String.class;
                typeArgs[1] = String.class;
                Method get = SystemProperties.getMethod("get", typeArgs);
                //参数
                Object[] valueArgs = new Object[2];
                valueArgs[0] = "ro.miui.ui.version.name";
                valueArgs[1] = "no message";
                MIUI_VerName = (String) get.invoke(systemProperties, valueArgs);
            } catch (Exception e) {
            }
            return MIUI_VerName;
        } else {
            return "";
        }
    }

    /**
     * 获取Linux核心版本
     */
    public static String getLinuxCoreVersion() {
        // Cache-first kernel version; an empty result is retried on the next call.
        String v = AppCacheUtils.readCache("tk_getLinuxCoreVersion", "key_getLinuxCoreVersion", true);
        if (TextUtils.isEmpty(v)) {
            v = getLinuxCoreVersion1();
        }
        return AppCacheUtils.witeCache("tk_getLinuxCoreVersion", "key_getLinuxCoreVersion", v, true);
    }

    /**
     * 获取Linux核心版本
     */
    private static String getLinuxCoreVersion1() {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            // 获取Linux核心版本的命令行
            String str = "/proc/version";
            // 版本号
            String kernelVersion = "";
            InputStream inputStream = null;
            Process process = null;
            try {
                // 运行命令cat /proc/version
                try {
                    // If exec fails, process stays null, and the NullPointerException from
                    // getInputStream is caught by the outer catch, which returns "".
                    process = Runtime.getRuntime().exec("cat " + str);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // 得到输入流
                inputStream = process.getInputStream();
            } catch (Exception e) {
                // 若出现异常，则返回空字符串
                return kernelVersion;
            }
            // 用一个读输出流类去读
            InputStreamReader isr = new InputStreamReader(inputStream);
            // 用缓冲器读行
            BufferedReader br = new BufferedReader(isr, 8192);
            String result = "";
            String nextLine = "";
            // 按行读，实现换行效果
            try {
                while ((nextLine = br.readLine()) != null) {
                    result += nextLine;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 得到信息，均为字符串
            try {
                // Output lines are joined without separators, then the token after "version " up
                // to the next space is taken. Example: "Linux version 4.14.117-perf (builder) #1"
                // gives "4.14.117-perf". With no space after the token, indexOf returns -1,
                // substring throws IndexOutOfBoundsException, and the result stays "".
                if(result!=""){
                    try {
                        // 从"version "之后开始
                        String begin = result.substring(result.indexOf("version ") + 8);
                        //截取 版本
                        kernelVersion = begin.substring(0, begin.indexOf(" "));
                    }catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                }
            } finally {
                try {
                    // 关闭流
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return kernelVersion;
        } else {
            return "";
        }
    }

    public static String getInnerVersion() {
        // Build.DISPLAY, the build display id, only once the agreement is signed.
        return JalvirexInitializer.getInstance().isSignPrivacyAgreement() ? Build.DISPLAY : "";
    }

    //标记 是否为harmonyOS
    public static boolean isHarmonyOS() {
        try {
            // Calls the static getOsBrand on a vendor-only build class by reflection and compares
            // the result to "harmony", ignoring case. On devices without that class, Class.forName
            // throws and the Throwable catch returns false.
            Class remoteCls = Class.forName("com.huawei.system.BuildEx");
            Method getOSBrandMethod = remoteCls.getMethod("getOsBrand");
            Object osBrand = getOSBrandMethod.invoke(remoteCls);
            //接收一个对象而非一个字符串
            return "harmony".equalsIgnoreCase(osBrand.toString()) ;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Maps field names of the vendor build class to their String values, filled by getHarmonyInfo.
     * ConcurrentHashMap rejects null values, which the instanceof check keeps out.
     */
    private static ConcurrentHashMap<String,String> harmonyOSInfos = new ConcurrentHashMap<>();

    //获取解析有关harmonyOS 的信息
    public static String getHarmonyInfo(String infoKey) {
        //如果有说明有过一次解析，存下来了，直接使用缓存
        String value =  harmonyOSInfos.get(infoKey);
        // Only a non-empty cached value counts as a hit, so a key that is missing or cached as ""
        // triggers a full rescan.
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        else {
            try {
                // On a miss, every declared field of the vendor class is read by reflection, and
                // each String value is cached under its field name. Non-String or null fields are
                // skipped, and an unreadable field is logged and skipped. Returns the requested
                // entry, null if no such String field exists, or "" if the class is missing.
                Class remoteCls = Class.forName("com.huawei.system.BuildEx");
                //获取无法直接取到的私有字段
                Field[] declaredFields = remoteCls.getDeclaredFields();
                for (int i = 0; i < declaredFields.length; i++) {
                    try {
                        Field declaredField = declaredFields[i];
                        declaredField.setAccessible(true); //因为字段是私有的，所以必须先设置一下访问权限，这是核心
                        String valueName = declaredField.getName();
                        Object valueValue = declaredField.get(remoteCls);
                        if (valueValue instanceof  String) {
                            harmonyOSInfos.put(valueName,(String) valueValue);
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }

                return harmonyOSInfos.get(infoKey);
            } catch (Throwable e) {
                return "";
            }
        }
    }

    /**
     * 获取harmonyOS得版本号
     */
    public static String getHarmonyVersion() {
        // Cache-first vendor OS version; an empty result is recomputed on the next call.
        String v = AppCacheUtils.readCache("tk_getHarmonyVersion", "key_getHarmonyVersion", true);
        if (TextUtils.isEmpty(v)) {
            v = getHarmonyVersion1();
        }
        return AppCacheUtils.witeCache("tk_getHarmonyVersion", "key_getHarmonyVersion", v, true);
    }

    /**
     * 获取harmonyOS得版本号
     */
    private static String getHarmonyVersion1() {
            try {
                String info = getHarmonyInfo("DISPLAY");
                //版本号段可能不足3个数字，不判断有可能数组越界
                if (!TextUtils.isEmpty(info)) {
                    String[] name = info.split(" ");
                    if (name.length > 1) {
                        String version = name[1];//2.0.0.205
                        String[] nameArray = version.split("\\.");
                        if (nameArray.length >= 3) {
                            return nameArray[0] + "." + nameArray[1] + "." + nameArray[2]; //2.0.0
                        }
                    }
                }
            } catch (Throwable e) {
                return "";
            }
        return "";
    }

    /**
     * 获取OS system name
     */
    public static String getOSName() {
        // Cache-first OS name; an empty result is recomputed on the next call.
        String name = AppCacheUtils.readCache("tk_getOSName", "key_getOSName", true);
        if (TextUtils.isEmpty(name)) {
            name = getOSName1();
        }
        return AppCacheUtils.witeCache("tk_getOSName", "key_getOSName", name, true);
    }

    private static String getOSName1() {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            // "Harmony" when isHarmonyOS reports the vendor brand, otherwise "Android".
            return isHarmonyOS() ? "Harmony" : "Android";
        } else {
            return "";
        }
    }

    /**
     * get device brand & model
     */
    public static String getDeviceBrandModel() {
        // Cache-first brand and model string.
        String deviceBrandModel = AppCacheUtils.readCache("tk_getDeviceBrandModel", "key_getDeviceBrandModel", true);
        if (TextUtils.isEmpty(deviceBrandModel)) {
            deviceBrandModel = getDeviceBrandModel1();
        }
        return AppCacheUtils.witeCache("tk_getDeviceBrandModel", "key_getDeviceBrandModel", deviceBrandModel, true);
    }

    private static String getDeviceBrandModel1() {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            String brand = Build.BRAND;
            String model = Build.MODEL;

            // Joined as BRAND-MODEL, e.g. brand acme and model X1 give acme-X1.
            return brand + "-" + model;
        } else {
            return "";
        }
    }

    /**
     * Builds 15 pipe-delimited fields in fixed positions: platform code 1, package name, version
     * name, version code, device id, MAC, OS release, public IP, network agent code, network
     * status type, current time in milliseconds, request sequence, request module (or "Nor"),
     * local IP, and brand-model.
     */
    public static String getOperationInfo(Context context, RequestBean msgBean) {
        HashMap<String, String> heads = msgBean.getHeader();
        final StringBuilder optinfo = new StringBuilder();
        optinfo.append("1").append("|");// 安卓=1
        optinfo.append(AppUtil.getPackageName(context)).append("|");
        optinfo.append(AppUtil.getVersionName(context)).append("|");
        optinfo.append(AppUtil.getVersionCode(context)).append("|");
        // getDeviceId can return null before the agreement is signed, and StringBuilder then
        // appends the text "null".
        optinfo.append(DeviceUtil.getDeviceId(context)).append("|");
        optinfo.append(DeviceUtil.getMacAddress()).append("|");
        optinfo.append(DeviceUtil.getRelease()).append("|");
        // Read directly; "" until a background refresh has completed.
        optinfo.append(DeviceUtil.NETWORK_IP).append("|");
        // Without the agreement, the agent code and status type become two empty fields: "ip|"
        // plus "|" and then "|time" gives "ip|||time". The field count matches
        // "ip|agent|status|time".
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            optinfo.append(NetWorkUtil.getNetWorkAgentCode(context)).append("|");
            optinfo.append(NetWorkUtil.getNetWorkStatusTypeValue(context));
        } else {
            optinfo.append("|");
        }
        optinfo.append("|").append(System.currentTimeMillis()).append("|")
                .append(msgBean.getSequence());
        // A missing header map, or an empty or missing reqModule, falls back to the literal "Nor".
        if (heads != null && !TextUtils.isEmpty(heads.get("reqModule"))) {
            optinfo.append("|").append(heads.get("reqModule"));
        } else {
            optinfo.append("|").append("Nor");
        }
        // 添加IP调用方ip地址字段
        optinfo.append("|").append(DeviceUtil.getIpAddress(context));
        optinfo.append("|").append(DeviceUtil.getDeviceBrandModel());
        return optinfo.toString();
    }
}

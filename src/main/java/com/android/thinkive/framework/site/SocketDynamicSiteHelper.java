/*
 * Reuses quotation station addresses cached from the last reply to request 999999. The constructor
 * runs through the double-checked getInstance and reads the cached JSON from SharedPreferences. It
 * parses that JSON into a SocketSiteBean and takes its first version string as quotationVersion.
 * It then replaces the address lists of the config beans with socket type A and A_PUSH, choosing
 * one address at random as each bean's priority. getDynamicSiteInfo only sends the current version
 * and caches the new reply. The fetched stations are therefore applied only by the constructor.
 */
package com.android.thinkive.framework.site;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.ProtocolType;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.site.SocketSiteBean.DataClass;
import com.android.thinkive.framework.site.SocketSiteBean.VersionClass;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.RandomUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketDynamicSiteHelper {

    private Context context;
    /**
     * Preferences file "dynamic_quotation_site", whose "site_info" key holds the raw JSON of the
     * last 999999 response; it is the only input the constructor reads.
     */
    private SharedPreferences prefs;
    /**
     * Null until a cached response is parsed; while it is null, applyStations leaves every address
     * bean unchanged.
     */
    private SocketSiteBean siteInfo;
    /**
     * Sent as "version" in each request; stays "0" until a cached response with a non-empty version
     * array is parsed.
     */
    private String quotationVersion="0";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference
     * before the constructor has finished.
     */
    private static volatile SocketDynamicSiteHelper instance;
    /**
     * Name of the address config entry the 999999 request is sent to; when it is not configured,
     * getDynamicSiteInfo sends nothing.
     */
    private static String backupUrlKey = "BACKUP_QUOTATON_SERVER";

    private SocketDynamicSiteHelper() {

        context=JalvirexInitializer.getInstance().getContext();
        prefs = context.getSharedPreferences("dynamic_quotation_site", Context.MODE_PRIVATE);
        // A missing or empty entry, as on first launch, skips parsing, so the configured addresses
        // and version "0" stay. Malformed JSON is caught below and has the same effect.
        String site = prefs.getString("site_info", "");
        if (!TextUtils.isEmpty(site)) {
            try {
                JSONObject jsonObj = new JSONObject(site);
                parseSiteInfo(jsonObj);
                applyStations();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static SocketDynamicSiteHelper getInstance() {
        if (null == instance) {
            synchronized (SocketDynamicSiteHelper.class) {
                if (null == instance) {
                    instance = new SocketDynamicSiteHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Sends funcNo 999999 with appType JDB and the current quotationVersion over HTTP, then stores
     * the raw response. Nothing is parsed here, so the new stations take effect only when the
     * constructor reads the stored entry.
     */
    public void getDynamicSiteInfo() {
        AddressConfigBean addressBean = ConfigManager.getInstance().getAddressConfigBean(backupUrlKey);
        if (addressBean == null) {
            Log.i("没有配置行情/行情推送，动态站点地址！！！");
        } else {
            RequestBean bean = new RequestBean();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("funcNo", "999999");
            params.put("appType", "JDB");
            params.put("version", quotationVersion);
            bean.setUrlName(backupUrlKey);
            bean.setParam(params);
            bean.setProtocolType(ProtocolType.HTTP);
            NetWorkService.getInstance().request(bean, new ResponseListener() {

                @Override
                public void onErrorResponse(Exception exception) {
                    exception.printStackTrace();

                }

                @Override
                public void onResponse(Object response3) {
                    JSONObject response = null;
                    if (null != response3 && !TextUtils.isEmpty(response3.toString())) {
                        response = (JSONObject)response3;
                        Log.d("funcNo 999999 response content = " + response.toString());
                     // commit writes synchronously on the callback's thread and replaces any
                     // earlier cached response.
                     prefs.edit().putString("site_info", response.toString()).commit();
                    } else {
                        Log.d("999999 request response content = null!");
                    }

                }
            });
        }
    }


    /**
     * Fills a new SocketSiteBean from one response object. optString gives "" for a missing key. A
     * missing dsName, version or data array leaves that list null in the bean rather than empty.
     */
    private void parseSiteInfo(JSONObject jsonObj) {
        if (null != jsonObj && !TextUtils.isEmpty(jsonObj.toString())) {
            siteInfo = new SocketSiteBean();
            String error_no = jsonObj.optString("error_no");
            siteInfo.setError_no(error_no);

            String error_info = jsonObj.optString("error_info");
            siteInfo.setError_info(error_info);

            JSONArray dsname = jsonObj.optJSONArray("dsName");
            ArrayList<String> dsnameList = new ArrayList<String>();
            if (null != dsname) {
                for (int i = 0; i < dsname.length(); i++) {
                    String dsnameObj = dsname.optString(i);
                    dsnameList.add(dsnameObj);
                }
                siteInfo.setDsName(dsnameList);
            }
            JSONArray version = jsonObj.optJSONArray("version");
            ArrayList<VersionClass> versionList = new ArrayList<SocketSiteBean.VersionClass>();
            if (null != version) {
                for (int i = 0; i < version.length(); i++) {
                    VersionClass versionClass = new VersionClass();
                    String versionObj = version.optString(i);
                    versionClass.setVersion(versionObj);
                    versionList.add(versionClass);
                }
                siteInfo.setVersion(versionList);
                // Uses the first version entry; an empty version array keeps the current version.
                if (!versionList.isEmpty()) {
                    // Example: "version": ["12","13"] sets quotationVersion to "12", which the
                    // next getDynamicSiteInfo call sends.
                    quotationVersion=siteInfo.getVersion().get(0).getVersion();
                }
            }
            JSONArray data = jsonObj.optJSONArray("data");
            DataClass dataClass = null;
            ArrayList<DataClass> dataList = new ArrayList<SocketSiteBean.DataClass>();
            if (null != data) {
                for (int i = 0; i < data.length(); i++) {
                    dataClass = new DataClass();
                    JSONObject dataObj = data.optJSONObject(i);
                    // optString yields "" for a missing field, so an entry without stationType
                    // matches neither station type in applyStations.
                    String hqstation = dataObj.optString("hqstation");
                    dataClass.setHqstation(hqstation);
                    String priority = dataObj.optString("priority");
                    dataClass.setPriority(priority);
                    String stationType = dataObj.optString("stationType");
                    dataClass.setStationType(stationType);
                    dataList.add(dataClass);
                }
                siteInfo.setData(dataList);
            }
        } else {
            Log.d("902102 request response content = null!");
        }
    }

    /**
     * Finds the beans with socket type A (quotation) and A_PUSH (push) and reloads them from the
     * cached stations; if several beans share a type, the last one in the config list is used.
     */
    private void applyStations() {
        AddressConfigBean pullBean = null;
        AddressConfigBean quotationBean = null;
        List<AddressConfigBean> addressConfig = ConfigManager.getInstance().getAddressConfig();
        for (AddressConfigBean addressConfigBean : addressConfig) {
            String socketType = addressConfigBean.getSocketType();
            if ("A".equals(socketType)) {
                quotationBean = addressConfigBean;
            } else if ("A_PUSH".equals(socketType)) {
                pullBean = addressConfigBean;
            }
        }
        if (siteInfo != null) {
            ArrayList<DataClass> data = siteInfo.getData();
            if (data != null) {
                ArrayList<String> quotationParams = new ArrayList<String>();
                ArrayList<String> pullParams = new ArrayList<String>();
                // stationType "0" feeds the quotation list and "1" the push list; other types are
                // ignored, and priority is not read. Example: stations h1/"0", h2/"1", h3/"0" give
                // quotation [h1, h3] and push [h2].
                for (DataClass dataClass : data) {
                    String stationType = dataClass.getStationType();
                    if ("0".equals(stationType)) {
                        quotationParams.add(dataClass.getHqstation());
                    } else if ("1".equals(stationType)) {
                        pullParams.add(dataClass.getHqstation());
                    }
                }
                if (quotationBean != null && !quotationParams.isEmpty()) {
                    // Replaces the configured list outright; with no station of that type the
                    // configured list stays, as when nothing is cached.
                    quotationBean.setValue(quotationParams);
                    pickPriorityValue(quotationBean);
                }
                if (pullBean != null && !pullParams.isEmpty()) {
                    pullBean.setValue(pullParams);
                    pickPriorityValue(pullBean);
                }
            }
        }
    }


    private static void pickPriorityValue(AddressConfigBean bean) {
        // Assumes a non-empty list; applyStations passes only lists with a station.
        int random = RandomUtil.getRandom(bean.getValue().size());
        bean.setPriorityValue(bean.getValue().get(random));
    }

}

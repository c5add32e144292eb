/*
 * Keeps ConfigManager address lists in step with backup server URLs fetched over HTTP and stored
 * in ThinkiveDatabase. The constructor reads every stored name/value pair. For each name that
 * matches a configured address bean, it replaces that bean's list with the pipe-separated URLs and
 * picks one of them as the priority value. requestBackupServerUrl writes fresh pairs to the
 * database, so they reach the config beans only when applyStoredServerUrls runs again in a later
 * constructor call.
 */
package com.android.thinkive.framework.site;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.db.ThinkiveDatabase;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.RandomUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDynamicSiteHelper {
    private Context                     context;
    private static HttpDynamicSiteHelper instance;
    /**
     * Holds the pairs from the latest response; it is cleared at the start of each request and
     * shared with the response callback.
     */
    private HashMap<String, String>     serverUrlMap;

    private HttpDynamicSiteHelper() {
        context = JalvirexInitializer.getInstance().getContext();
        serverUrlMap = new HashMap<String, String>();

        applyStoredServerUrls();
    }

    /**
     * 从本地数据库获取数据，替换本地配置中的配置信息
     */
    private void applyStoredServerUrls() {
        // Stored names with no matching AddressConfigBean are skipped, so such rows change
        // nothing.
        HashMap<String, String> saveConfig = ThinkiveDatabase.getInstance(this.context).getAllServerUrlData();
        Log.e("saveConfig size = " + saveConfig.size());
        Set<Entry<String, String>> entrySet = saveConfig.entrySet();
        for (Iterator<Entry<String, String>> iterator = entrySet.iterator(); iterator.hasNext(); ) {
            Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            Log.e("key = " + key + " value = " + value);
            AddressConfigBean addressConfigBean = ConfigManager.getInstance().getAddressConfigBean(key);
            if (addressConfigBean != null) {
                addressConfigBean.setValue(splitValues(value));
                // The priority address is the entry at the index RandomUtil.getRandom returns for
                // the list size, so a stored value of "a|b|c" makes one of the three the priority.
                int random = RandomUtil.getRandom(addressConfigBean.getValue().size());
                addressConfigBean.setPriorityValue(addressConfigBean.getValue().get(random));
            }
        }
    }

    /**
     * 解析以|符号分割的多个网址字符串
     */
    private static ArrayList<String> splitValues(String values) {
        // The bar is escaped because split takes a regular expression, where a bare | would match
        // the empty string; for "a|b|" the trailing empty part is dropped, giving [a, b].
        String[] split = values.split("\\|");
        ArrayList<String> strings = new ArrayList<String>();
        for (int i = 0; i < split.length; i++) {
            strings.add(split[i]);
        }

        return strings;
    }

    public synchronized static HttpDynamicSiteHelper getInstance() {
        if (null == instance) {
            instance = new HttpDynamicSiteHelper();
        }
        return instance;
    }

    /**
     * Dropping the static reference makes the next getInstance call build a new helper, which
     * reloads the stored URLs from the database.
     */
    public void release() {
        if (null != serverUrlMap) {
            serverUrlMap.clear();
            serverUrlMap = null;
        }
        if (null != instance) {
            instance = null;
        }
    }

    public synchronized void requestBackupServerUrl() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("funcNo", "902102");
        String packageName = JalvirexInitializer.getInstance().getContext().getPackageName();
        params.put("soft_no", packageName);

        // The map is cleared even when no BACKUP_SERVER_URL bean exists and no request is sent.
        serverUrlMap.clear();

        AddressConfigBean bean = ConfigManager.getInstance().getAddressConfigBean("BACKUP_SERVER_URL");
        // The callback uses this alias, so it fills the map that was current when the request was
        // sent.
        final HashMap<String, String> urlMap = serverUrlMap;
        if (null != bean) {
            HttpService.getInstance().jsonRequest("BACKUP_SERVER_URL", params, new ResponseListener<JSONObject>() {

                @Override
                public void onErrorResponse(Exception exception) {
                    Log.e("request 902102 error = " + exception.getMessage());
                }

                @Override
                public void onResponse(JSONObject response) {
                    if (null != response && !TextUtils.isEmpty(response.toString())) {
                        Log.d("902102 request response content = " + response.toString());

                        try {
                            // A response without a "results" array makes getJSONArray throw; the
                            // catch below only logs it.
                            JSONArray results = response.getJSONArray("results");
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject resultObj = results.getJSONObject(i);
                                String config_name = resultObj.optString("config_name");
                                String config_value = resultObj.optString("config_value");
                                // A repeated config_name overwrites the earlier value, so only the
                                // last one is kept.
                                urlMap.put(config_name, config_value);
                            }

                            // Rows are written only after the whole array parses, so a
                            // JSONException part way through leaves the earlier pairs in the map
                            // but writes none of them.
                            if (urlMap.size() > 0) {
                                Set<Entry<String, String>> entrySet = urlMap.entrySet();
                                for (Entry<String, String> entry: entrySet) {
                                    String key = entry.getKey();
                                    String value = entry.getValue();

                                    Log.e("insert key = " + key + " value = " + value);

                                    ThinkiveDatabase.getInstance(context).insertServerUrlData(key, value);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Log.d("902102 request response content = null!");
                    }
                }
            });
        }
    }
}

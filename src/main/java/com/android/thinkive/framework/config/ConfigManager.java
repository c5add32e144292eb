package com.android.thinkive.framework.config;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.android.thinkive.framework.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The framework's settings, loaded from res/xml/configuration.xml:
 * <pre>
 * &lt;group name="system"&gt;&lt;item name="key" value="..."/&gt;&lt;/group&gt;   system settings
 * &lt;group name="item"&gt;&lt;item name="key" value="..."/&gt;&lt;/group&gt;     item settings
 * &lt;group name="plugin"&gt;&lt;item name="msgId" path="package" parentPath="package"/&gt;&lt;/group&gt;
 * &lt;group name="address"&gt;&lt;item name="urlName" value="http://..."/&gt;&lt;/group&gt;  server addresses (see AddressConfigBean)
 * &lt;catalog name="c"&gt;&lt;item name="key" value="..."/&gt;&lt;/catalog&gt;
 * </pre>
 * Other groups are left to ConfigReader.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private final Map<String, String> mSystemConfig = new ConcurrentHashMap<String, String>();
    private final Map<String, String> mItemConfig = new ConcurrentHashMap<String, String>();
    private final ConcurrentHashMap<String, PluginConfigBean> mPluginConfig = new ConcurrentHashMap<String, PluginConfigBean>();
    private final Map<String, Map<String, CatalogBean>> mCatalogConfig = new ConcurrentHashMap<String, Map<String, CatalogBean>>();
    private final Map<String, String> mAddressConfig = new ConcurrentHashMap<String, String>();
    private final Map<String, String> mUrlName2Ref = new ConcurrentHashMap<String, String>();
    private final Map<String, AddressConfigBean> mAddressConfigBeans = new ConcurrentHashMap<String, AddressConfigBean>();
    private final SocketAddressBean mSocketAddressBean = new SocketAddressBean();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public static ConfigManager getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Reads res/xml/configuration.xml of the app in place of the settings read before.
     */
    public void loadConfig(Context context) {
        mSystemConfig.clear();
        mItemConfig.clear();
        mPluginConfig.clear();
        mCatalogConfig.clear();
        mAddressConfig.clear();
        int id = context.getResources().getIdentifier("configuration", "xml", context.getPackageName());
        if (id == 0) {
            Log.w("ConfigManager: res/xml/configuration.xml is missing");
            return;
        }
        XmlResourceParser parser = context.getResources().getXml(id);
        try {
            parse(parser);
        } catch (Exception e) {
            Log.e("ConfigManager: cannot read configuration.xml", e);
        } finally {
            parser.close();
        }
    }

    void parse(XmlPullParser parser) throws Exception {
        String group = null;
        String catalog = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG && ("group".equals(parser.getName()) || "catalog".equals(parser.getName()))) {
                group = null;
                catalog = null;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            String name = parser.getAttributeValue(null, "name");
            if ("group".equals(tag)) {
                group = name;
            } else if ("catalog".equals(tag)) {
                catalog = name;
            } else if ("item".equals(tag) && name != null) {
                String value = parser.getAttributeValue(null, "value");
                if (catalog != null) {
                    Map<String, CatalogBean> items = mCatalogConfig.get(catalog);
                    if (items == null) {
                        items = new ConcurrentHashMap<String, CatalogBean>();
                        mCatalogConfig.put(catalog, items);
                    }
                    items.put(name, new CatalogBean(catalog, name, value == null ? "" : value));
                } else if ("system".equals(group)) {
                    mSystemConfig.put(name, value == null ? "" : value);
                } else if ("item".equals(group)) {
                    mItemConfig.put(name, value == null ? "" : value);
                } else if ("address".equals(group)) {
                    mAddressConfig.put(name, value == null ? "" : value);
                    mAddressConfigBeans.put(name, new AddressConfigBean(name, value, parser.getAttributeValue(null, "domain"),
                            parser.getAttributeValue(null, "lbMode"), parser.getAttributeValue(null, "routeStrategy")));
                } else if ("plugin".equals(group)) {
                    mPluginConfig.put(name, new PluginConfigBean(name,
                            parser.getAttributeValue(null, "path"), parser.getAttributeValue(null, "parentPath")));
                }
            }
        }
    }

    /**
     * @return the value, or null when the key is not configured
     */
    public String getSystemConfigValue(String key) {
        return key == null ? null : mSystemConfig.get(key);
    }

    public String getSystemConfigValue(String key, String defaultValue) {
        String value = getSystemConfigValue(key);
        return value == null ? defaultValue : value;
    }

    public String getItemConfigValue(String key) {
        return key == null ? null : mItemConfig.get(key);
    }

    /**
     * @return the server address configured for the url name, or null
     */
    public String getAddressConfigValue(String urlName) {
        return urlName == null ? null : mAddressConfig.get(urlName);
    }

    /**
     * @return the server group of the "address" group, or null
     */
    public AddressConfigBean getAddressConfigBean(String urlName) {
        return urlName == null ? null : mAddressConfigBeans.get(urlName);
    }

    public SocketAddressBean getSocketAddressBean() {
        return mSocketAddressBean;
    }

    /**
     * msgId (as text) to where its handler lives.
     */
    public ConcurrentHashMap<String, PluginConfigBean> getPluginConfig() {
        return mPluginConfig;
    }

    /**
     * @return the item of the catalog, or null when either is not configured
     */
    public CatalogBean getCatalogConfig(String catalog, String name) {
        Map<String, CatalogBean> items = catalog == null ? null : mCatalogConfig.get(catalog);
        return items == null || name == null ? null : items.get(name);
    }

    public void putUrlName2RefMap(String urlName, String ref) {
        if (urlName != null && ref != null) {
            mUrlName2Ref.put(urlName, ref);
        }
    }

    /**
     * The address name that urlName refers to, or urlName itself when it refers to none.
     */
    public String getRefFromUrlName(String urlName) {
        String ref = urlName == null ? null : mUrlName2Ref.get(urlName);
        return ref == null ? urlName : ref;
    }
}

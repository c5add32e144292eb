/*
 * Downloads, caches and applies dynamic site (server room and address) data. getDynamicSiteInfo
 * optionally downloads a socket server list file, then sends a funcNo 1108007 request and stores
 * the raw JSON reply in SharedPreferences together with the app version code. initData reads that
 * cached JSON and parses it into a GenericSiteBean. It then merges the sites into the HTTP room
 * list and the socket server list held by ConfigManager's address beans, and picks a random
 * priority room. Cached data from an older app version is dropped when the singleton is built, and
 * data that fails to apply is dropped in initData.
 */
package com.android.thinkive.framework.site;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.config.HttpAddressBean;
import com.android.thinkive.framework.config.SocketAddressBean;
import com.android.thinkive.framework.download.DownloadItemBean;
import com.android.thinkive.framework.download.DownloadListener;
import com.android.thinkive.framework.download.DownloadManager;
import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.ProtocolType;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpRequestBean;
import com.android.thinkive.framework.network.http.RequestMethod;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.network.socket.SocketType;
import com.android.thinkive.framework.util.AppUtil;
import com.android.thinkive.framework.util.FormatUtil;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.RandomUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 动态调度模块类<br>
 * 获取、解析动态调度信息
 * </p>
 *
 */
public class GenericDynamicSiteHelper {

    /**
     * SharedPreferences key for the raw JSON reply of the site request, stored as a string.
     */
    private final static String DYNAMIC_SITE_INFO = "dynamic_site_info";

    /**
     * SharedPreferences key for the app versionCode that was current when the cached reply was
     * saved; the constructor compares it to decide whether the cache is stale.
     */
    private final static String DYNAMIC_SITE_INFO_VERSION = "dynamic_site_info_version";

    private static final String UPDATE_URL_PRE_HTTP = "http://";

    private static final String UPDATE_URL_PRE_HTTPS = "https://";

    private static final String UPDATE_URL_PRE_SEVER = "server://";

    private static final String UPDATE_URL_PRE_SOCKET = "socket://";

    /**
     * Application context from JalvirexInitializer, used for preferences, the package name and the
     * files directory.
     */
    private Context mContext;

    private SharedPreferences mSp;

    /**
     * Result of the latest parseContent call; replaceSite reads its results list.
     */
    private GenericSiteBean mSiteBean;

    /**
     * HTTP and socket address beans fetched from ConfigManager once, in the constructor.
     * replaceSite and buildPriorityRoom write the new room list, priority room and server list
     * into these objects, and either may be null.
     */
    private HttpAddressBean mHttpAddressBean;

    private SocketAddressBean mSocketAddressBean;

    /**
     * versionCode of the installed package, read once at construction and written with each saved
     * reply.
     */
    private int currentNativeVersionCode;

    private static volatile GenericDynamicSiteHelper sInstance;

    /**
     * Lazy singleton using double-checked locking. The volatile field keeps a second thread from
     * seeing a half-built instance, and the lock is taken only while the instance is still null.
     */
    public static GenericDynamicSiteHelper getInstance() {
        if (sInstance == null) {
            synchronized (GenericDynamicSiteHelper.class) {
                if (sInstance == null) {
                    sInstance = new GenericDynamicSiteHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * JalvirexInitializer must already hold a context, because every later step here reads from
     * it.
     */
    private GenericDynamicSiteHelper() {
        mContext = JalvirexInitializer.getInstance().getContext();
        currentNativeVersionCode = AppUtil.getPackageInfo(mContext).versionCode;
        mSp = mContext.getSharedPreferences("update_site", Context.MODE_PRIVATE);
        // A missing version defaults to -1, so on first run the check below always passes.
        // Example: saved 12 and current 13 gives 12 < 13, so the cached JSON is removed and only a
        // fresh download will fill it again.
        int savedVersionCode = mSp.getInt(DYNAMIC_SITE_INFO_VERSION, -1);
        // 如果当前缓存中保存的版本号小于当前app的版本号，就删除缓存数据(下载最新的调度信息)
        if (savedVersionCode < currentNativeVersionCode) {
            mSp.edit().remove(DYNAMIC_SITE_INFO).apply();
        }
        mHttpAddressBean = ConfigManager.getInstance().getHttpAddressBean();
        mSocketAddressBean = ConfigManager.getInstance().getSocketAddressBean();
    }

    /**
     * 获取动态调度信息,保存于SharedPreferences中
     */
    public void getDynamicSiteInfo() {
        // 下载调度服务器zip文件
        if ("true".equals(ConfigManager.getInstance().getSystemConfigValue("supportSocketEnable", "true"))) {
            // Only the socket bean's update URL is used for the zip download, and a null bean is
            // handled like an empty URL, which just logs a warning.
            String serverUrl = mSocketAddressBean == null ? null : mSocketAddressBean.getUpdateUrl();
            if (!TextUtils.isEmpty(serverUrl)) {
                downLoadServerSiteZip(serverUrl);
            } else {
                Log.w("更新替换Socket服务器地址, 没有配置Socket动态站点地址！！！");
            }
        }

        // Without an HTTP address bean there is nowhere to read the update URL from, so no site
        // request is sent.
        if (mHttpAddressBean == null) return;
        // 请求动态调度数据
        RequestBean requestBean = getUpdateRequestBeanByConfig();
        // Null means the update URL is empty or has an unknown prefix; both cases were already
        // logged.
        if (requestBean == null) return;
        NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The whole reply is cached as text; it is parsed only later, in initData. Storing
                // the version code next to it marks the cache as valid for this app version, so
                // the constructor will keep it on the next start.
                if (response != null && !TextUtils.isEmpty(response.toString())) {
                    Log.w("http funcNo 1108007 response content = " + response.toString());
                    SharedPreferences.Editor editor = mSp.edit();
                    editor.putString(DYNAMIC_SITE_INFO, response.toString());
                    editor.apply();
                    // 更新保存的版本号
                    mSp.edit().putInt(DYNAMIC_SITE_INFO_VERSION, currentNativeVersionCode).apply();
                } else {
                    Log.w("http 1108007 request response content = null!");
                }
            }

            @Override
            public void onErrorResponse(Exception e) {
            }
        });
    }

    /**
     * <p>
     * 获取数据并做处理
     * </p>
     */
    public void initData() {
        // Parses only what is already cached. Nothing happens here until an earlier
        // getDynamicSiteInfo reply has been stored.
        String siteInfo = mSp.getString(DYNAMIC_SITE_INFO, "");
        Log.d(getClass().getSimpleName()+" : initData() siteInfo : " + siteInfo);
        if (!TextUtils.isEmpty(siteInfo)) {
            try {
                // Order matters: parseContent fills mSiteBean, replaceSite builds the room list
                // from it, and buildPriorityRoom picks from that list.
                parseContent(new JSONObject(siteInfo));
                replaceSite();
                buildPriorityRoom();
            } catch (Exception e) {
                // Any failure discards the cache so the same bad data is not applied again. This
                // covers malformed JSON, a non-numeric room_state reaching Integer.parseInt, or a
                // results element that is not an object and makes optJSONObject return null. The
                // next getDynamicSiteInfo reply refills it.
                mSp.edit().remove(DYNAMIC_SITE_INFO).apply();
                e.printStackTrace();
            }
        }
    }

    /**
     * <p>
     * 解析json对象
     * </p>
     *
     * @param jsonObject
     */
    private void parseContent(JSONObject jsonObject) {
        // A parsed object always has non-empty text ("{}" at least), so when called from initData
        // this branch does not return and mSiteBean is always replaced.
        if (jsonObject == null || TextUtils.isEmpty(jsonObject.toString())) {
            Log.d("1108007 request response content = null!");
            return;
        }
        mSiteBean = new GenericSiteBean();
        String errorNo = jsonObject.optString("error_no");
        mSiteBean.setError_no(errorNo);
        String errorInfo = jsonObject.optString("error_info");
        mSiteBean.setError_info(errorInfo);

        // results is read only when dsName is present. A reply without dsName leaves mSiteBean
        // with just the error fields set.
        JSONArray dsNameJsonArray = jsonObject.optJSONArray("dsName");
        if (dsNameJsonArray == null) return;
        ArrayList<String> dsNameList = new ArrayList<>();
        for (int i = 0; i < dsNameJsonArray.length(); i++) {
            dsNameList.add(dsNameJsonArray.optString(i));
        }
        mSiteBean.setDsName(dsNameList);

        JSONArray resultsJsonArray = jsonObject.optJSONArray("results");
        if (resultsJsonArray == null) return;
        ArrayList<GenericSiteBean.DynamicSite> dynamicSiteList = new ArrayList<>();
        // Each element becomes one DynamicSite. optString yields "" for absent keys, so a missing
        // field arrives as an empty string rather than null.
        for (int i = 0; i < resultsJsonArray.length(); i++) {
            JSONObject dynamicSiteJsonObject = resultsJsonArray.optJSONObject(i);
            GenericSiteBean.DynamicSite dynamicSite = new GenericSiteBean.DynamicSite();
            String description = dynamicSiteJsonObject.optString("description");
            dynamicSite.setDescription(description);
            String protocol = dynamicSiteJsonObject.optString("protocol");
            dynamicSite.setProtocol(protocol);
            String room_state = dynamicSiteJsonObject.optString("room_state");
            dynamicSite.setRoomState(room_state);
            String room_description = dynamicSiteJsonObject.optString("room_description");
            dynamicSite.setRoomDescription(room_description);
            String server_room = dynamicSiteJsonObject.optString("server_room");
            dynamicSite.setServerRoom(server_room);
            String server_name = dynamicSiteJsonObject.optString("server_name");
            dynamicSite.setServerName(server_name);
            String server_domain = dynamicSiteJsonObject.optString("server_domain");
            dynamicSite.setServerDomain(server_domain);
            String server_ip = dynamicSiteJsonObject.optString("server_ip");
            dynamicSite.setServerIp(server_ip);
            String main_site = dynamicSiteJsonObject.optString("main_site");
            dynamicSite.setMainSite(main_site);

            dynamicSiteList.add(dynamicSite);
        }
        mSiteBean.setResults(dynamicSiteList);
    }

    /**
     * <p>
     * 更新配置信息中http和socket的机房地址和地址信息
     * </p>
     */
    private void replaceSite() {
        // Sites with protocol HTTP or HTTPS, in any letter case, update HTTP rooms. Every other
        // protocol goes to the socket list, but only when a socket address bean exists.
        ArrayList<GenericSiteBean.DynamicSite> dynamicSiteList = mSiteBean.getResults();
        if (dynamicSiteList == null || dynamicSiteList.size() == 0) return;
        // Rooms unknown to ConfigManager are gathered here by room name, so several sites for one
        // new room share a single Room object.
        HashMap<String, HttpAddressBean.Room> roomHashMap = new HashMap<>();
        ArrayList<AddressConfigBean> newSocketList = new ArrayList<>();
        for (GenericSiteBean.DynamicSite dynamicSite : dynamicSiteList) {
            if (dynamicSite.getProtocol().equalsIgnoreCase("HTTP") ||
                    dynamicSite.getProtocol().equalsIgnoreCase("HTTPS")) {
                replaceHttpAddress(dynamicSite, roomHashMap);
            } else if (mSocketAddressBean != null) {
                replaceSocketAddress(dynamicSite, newSocketList);
            }
        }
        // The new list puts the newly created rooms first, then every room ConfigManager reports.
        // The existing rooms were already edited in place by replaceHttpAddress.
        ArrayList<HttpAddressBean.Room> roomList = new ArrayList<>();
        Set<String> roomMapKeySet = roomHashMap.keySet();
        for (String key : roomMapKeySet) {
            roomList.add(roomHashMap.get(key));
        }
        roomList.addAll(ConfigManager.getInstance().getAllRoom());
        Log.w("update room list size = " + roomList.size());
        mHttpAddressBean.setRoomList(roomList);

        // Entries in the current socket list whose name matches a new entry are removed, then all
        // new entries are appended. Example: current [A, B] and new [B', C] becomes [A, B', C].
        if (mSocketAddressBean == null || newSocketList.size() <= 0) return;
        List<AddressConfigBean> socketList = mSocketAddressBean.getServerList();
        for (Iterator<AddressConfigBean> iterator = socketList.iterator(); iterator.hasNext(); ) {
            AddressConfigBean socketBean = iterator.next();
            for (AddressConfigBean newSocket : newSocketList) {
                if (socketBean.getName().equals(newSocket.getName())) {
                    iterator.remove();
                }
            }
        }
        socketList.addAll(newSocketList);
    }

    /**
     * <p>
     * 对http地址进行替换
     * </p>
     *
     * @param site
     */
    private void replaceHttpAddress(GenericSiteBean.DynamicSite site,
            HashMap<String, HttpAddressBean.Room> roomHashMap) {
        // For a room ConfigManager knows, each room field is overwritten only when the site gives
        // a non-empty value, so blank fields keep their configured values.
        HttpAddressBean.Room room = ConfigManager.getInstance().getRoom(site.getServerRoom());
        if (room != null) {
            if (!TextUtils.isEmpty(site.getMainSite())) {
                room.setMainSite(site.getMainSite());
            }
            if (!TextUtils.isEmpty(site.getRoomState())) {
                room.setState(Integer.parseInt(site.getRoomState()));
            }

            if (!TextUtils.isEmpty(site.getRoomDescription())) {
                room.setDescription(site.getRoomDescription());
            }

            // For a known server, the domain and IP lists are replaced only when given. The value
            // list is rebuilt as domains followed by IPs; example: domains [d1] and IPs [i1, i2]
            // give value [d1, i1, i2]. An empty result keeps the old value.
            AddressConfigBean addressConfigBean = ConfigManager.getInstance().getHttpAddressConfigBean(site.getServerRoom(), site.getServerName());
            if (addressConfigBean != null) {
                if (!TextUtils.isEmpty(site.getServerDomain())) {
                    addressConfigBean.setDomainList(FormatUtil.getAddressList(site.getServerDomain()));
                }
                if (!TextUtils.isEmpty(site.getServerIp())) {
                    addressConfigBean.setIpList(FormatUtil.getAddressList(site.getServerIp()));
                }
                ArrayList<String> values = new ArrayList<>();
                if (addressConfigBean.getDomainList() != null) {
                    values.addAll(addressConfigBean.getDomainList());
                }
                if (addressConfigBean.getIpList() != null) {
                    values.addAll(addressConfigBean.getIpList());
                }
                if (values.size() > 0) {
                    addressConfigBean.setValue(values);
                }
                if (!TextUtils.isEmpty(site.getDescription())) {
                    addressConfigBean.setDescription(site.getDescription());
                }
                // 设置测速url为原进行测速的url
                if (!TextUtils.isEmpty(mHttpAddressBean.getSpeedUrl())) {
                    addressConfigBean.setSpeedPath(mHttpAddressBean.getSpeedUrl());
                }
            } else {
                // A server missing from a known room is built entirely from the site data and
                // appended to that room. A random priority value is picked only when it has at
                // least one address.
                addressConfigBean = new AddressConfigBean();
                addressConfigBean.setName(site.getServerName());
                addressConfigBean.setDomainList(FormatUtil.getAddressList(site.getServerDomain()));
                addressConfigBean.setIpList(FormatUtil.getAddressList(site.getServerIp()));
                ArrayList<String> values = new ArrayList<>();
                values.addAll(addressConfigBean.getDomainList());
                values.addAll(addressConfigBean.getIpList());
                addressConfigBean.setValue(values);
                addressConfigBean.setDescription(site.getDescription());
                addressConfigBean.setSpeedPath(mHttpAddressBean.getSpeedUrl());

                if (values.size() > 0) {
                    setPrioritySite(addressConfigBean);
                }

                room.getServerList().add(addressConfigBean);
            }
        } else {
            // 更新调度信息中有不存在的机房数据
            String roomNo = site.getServerRoom();
            room = roomHashMap.get(roomNo);
            if (room == null) {
                room = new HttpAddressBean.Room();
                room.setName(roomNo);
                room.setMainSite(site.getMainSite());
                String state = site.getRoomState();
                if (!TextUtils.isEmpty(state)) {
                    room.setState(Integer.parseInt(state));
                } else {
                    room.setState(1);
                }
                room.setDescription(site.getRoomDescription());
                room.setServerList(new ArrayList<AddressConfigBean>());
                roomHashMap.put(roomNo, room);
            }
            // Method, route, retry and certificate path are copied from a configured bean of the
            // same server name when one exists; all address fields come from the site. No priority
            // value is set in this branch.
            AddressConfigBean src = ConfigManager.getInstance().getAddressConfigBean(site.getServerName());
            AddressConfigBean addressConfigBean = new AddressConfigBean();
            addressConfigBean.setName(site.getServerName());
            if (src != null) {
                addressConfigBean.setMethod(src.getMethod());
                addressConfigBean.setRoute(src.isRoute());
                addressConfigBean.setRetry(src.getRetry());
                addressConfigBean.setCertificatePath(src.getCertificatePath());
            }
            addressConfigBean.setDomainList(FormatUtil.getAddressList(site.getServerDomain()));
            addressConfigBean.setIpList(FormatUtil.getAddressList(site.getServerIp()));
            ArrayList<String> values = new ArrayList<>();
            values.addAll(addressConfigBean.getDomainList());
            values.addAll(addressConfigBean.getIpList());
            addressConfigBean.setValue(values);
            addressConfigBean.setDescription(site.getDescription());
            addressConfigBean.setSpeedPath(mHttpAddressBean.getSpeedUrl());

            room.getServerList().add(addressConfigBean);
        }
    }

    /**
     * <p>
     * 更新socket替换的服务器地址
     * </p>
     *
     * @param site
     * @param newSocketList
     */
    private void replaceSocketAddress(GenericSiteBean.DynamicSite site,
            ArrayList<AddressConfigBean> newSocketList) {
        // Only the first site naming a given configured socket server is applied, because later
        // ones find its name already in newSocketList. The configured bean itself is edited in
        // place and then queued, so replaceSite swaps it back into the list.
        AddressConfigBean src = ConfigManager.getInstance().getSrcSocketAddressConfigBean(site.getServerName());
        if (src != null) {
            boolean ishas = false;
            for (AddressConfigBean socket : newSocketList) {
                if (socket.getName().equals(src.getName())) {
                    ishas = true;
                    break;
                }
            }
            if (!ishas) {
                // As in the HTTP case, the domain, IP and description values are overwritten only
                // when non-empty. The value list is rebuilt as domains then IPs, and kept as
                // before when that gives nothing.
                if (!TextUtils.isEmpty(site.getServerDomain())) {
                    src.setDomainList(FormatUtil.getAddressList(site.getServerDomain()));
                }
                if (!TextUtils.isEmpty(site.getServerIp())) {
                    src.setIpList(FormatUtil.getAddressList(site.getServerIp()));
                }
                ArrayList<String> values = new ArrayList<>();
                if (src.getDomainList() != null) {
                    values.addAll(src.getDomainList());
                }
                if (src.getIpList() != null) {
                    values.addAll(src.getIpList());
                }
                if (values.size() > 0) {
                    src.setValue(values);
                }
                if (!TextUtils.isEmpty(site.getDescription())) {
                    src.setDescription(site.getDescription());
                }
                // 设置测速url为原进行测速的url
                if (!TextUtils.isEmpty(mSocketAddressBean.getSpeedUrl())) {
                    src.setSpeedPath(mSocketAddressBean.getSpeedUrl());
                }
                setPrioritySite(src);
                newSocketList.add(src);
            }
        } else {
            // A socket server that is not configured becomes a new bean from the site data. It
            // gets a random priority value only when it has addresses.
            AddressConfigBean addressConfigBean = new AddressConfigBean();
            addressConfigBean.setName(site.getServerName());
            addressConfigBean.setDomainList(FormatUtil.getAddressList(site.getServerDomain()));
            addressConfigBean.setIpList(FormatUtil.getAddressList(site.getServerIp()));
            ArrayList<String> values = new ArrayList<>();
            values.addAll(addressConfigBean.getDomainList());
            values.addAll(addressConfigBean.getIpList());
            addressConfigBean.setValue(values);
            addressConfigBean.setDescription(site.getDescription());
            addressConfigBean.setSpeedPath(mSocketAddressBean.getSpeedUrl());
            if (values.size() > 0) {
                setPrioritySite(addressConfigBean);
            }
            newSocketList.add(addressConfigBean);
        }
    }

    /**
     * <p>
     * 创建当前内存中优先机房的数据，不走测速接口，从机房的列表中随机选取一个
     * </p>
     */
    private void buildPriorityRoom() {
        // Picks the priority room at random rather than by speed test, choosing among the new and
        // configured rooms set by replaceSite. An empty list stores a null priority room, and a
        // null list leaves the current one unchanged.
        ArrayList<HttpAddressBean.Room> rooms = mHttpAddressBean.getRoomList();
        if (rooms == null) return;
        HttpAddressBean.Room priorityRoom = null;
        if (rooms.size() > 0) {
            priorityRoom = rooms.get(RandomUtil.getRandom(rooms.size()));
        }
        mHttpAddressBean.setPriorityRoom(priorityRoom);
    }

    private void setPrioritySite(AddressConfigBean bean) {
        // Picks one address from the value list, using RandomUtil.getRandom with the list size as
        // the bound, and stores it as the priority value.
        int random = RandomUtil.getRandom(bean.getValue().size());
        bean.setPriorityValue(bean.getValue().get(random));
    }

    private RequestBean getUpdateRequestBeanByConfig() {
        String updateUrl = mHttpAddressBean.getUpdateUrl();
        if (TextUtils.isEmpty(updateUrl)) {
            Log.w("没有配置动态站点地址！！！");
            return null;
        }
        // Default parameters. Pairs from the URL's query string are added after these, so a query
        // key with the same name overrides them.
        HashMap<String, String> param = new HashMap<>();
        param.put("funcNo", "1108007");
        param.put("channel", "1");
        param.put("soft_no", mContext.getPackageName());
        // When the URL carries its own soft_no, the package-name default is dropped and "&" is
        // appended to the URL. That leaves an empty last segment, which the loop below skips.
        if (updateUrl.contains("soft_no=")) {
            param.remove("soft_no");
            updateUrl += "&";
        }
        // 添加自带的参数
        int index = updateUrl.indexOf('?');
        String tempUrl = updateUrl.substring(index + 1);
        String[] paramArray = tempUrl.split("&");
        for (String p : paramArray) {
            if (TextUtils.isEmpty(p) || !p.contains("=")) {
                continue;
            }
            String[] temp = p.split("=");
            if (temp.length == 2) {
                param.put(temp[0], temp[1]);
            }
        }

        RequestBean requestBean;
        // Plain http or https URLs become GET requests to the full URL, query included, with no
        // retries.
        if (updateUrl.startsWith(UPDATE_URL_PRE_HTTP)
                || updateUrl.startsWith(UPDATE_URL_PRE_HTTPS)) {
            requestBean = new HttpRequestBean();
            ((HttpRequestBean) requestBean).setRequestMethod(RequestMethod.GET);
            ((HttpRequestBean) requestBean).setProtocolType(ProtocolType.HTTP);
            ((HttpRequestBean) requestBean).setUrlAddress(updateUrl);
            ((HttpRequestBean) requestBean).setReTryCount(0);
        } else if (updateUrl.startsWith(UPDATE_URL_PRE_SOCKET)) {
            String url;
            if (updateUrl.contains("?")) {
                url = updateUrl.substring(9, updateUrl.indexOf('?'));
            } else {
                url = updateUrl.substring(9);
            }
            requestBean = new SocketRequestBean();
            ((SocketRequestBean) requestBean).setProtocolType(ProtocolType.SOCKET);
            HashMap<String, String> header = new HashMap<>();
            header.put("companyId", mHttpAddressBean.getUpdateCompanyId());
            header.put("systemId", mHttpAddressBean.getUpdateSystemId());
            ((SocketRequestBean) requestBean).setHeader(header);
            ((SocketRequestBean) requestBean).setUrlName(url);
            ((SocketRequestBean) requestBean).setSocketType(SocketType.TK_SOCKET);
        } else if (updateUrl.startsWith(UPDATE_URL_PRE_SEVER)) {
            String url;
            if (updateUrl.contains("?")) {
                url = updateUrl.substring(9, updateUrl.indexOf('?'));
            } else {
                url = updateUrl.substring(9);
            }
            requestBean = new HttpRequestBean();
            ((HttpRequestBean) requestBean).setRequestMethod(RequestMethod.GET);
            ((HttpRequestBean) requestBean).setProtocolType(ProtocolType.HTTP);
            ((HttpRequestBean) requestBean).setUrlName(url);
            ((HttpRequestBean) requestBean).setReTryCount(0);
        } else {
            Log.e("http地址配置文件中，rooms标签的updateUrl属性配置错误！");
            return null;
        }
        // The same parameter map is attached whatever the request type is.
        requestBean.setParam(param);
        return requestBean;
    }

    /**
     * <p>
     * 下载Socket服务器支持列表文件
     * </p>
     *
     * @param url
     */
    private void downLoadServerSiteZip(String url) {
        // The file is saved under the app's private files directory, in a "download" subfolder.
        String filePath = JalvirexInitializer.getInstance().getContext().getFilesDir().getPath() +
                File.separator + "download";
        // SSL is ignored only when the system config value is exactly "true"; the default is
        // "false".
        String ignore = ConfigManager.getInstance().getSystemConfigValue("isDownLoadSerSiteIgnoreSsl", "false");
        DownloadManager downloadManager = new DownloadManager(null);
        downloadManager.setIgnoreSsl("true".equals(ignore));
        // Each callback only logs its event name; nothing in this class reads the downloaded file.
        downloadManager.startDownloadTask(url, filePath,
                new DownloadListener() {
                    @Override
                    public void onDownloadStarted(DownloadItemBean downloadItem) {
                        Log.e("onDownloadStarted");
                    }

                    @Override
                    public void onProgressUpdate(DownloadItemBean downloadItem) {
                        Log.e("onProgressUpdate");
                    }

                    @Override
                    public void onDownloadFailed(DownloadItemBean downloadItem, String errorMsg) {
                        Log.e("onDownloadFailed");
                    }

                    @Override
                    public void onDownloadPaused(DownloadItemBean downloadItem) {
                        Log.e("onDownloadPaused");
                    }

                    @Override
                    public void onDownloadResumed(DownloadItemBean downloadItem) {
                        Log.e("onDownloadResumed");
                    }

                    @Override
                    public void onDownloadCanceled(DownloadItemBean downloadItem) {
                        Log.e("onDownloadCanceled");
                    }

                    @Override
                    public void onDownLoadFinished(DownloadItemBean downloadItem) {
                        Log.e("onDownLoadFinished");
                    }
                });
    }

}

/*
 * Process-wide entry point to RTK positioning. init stores the context, starts the file logger,
 * prepares settings and an HTTP client, and binds RtkService. start then fetches two files from
 * the configured server: a navigation file by GET and an options file by POST. Each download sets
 * its own ready flag. The one that finishes second fires the shared callback, which sends a START
 * intent to the service unless a start is already pending. Download failures go to every
 * registered listener through updateStartResult, and stop, setLogSwitch and unInit control the
 * service, logging and binding.
 */
package com.baidu.location.rtk.bdrtk;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.IBinder;

import com.baidu.location.rtk.bdrtk.settings.RtkSettings;
import com.baidu.location.rtk.rtklib.RtkControlResult;
import com.baidu.location.rtk.rtklib.RtkServerStreamStatus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * RTK服务接口
 *
 */
public class RTKClient {
    /**
     * Chunk size used when copying a download response body into its file.
     */
    public static final int BUFFER_SIZE = 2048;
    private Context context;
    private RtkService rtkService;
    private OkHttpClient httpClient;
    /**
     * Set by the connection callbacks and cleared by unInit; init skips bindService while it is
     * true.
     */
    private boolean serviceBound = false;

    /**
     * Written only by loadLastKnownLocation; stays 0 when no last fix is found.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Set by startService and cleared by stop, so after a stop a later completed download pair can
     * send START again.
     */
    private boolean startRequested = false;

    /**
     * Created in init; receives text from notifyRtkData and is started or closed as the log switch
     * changes.
     */
    private RtkFileLogger rtkHandler;

    // rtk日志开关
    private boolean logEnabled = true;

    // rtk导航文件是否可用
    public int navStatus= 0;

    private String userId = null;

    /**
     * Set when the navigation download begins and cleared when it ends or a download fails; start
     * does nothing while it is true.
     */
    private boolean downloading = false;

    /**
     * Holds the package data directory read in init; empty before init succeeds.
     */
    private String applicationDirectory = "";

    // 导航服务连接
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // The binder is cast to RtkService.LocalBinder, so this works only for the in-process
        // RtkService; afterwards getRtkService and isServiceStart see the instance.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // cast the IBinder and get the RtkService instance
            RtkService.LocalBinder binder = (RtkService.LocalBinder) service;

            rtkService = binder.getService();
            serviceBound = true;

        }

        // Cleared on a lost connection, so later calls see no service and a new init binds again.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            rtkService = null;
        }
    };

    //导航配置文件下载是否成功
    private boolean navReady = false;

    //rtk配置文件下载是否成功
    private boolean cfgReady = false;

    /**
     * Runs when both files are ready; it skips startService if a START has already been sent since
     * the last stop.
     */
    private ReadyCallback cfgCallback = new ReadyCallback() {
        @Override
        public void onReady() {
            if (!startRequested) {
                startService();
            }
        }
    };

    private ReadyCallback navCallback = new ReadyCallback() {
        @Override
        public void onReady() {
            if (!startRequested) {
                startService();
            }
        }
    };

    /**
     * Copy-on-write, so updateStartResult can iterate on download threads while listeners are
     * added or removed elsewhere.
     */
    private List<RTKListener> rtkListeners = new CopyOnWriteArrayList<>();

    /**
     * Tries the GPS last fix first and falls back to the network provider only when GPS is enabled
     * but has no fix; with GPS disabled nothing is read.
     */
    @SuppressLint("MissingPermission")
    private void loadLastKnownLocation() {
        if (Util.hasGnssAndLogPermissions(context)) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location == null) return;
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }
        }
    }

    /**
     * POSTs a form with field qt and streams the body into filepath/filename, after deleting any
     * old copy. A non-empty file sets cfgReady and fires the callback only if navReady is already
     * true. HTTP errors, empty bodies and exceptions report RTK_OPTION_CFG_DWONLOAD_ERR.
     */
    private void postDownloadFile(final ReadyCallback callback, String gurl, final String filepath, final String filename) {

        FormBody formBody = new FormBody.Builder().add("qt", "dbd").build();
        final Request request = new Request.Builder()
                .post(formBody)
                .url(gurl)
                .build();

        final Call call = httpClient.newCall(request);

        File df = new File(filepath, filename);
        if (df.exists()) {
            df.delete();
        }

        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                downloading = false;
                updateStartResult(InitResult.RTK_OPTION_CFG_DWONLOAD_ERR);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A response with an error HTTP status still reaches this method, and it is
                    // reported as a failure instead of being written out as the file.
                    if (response != null && !response.isSuccessful()) {
                        updateStartResult(InitResult.RTK_OPTION_CFG_DWONLOAD_ERR);
                        return;
                    }
                    if (response != null) {
                        InputStream ins = response.body().byteStream();
                        final File file = new File(filepath, filename);
                        FileOutputStream fos = new FileOutputStream(file);
                        byte[] buf = new byte[BUFFER_SIZE];// 缓冲区
                        int len = 0;
                        while (-1 != (len = ins.read(buf))) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        fos.close();
                        ins.close();
                        // An empty body counts as failure; any non-zero length is accepted.
                        if (file.length() > 0) {
                            cfgReady = true;
                            // If the navigation file is not ready yet, its own completion fires
                            // the callback instead.
                            if (navReady && callback != null) {
                                callback.onReady();
                            }
                        } else {
                            updateStartResult(InitResult.RTK_OPTION_CFG_DWONLOAD_ERR);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    updateStartResult(InitResult.RTK_OPTION_CFG_DWONLOAD_ERR);
                }
            }
        });
    }

    /*
     * 备份导航配置文件
     */
    private void backupNavFile(String sourcefile) {
        try {
            // The timestamp keeps backups apart; two copies made within the same second replace
            // each other.
            SimpleDateFormat sdf = new SimpleDateFormat("yyy_MM_dd_HH_mm_ss");
            Date curDate = new Date(System.currentTimeMillis());

            File backupRoot = null;
            try {
                // Backups go into rtklog under the app's external Movies directory.
                String rp = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath();
                backupRoot = new File(rp, "rtklog");
                backupRoot.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }

            File sf = new File(sourcefile);
            // A missing source file is not an error; nothing is copied.
            if (!sf.exists()) return;

            FileInputStream fis = new FileInputStream(sf);
            String cpf = backupRoot.getAbsolutePath() + File.separator
                    + "nav_" + sdf.format(curDate);
            File bfp = new File(cpf);
            if (bfp.exists()) {
                bfp.delete();
            }

            OutputStream out = new BufferedOutputStream(new FileOutputStream(cpf));
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            out.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the START action through startService rather than the bound connection, so it does not
     * depend on binding having completed.
     */
    private void startService() {
        Intent intent = new Intent("RtkNaviService.START");
        intent.setClass(context, RtkService.class);
        context.startService(intent);
        startRequested = true;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialization runs once, so every caller gets the same object.
     */
    private static class InstanceHolder {
        private static RTKClient instance = new RTKClient();
    }

    /**
     * Private so getInstance is the only source; the object needs init before most calls work.
     */
    private RTKClient() {
    }

    /**
     * 获取RTK服务唯一实例
     *
     * @return RTK服务实例
     */
    static public RTKClient getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 获取监听器
     *
     * @return
     */
    List<RTKListener> getListeners() {
        // Returns the live list rather than a copy, so callers see later registrations.
        return rtkListeners;
    }

    /***
     * 下载导航配置文件
     */
    void downloadNavFile(final ReadyCallback callback, String gurl, final String filepath, final String filename) {

        // Set before the request so start ignores repeat calls until onFailure or the finally
        // block clears it.
        downloading = true;

        final Request request = new Request.Builder()
                .get()
                .url(gurl)
                .build();

        final Call call = httpClient.newCall(request);

        File nf = new File(filepath, filename);
        if (nf.exists()) {
            // An existing file is renamed to back_nav_file rather than deleted, so the previous
            // copy stays on disk; a failed rename is ignored.
            nf.renameTo(new File(filepath, "back_nav_file"));
        }

        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                downloading = false;
                Util.log("download nav 02" + e.getMessage());
                updateStartResult(InitResult.RTK_NAVI_CFG_DOWNLOAD_ERR);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response != null && !response.isSuccessful()) {
                        updateStartResult(InitResult.RTK_NAVI_CFG_DOWNLOAD_ERR);
                        return;
                    }
                    if (response != null) {
                        InputStream ins = response.body().byteStream();
                        final File file = new File(filepath, filename);
                        FileOutputStream fos = new FileOutputStream(file);
                        byte[] buf = new byte[BUFFER_SIZE];// 缓冲区
                        int len = 0;
                        while (-1 != (len = ins.read(buf))) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        fos.close();
                        ins.close();

                        file.getName();

                        // Bodies under 1000 bytes are deleted and reported as
                        // RTK_NAVI_CFG_DOWNLOAD_ERR; for example, a 500-byte body fails, while one
                        // of exactly 1000 bytes passes.
                        if (file.length() < 1000) {
                            Util.log("download nav 01");
                            file.delete();
                            updateStartResult(InitResult.RTK_NAVI_CFG_DOWNLOAD_ERR);
                            return;
                        }

                        Util.log("download nav 00");

                        // navStatus 1 marks a usable navigation file; navReady pairs with cfgReady
                        // so whichever download finishes second fires the callback.
                        navStatus = 1;
                        navReady = true;
                        if (cfgReady && callback != null) {
                            callback.onReady();
                        }
                    }
                } catch (Exception e) {
                    Util.log("download nav 03 " + e.getMessage());
                    updateStartResult(InitResult.RTK_NAVI_CFG_DOWNLOAD_ERR);
                    e.printStackTrace();
                } finally {
                    // Runs on success, early return and exception alike, so start is unblocked
                    // once this response is handled.
                    downloading = false;
                }
            }
        });
    }

    /**
     * Forwards RTK text to the file logger; the text is dropped before init creates the logger.
     */
    void notifyRtkData(String rtkdata) {
        if (rtkHandler != null) {
            rtkHandler.log(rtkdata);
        }
    }

    /*
     * 下载导航配置文件
     */
    public void downloadCfgFile() {
        // Stores the navigation file as latest_nav_file in the application directory, using the
        // callback that starts the service once the options file is also ready.
        downloadNavFile(cfgCallback,
                server() + "/locnd",
                Util.getApplicationDirectory(),
                "latest_nav_file");
    }

    // The config server; the "rtk_server" setting (ShareUtil) points it at another one.
    private String server() {
        // Looked up on every call, with the built-in address as the default when no value is
        // stored.
        return ShareUtil.readString(context, "rtk_server", "https://ofloc.map.baidu.com");
    }

    /**
     * 获取应用非共享子目录
     *
     * @return
     */
    public String getApplicationDirectory() {

        // Empty until init reads the data directory.
        return applicationDirectory;
    }

    /***
     * SDK编译时间
     *
     * @return SDK编译时间
     */
    public String getBuildTime() {

        return "2021-04-13 13:29:01";
    }

    /**
     * 获取运行上下文
     *
     * @return
     */
    public Context getContext() {
        return context;
    }

    /**
     * 获取rtk日志开关
     *
     * @return true表示开关已开启
     */
    public boolean getLogSwitch() {
        return logEnabled;
    }

    public RtkService getRtkService() {
        // Null until the binding connects, and null again after a disconnect or unInit.
        return rtkService;
    }

    /**
     * 获取用户自定义id
     *
     * @return 用户自定义id
     */
    public String getUserID() {
        return userId;
    }

    /**
     * 是否具备rtk相关权限
     *
     * @return true表示权限检查通过
     */
    public boolean hasGnssAndLogPermissions() {
        return Util.hasGnssAndLogPermissions(context);
    }

    /**
     * Must run before start, stop or downloads, since they use context and httpClient. A null
     * context throws, and any setup failure is rethrown as a plain Exception carrying the cause's
     * message. Calling init again replaces the logger and HTTP client but skips binding while
     * already bound.
     */
    public void init(Context c) throws Exception {
        if (c == null) throw new Exception("context is null");
        try {
            this.context = c;
            rtkHandler = new RtkFileLogger(c);

            if (rtkHandler != null) {
                if (logEnabled) {
                    rtkHandler.start();
                }
            }

            CrashHandler2.getInstance().setContext(context.getApplicationContext());

            applicationDirectory = c.getPackageManager().getPackageInfo(c.getPackageName(), 0)
                    .applicationInfo.dataDir;

            Util.copyAssetsToApplicationDirectory(context);

            RtkSettings.init(context, false);

            // The 5-second connect and read timeouts make an unreachable server show up quickly as
            // a download error for listeners.
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(5L, TimeUnit.SECONDS)
                    .readTimeout(5L, TimeUnit.SECONDS)
                    .build();
            // BIND_AUTO_CREATE creates the service if needed; the instance arrives later through
            // serviceConnection, so getRtkService can still be null right after init.
            if (!serviceBound) {
                c.bindService(new Intent(c, RtkService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("init error: " + e.getMessage());
        }
    }


    /**
     * 校验RTK服务是否启动
     *
     * @return true表示服务已启动，false表示服务尚未启动
     */
    public boolean isServiceStart() {
        // Needs both a live binding and the service's own started flag, so a bound but idle
        // service gives false.
        if (rtkService == null) return false;
        return serviceBound && rtkService.isServiceStarted();
    }

    /**
     * 注册RTK服务侦听器
     *
     * @param listener 指定侦听器
     */
    public void registerRTKListener(RTKListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified once per event.
        if (listener != null) {
            if (!rtkListeners.contains(listener)) {
                rtkListeners.add(listener);
            }
        }
    }

    /**
     * 开关rtk日志记录，默认开启
     *
     * @param on true表示开启
     */
    public void setLogSwitch(boolean on) {
        // Returns early when the state is unchanged, so this method never restarts or re-closes
        // the logger.
        if (this.logEnabled == on) return;

        Util.setIsLogEnable(on);

        this.logEnabled = on;

        // Turning off flushes and closes the file logger and stops service logging, and turning on
        // restarts both; the service step is skipped while it is unbound.
        if (!this.logEnabled) {
            if (rtkHandler != null) {
                rtkHandler.flushAndClose();
            }

            if (rtkService != null) {
                rtkService.stopLog();
            }
        } else {
            if (rtkHandler != null) {
                rtkHandler.start();
            }
            if (rtkService != null) {
                rtkService.startLog();
            }
        }
    }

    /**
     * 设置自定义用户id
     *
     * @param uid 自定义用户id
     */
    public void setUserID(String uid) {
        userId = uid;
    }

    /**
     * 启动RTK服务
     */
    public void start() {

        // Ignored while the navigation download is in flight, so repeated calls do not start
        // parallel downloads.
        if (downloading) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both flags are reset so the service starts only after this round's two
                    // downloads succeed; OkHttp runs both requests asynchronously, so they may
                    // complete in either order.
                    navReady = false;
                    cfgReady = false;

                    downloadCfgFile();
                    postDownloadFile(cfgCallback,
                            server() + "/loccf",
                            Util.getApplicationDirectory(),
                            "rtk_options.conf");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 停止RTK服务
     */
    public void stop() {
        // Sends STOP to the same service and clears startRequested, so the next completed download
        // pair can send START again.
        Intent intent = new Intent("RtkNaviService.STOP");
        intent.setClass(context, RtkService.class);
        context.startService(intent);
        startRequested = false;
    }

    /**
     * 释放相关模块
     */
    public void unInit() {
        // Unbinding only while bound avoids the IllegalArgumentException Android throws for a
        // connection that is not registered.
        if (serviceBound) {
            context.unbindService(serviceConnection);
            serviceBound = false;
            rtkService = null;
        }

        if (rtkHandler != null) {
            rtkHandler.requestClose();
        }

        // Once the list is cleared, download results still arriving reach no listener until new
        // ones register.
        rtkListeners.clear();
    }

    /**
     * 解除RTK服务侦听
     *
     * @param listener 指定侦听器
     */
    public void unRegisterRTKListener(RTKListener listener) {
        if (listener != null) {
            if (rtkListeners.contains(listener)) {
                rtkListeners.remove(listener);
            }
        }
    }

    public void updateStartResult(InitResult result) {
        // Called from OkHttp callback threads, so listeners run there, not on the main thread;
        // each listener gets the same result in registration order.
        if (rtkListeners != null && rtkListeners.size() > 0) {
            for (RTKListener listener : rtkListeners) {
                listener.startCallback(result);
            }
        }
    }

    /**
     * 运行结果码
     */
    public enum InitResult {
        /**
         * 初始化成功
         */
        RTK_INIT_OK,
        /**
         * GGA文件下载失败
         */
        RTK_GGA_FILE_DOWN_LOAD_ERR,
        /**
         * GGA文件不支持该地区
         */
        RTK_GGA_UNSUPPORT_EREA_ERR,
        /**
         * 导航配置文件下载失败
         */
        RTK_NAVI_CFG_DOWNLOAD_ERR,
        /**
         * RTK配置文件下载失败
         */
        RTK_OPTION_CFG_DWONLOAD_ERR,
        /**
         * Rtk服务启动异常
         */
        RTK_SERVICE_START_ERR
    }

    /**
     * RTK服务侦听器
     */
    public interface RTKListener {
        /**
         * 获取定位结果回调
         *
         * @param location 定位结果
         */
        void getLocation(RTKLocation location);

        /**
         * 获取rtk服务运行状态回调
         *
         * @param status       流状态
         * @param rtkStatus 控制解状态
         */
        void getStatus(RtkServerStreamStatus status, RtkControlResult rtkStatus);

        /**
         * RTK服务初始化回调
         *
         * @param result 结果码
         */
        void startCallback(RTKClient.InitResult result);
    }

    /**
     * Fired by whichever of the two downloads completes second.
     */
    private interface ReadyCallback {
        void onReady();
    }

    static {
        // Loads the native bdrtk library when the class initializes; a load failure is only
        // printed, so class loading itself does not fail.
        try {
            System.loadLibrary("bdrtk");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}

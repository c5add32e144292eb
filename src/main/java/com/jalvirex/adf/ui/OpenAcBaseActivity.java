/*
 * A base activity that registers itself with the application and copies WebView cookies for a
 * subclass-supplied URL into the network service on every start. It also watches measured
 * connection quality and warns the user when it turns poor. onCreate fetches the shared
 * connection-class manager and bandwidth sampler and builds the listener. onResume registers that
 * listener and onPause removes it, so quality changes only reach the screen while the activity is
 * in the foreground. startMeasure runs a download whose sampling feeds the manager, retrying while
 * quality stays unknown, and view events are routed through the application's task scheduler.
 */
package com.jalvirex.adf.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.TKActivity;
import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.util.ResourceUtil;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.jalvirex.adf.core.CoreApplication;
import com.jalvirex.adf.event.BaseViewEvent;
import com.jalvirex.mobile.account.tools.AntiHijackingUtil;
import com.jalvirex.mobile.account.tools.NetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OpenAcBaseActivity extends TKActivity {
    private ConnectionClassListener mListener;

    private CookieSyncManager syncManager;



    /**
     * Returns null here, so syncMyCookies copies nothing unless a subclass overrides this with a
     * server URL.
     */
    protected String getCookieUrl() {

        return null;
    }


    @Override
    protected boolean enableStatusBarColor() {
        return false;
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CoreApplication) this.getApplication()).addActivity(this);

        // Both are obtained through getInstance, so their state is shared with other users of
        // these singletons; onDestroy resets the manager.
        mConnectionClassManager = ConnectionClassManager.getInstance();
        mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();
        mListener = new ConnectionClassListener();

    }


    @Override
    protected void onStart() {
        super.onStart();
        ((CoreApplication) getApplication()).setCurrentActivity(this);

        //同步cookie
        syncMyCookies();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mConnectionClassManager.register(mListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mConnectionClassManager.remove(mListener);
    }

    /**
     * 同步cookie
     */
    private void syncMyCookies() {
        // sync is requested before CookieManager is read, so the lookup below works on the cookie
        // store after the WebView's pending cookies are flushed.
        syncManager = CookieSyncManager.createInstance(this);
        syncManager.sync();
        CookieManager cookieManager = CookieManager.getInstance();
        String serverUrl = getCookieUrl();
        // A null or empty URL skips the copy, and an empty cookie leaves whatever the network
        // service already holds for that URL.
        if(!TextUtils.isEmpty(serverUrl)){
            String cookie = cookieManager.getCookie(serverUrl);
            Log.e("asos", "serverUrl == " + serverUrl);
            if (!TextUtils.isEmpty(cookie)) {
                NetWorkService.getInstance().setCookie(serverUrl, cookie);
            }
        }

    }

    private ConnectionClassManager mConnectionClassManager;

    private DeviceBandwidthSampler mDeviceBandwidthSampler;
    /**
     * Counts retries across all tasks started by this activity and is never reset, so at most ten
     * retries happen over the activity's life.
     */
    private int mTries = 0;
    /**
     * Starts as UNKNOWN; the listener writes it and onSpeedTestFinished reads it to decide whether
     * to retry.
     */
    private ConnectionQuality mConnectionClass = ConnectionQuality.UNKNOWN;

    private String mURL = "https://speedtest.example/channel/default/qrcode/QrCode.png";

    /*
     * Listener to update the UI upon connectionclass change.
     */
    private class ConnectionClassListener implements ConnectionClassManager.ConnectionClassStateChangeListener {
        @Override
        public void onBandwidthStateChange(final ConnectionQuality bandwidthState) {

            // Stored before the runnable is posted, so the runnable reads the latest value; two
            // quick changes can both show the later one.
            mConnectionClass = bandwidthState;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String s = OpenAcBaseActivity.this.mConnectionClass.toString();
                    // Only the POOR quality shows the toast, whose text is found by the resource
                    // name "poor_net".
                    if ("POOR".equals(s)) {
                        Toast.makeText(OpenAcBaseActivity.this, OpenAcBaseActivity.this.getResources().
                                getString(ResourceUtil.getResourceID(OpenAcBaseActivity.this, "string", "poor_net")), Toast.LENGTH_LONG).show();
                    }

                }
            });
        }
    }

    public void startMeasure() {
        String s = NetUtil.isWifiOrGprs(OpenAcBaseActivity.this);
        // On 2G or no connection the test is refused with a toast asking for WiFi or 4G.
        if (s == "2G" || s == "NONE") {
            Toast.makeText(OpenAcBaseActivity.this,
                    "您的网络不支持，请更换WiFi或4G网络！", Toast.LENGTH_LONG).show();
        } else {
            new BandwidthTestTask().execute(mURL);
        }
    }

    public class BandwidthTestTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... url) {

            // Always returns null; the result only signals that the download ended.
            return measureDownloadSpeed(url);
        }

        @Override
        protected void onPostExecute(Void v) {
            onSpeedTestFinished(v);
        }

        /**
         * Sampling starts on the UI thread before the background download, so the bytes read are
         * measured.
         */
        @Override
        protected void onPreExecute() {
            // Intiate the sampling
            mDeviceBandwidthSampler.startSampling();
        }

        protected Void measureDownloadSpeed(String... url) {
            String fileURL = url[0];

            try {
                URL u = new URL(fileURL);
                HttpURLConnection c = (HttpURLConnection) u.openConnection();
                c.setUseCaches(false);
                c.connect();
                InputStream is = c.getInputStream();
                try {
                    // The data is read in 1 KB chunks and discarded; only the traffic matters to
                    // the sampler.
                    byte[] buffer = new byte[1024];
                    while (is.read(buffer) != -1) ;
                } finally {
                    // Runs even if reading throws; an IOException is only printed, so the task
                    // still finishes and reaches the retry check.
                    is.close();
                    c.disconnect();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onSpeedTestFinished(Void v) {
            mDeviceBandwidthSampler.stopSampling();
            // Example: if quality is still UNKNOWN after the first download, mTries goes from 0 to
            // 1 and a new task starts; once mTries reaches 10, no further task is started.
            if (OpenAcBaseActivity.this.mConnectionClass == ConnectionQuality.UNKNOWN) {
                if (mTries < 10) {
                    mTries++;
                    new BandwidthTestTask().execute(mURL);
                }
            }
        }
    }

    /**
     * 获取任务调度器
     */
    protected CoreApplication.TaskScheduler getTaskScheduler() {
        // Assumes the application object is a CoreApplication, as onCreate also does.
        return ((CoreApplication) getApplication()).getScheduler();
    }

    /**
     * 启动事件
     */
    @Override
    public void startTask(CallBack.SchedulerCallBack schedulerCallBack) {
        getTaskScheduler().schedule(schedulerCallBack);
    }

    /**
     * 注册事件监听器
     *
     * @param viewId    视图id(根据id值是否相等，判断是否是同一视图元素)
     * @param view      源视图(通过事件分发机制，来确定面向用户的主体视图)
     * @param viewEvent 基础视图事件类
     */
    public void registerListener(int viewId, View view, BaseViewEvent viewEvent) {
        // The scheduler is set before register is called, so the event has a scheduler when the
        // view is registered.
        viewEvent.setTaskScheduler(getTaskScheduler());
        viewEvent.register(viewId, view);
        viewEvent.setContext(this);
    }

    @Override
    public void onStop() {

        super.onStop();
        // Warns that the app is running in the background when checkActivity returns false.
        if(!AntiHijackingUtil.checkActivity(this)){
            Toast.makeText(this, "示例网上销户已进入后台运行！",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared manager's measured quality when this activity is destroyed.
        mConnectionClassManager.reset();
    }


}

/*
 * Hosts a web page in a fragment, opened either straight from a "url" extra or from a deep link
 * whose encrypted "data" query parameter the server must decrypt first. onCreate and onNewIntent
 * route each intent the same way: with a data URI they call handleDeepLink, which shows a blocking
 * spinner and sends a Volley GET. Its success callback hands the decrypted payload to
 * startWithJsonParams, which sets the session cookie, stores the payload and calls
 * showWebFragment; without a data URI showWebFragment runs at once. The fields openUrl and toPage
 * are shared state that showWebFragment reads, so they must be set before it runs. Other lifecycle
 * callbacks request runtime permissions on start, forward back presses to the page as messages,
 * and report permission outcomes through the message manager.
 */
package com.jalvirex.account.v4.android.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.keyboard.KeyboardManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.android.thinkive.framework.util.ResourceUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.grand_cj.AppSettingsDialog;
import com.grand_cj.PermissionsManager;
import com.grand_cj.PermissionsResultAction;
import com.jalvirex.adf.handler.message.H5NotifyState;
import com.jalvirex.mobile.account.tools.AntiHijackingUtil;
import com.jalvirex.mobile.account.tools.FileUtil;
import com.jalvirex.mobile.account.tools.SharedPrefsUtil;
import com.jalvirex.mobile.account.tools.download.DownloadProgressListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ly.count.android.sdk.e;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenMainActivity extends FragmentActivity {

    /**
     * The page currently shown; it is replaced on every showWebFragment call and stays null until
     * the first one.
     */
    OpenWebFragment webFragment;
    ProgressDialog progressDialog;
    /**
     * Set only from the deep link's "toPage" query parameter; showWebFragment passes it on only
     * when non-empty, and startWithJsonParams finishes the activity when it is empty.
     */
    String toPage;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means no second
     * press is pending.
     */
    private long lastBackPressTime = 0;
    private String openUrl;
    RequestQueue requestQueue;
    /**
     * Records the finished dictionary download in shared preferences so that onCreate skips the
     * download on later starts; the size and failure callbacks do nothing, so a failed download is
     * tried again on the next creation.
     */
    DownloadProgressListener downloadListener = new DownloadProgressListener() {
        @Override
        public void onDownloadSize(Context context, int size) {

        }

        @Override
        public void onDownloadSuccess(Context context) {
            SharedPrefsUtil.putBoolean(context, "hasDic", true);
        }

        @Override
        public void onDownloadFailed(Context context) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Read before routing because showWebFragment passes this value to the page as "url".
        openUrl = intent.getStringExtra("url");

        setContentView(ResourceUtil.getResourceID(this, "layout", "activity_main"));

        //是否下载字典
        if (!SharedPrefsUtil.getBoolean(this, "hasDic", false)) {
            //下载字典
            FileUtil.downLoadDict(this, downloadListener);
        }

        //初始化网络请求队列
        requestQueue = Volley.newRequestQueue(this);

        e.b().a(false);
        e.b(this);
        List<Object> listModules = new ArrayList<Object>();

        listModules.add(e.a());

        // Keeps everything after "activity_id=" only when the url contains exactly one such
        // marker: "h?a=1&activity_id=42&b=2" gives "42&b=2", while no marker, two markers or a
        // marker at the very end (split drops the trailing empty part) leave it empty.
        String activityId = "";
        if (!TextUtils.isEmpty(openUrl)) {
            String[] temp = openUrl.split("activity_id=");
            if (temp != null && temp.length == 2) {
                activityId = temp[1];
            }

        }
        e.b().a(this, "Kaihu Android", activityId);

        // setWebContentsDebuggingEnabled exists only from KitKat (API 19), so older devices skip
        // the call; false keeps WebView contents closed to remote debugging.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            WebView.setWebContentsDebuggingEnabled(false);

        }

        // Registers this activity under its class name; onDestroy pops the same name.
        JalvirexInitializer.getInstance().pushActivity(this.getClass().getName(), this);

        //根据传递参数决定显示内容
        String dataString = getIntent().getDataString();
        // A data URI means a deep link, and its page can only be shown after the server replies,
        // so the fragment is created later inside the request callback.
        if (!TextUtils.isEmpty(dataString)) {
            handleDeepLink(getIntent().getData());
        } else {
            showWebFragment();
        }
    }

    /**
     * showWebFragment reads "open_plugin_option" through getIntent(), so setIntent must come
     * before routing or the old intent's option would be used; the one-time setup of onCreate is
     * not repeated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new start's url and options replace the shown page.
        setIntent(intent);
        openUrl = intent.getStringExtra("url");

        String dataString = intent.getDataString();
        if (!TextUtils.isEmpty(dataString)) {
            handleDeepLink(intent.getData());
        } else {
            showWebFragment();
        }
    }

    /**
     * Builds arguments from the shared fields and the current intent and replaces the container's
     * content with a new fragment, so each call discards the earlier page; "url" is always put,
     * even when null.
     */
    private void showWebFragment() {
        Bundle param = new Bundle();
        if (!TextUtils.isEmpty(this.toPage)) {
            param.putString("toPage", toPage);
        }

        param.putString("url", openUrl);
        param.putParcelable("open_plugin_option", getIntent().getParcelableExtra("open_plugin_option"));

        webFragment = new OpenWebFragment();
        webFragment.setArguments(param);


        // commit() applies the replacement asynchronously on the main thread, after this method
        // returns.
        getSupportFragmentManager()
                .beginTransaction().replace(
                ResourceUtil.getResourceID(this, "id", "fragment_container"),
                webFragment)
                .commit();
    }

    /**
     * Static, so it is shared by every instance; only the value 1 makes requestPermissions ask for
     * the four permissions and report the outcome, and each callback resets it to 0 after sending.
     */
    public static int permissionRequestFlag = 0;

    public void requestPermissions() {
        // With the flag at 0 the array stays empty and is still handed to the manager.
        String[] permissions = {};
        if (permissionRequestFlag == 1) {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
        }


        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permissions,
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        if (permissionRequestFlag == 1) {
                            JSONObject returnObj = new JSONObject();
                            try {
                                returnObj.put("error_no", 0);
                                // Reports success to the page side as message 60066 with error_no
                                // 0; the flag is reset only after the send succeeds, so an
                                // exception leaves it at 1 and the next onStart asks again.
                                AppMessage appMessage = new AppMessage("open", 60066, returnObj);
                                MessageManager.getInstance(OpenMainActivity.this).sendMessage(appMessage);
                                permissionRequestFlag = 0;
                            } catch (Exception e) {

                            }
                        }

                    }

                    @Override
                    public void onDenied(String permission) {
                        if (permissionRequestFlag == 1) {
                            JSONObject returnObj = new JSONObject();
                            try {
                                // Same report with error_no -1 for a denial.
                                returnObj.put("error_no", -1);
                                AppMessage appMessage = new AppMessage("open", 60066, returnObj);
                                MessageManager.getInstance(OpenMainActivity.this).sendMessage(appMessage);
                                permissionRequestFlag = 0;
                            } catch (Exception e) {

                            }
                        }
                        // Shown on any denial, whatever the flag's value; cancelling exits through
                        // the framework's exit() and clears the back-press timer.
                        new AppSettingsDialog.Builder(OpenMainActivity.this, "当前应用缺少必要权限。请点击\"设置\"->\"权限\"打开所需要的权限。")
                                .setTitle("请求权限")
                                .setPositiveButton("设置")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        JalvirexInitializer.getInstance().exit();
                                        lastBackPressTime = 0;
                                    }
                                })
                                .build()
                                .show();

                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("asos", "Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()");
        // Forwards every result to the permissions manager that holds the pending request;
        // requestCode is not checked.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Expects JSON object text with "url" and "jsessionId"; each empty value, and an empty toPage,
     * shows its own toast and calls finish.
     */
    private void startWithJsonParams(String data) {
        JSONObject dataJson = null;
        try {
            dataJson = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String serverUrl = dataJson.optString("url");
        String jsessionid = dataJson.optString("jsessionId");

        if (TextUtils.isEmpty(serverUrl)) {
            Toast.makeText(this, "url不能为空！", Toast.LENGTH_SHORT).show();
            this.finish();
        }

        if (TextUtils.isEmpty(jsessionid)) {
            Toast.makeText(this, "jsessionid不能为空！", Toast.LENGTH_SHORT).show();
            this.finish();
        }

        if (TextUtils.isEmpty(toPage)) {
            Toast.makeText(this, "toPage不能为空！", Toast.LENGTH_SHORT).show();
            this.finish();
        }

        // Stores the session as a cookie for the server url so the WebView sends it there, e.g.
        // jsessionId "abc" gives "JSESSIONID=abc".
        syncCookie(this, serverUrl, "JSESSIONID=" + jsessionid);

        //保存待传数据
        MemoryStorage storage = new MemoryStorage();
        // The raw JSON text is saved, not the parsed object.
        storage.saveData("wxOpenData", data);

        //显示客户端
        showWebFragment();
    }

    @Override
    public void onBackPressed() {
        // An open custom keyboard is closed first and consumes the press.
        if (KeyboardManager.getInstance() != null) {
            if (KeyboardManager.getInstance().isShowing()) {
                KeyboardManager.getInstance().dismiss();
                return;
            }
        }

        // notifyH5OnBack accepts webFragment without a cast, so OpenWebFragment is a
        // BaseWebFragment; this branch runs whenever a page has been shown, and the exit timer
        // only while webFragment is still null.
        if (webFragment instanceof BaseWebFragment) {
            //向h5发事件
            notifyH5OnBack(webFragment);
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            // A press more than 2000 ms after the last hint shows the hint again; e.g. hint at 10
            // 000 ms, a press at 11 500 ms exits and resets the timer to 0, while one at 12 500 ms
            // only repeats the hint.
            if (currentTimeMillis - this.lastBackPressTime > 2000) {
                Toast.makeText(this, "再按一次退出销户", Toast.LENGTH_SHORT).show();
                this.lastBackPressTime = currentTimeMillis;
            } else {
                JalvirexInitializer.getInstance().exit();
                this.lastBackPressTime = 0;
            }
        }
    }

    private void notifyH5OnBack(BaseWebFragment webFragment) {
        JSONObject jsonObject = new JSONObject();
        // Message 50107 carries an empty JSON object; the press is not otherwise handled here.
        webFragment.sendMessageToH5(new AppMessage(50107, jsonObject));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the check repeats on each return to the foreground.
        requestPermissions();

        e.b().a(this);


        // When the shared pending flag is 1, the page gets message 60065 with an empty body on
        // each start.
        if (H5NotifyState.pendingNotify == 1) {

            AppMessage msg = new AppMessage(60065, new JSONObject());
            webFragment.sendMessageToH5(msg);


        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        com.d.a.c.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.d.a.c.a(this);
    }

    @Override
    public void onStop() {
        // The toast appears when the check on this activity returns false; it runs before
        // super.onStop().
        if(!AntiHijackingUtil.checkActivity(this)){
            Toast.makeText(this, "示例网上销户已进入后台运行！",Toast.LENGTH_LONG).show();
        }

        e.b().g();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("asos", "openMainActivity onDestory()");
        JalvirexInitializer.getInstance().popActivity(this.getClass().getName());
    }

    private void syncCookie(Context context, String url, String cookie) {
        // CookieSyncManager must exist before getInstance() is used, and sync() pushes the new
        // cookie to storage on platforms before Lollipop.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookie);
        CookieSyncManager.getInstance().sync();
    }

    private void handleDeepLink(Uri appLinkData) {
        appLinkData.getQuery();
        // The spinner cannot be cancelled by the user, so the response, the error callback and the
        // catch block below each dismiss it.
        showLoadingDialog();
        try {

            String serverPath = appLinkData.getQueryParameter("serverPath");

            this.toPage = appLinkData.getQueryParameter("toPage");

            String data = appLinkData.getQueryParameter("data");

            final String FUNCTION_TOKEN = "1000001";

            String decryptUrl = serverPath + "?funcNo=%s&encryptData=%s";
            decryptUrl = String.format(Locale.getDefault(), decryptUrl, FUNCTION_TOKEN, data);

            Log.e("asos", "decryptUrl : " + decryptUrl + "decryptData : " + data + "toPage : " + this.toPage);

            // This two-argument constructor sends a GET; Volley delivers both callbacks on the
            // main thread.
            StringRequest request = new StringRequest(decryptUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("asos", "decrypt response received");
                    progressDialog.dismiss();
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        int errorNno = responseObj.optInt("error_no", -1);
                        // When error_info is missing the toast names the function number, e.g.
                        // "function1000001:服务器异常了！".
                        String errorInfo = responseObj.optString("error_info", "function" + FUNCTION_TOKEN + ":服务器异常了！");


                        // Only error_no 0 counts as success; a missing error_no defaults to -1 and
                        // takes the error branch.
                        if (errorNno == 0) {

                            // 解析result
                            JSONObject results = responseObj.getJSONArray("results").getJSONObject(0);

                            // Only the first result is used, and its value is wrapped in braces
                            // below, so the server returns the object's members without them, e.g.
                            // "url":"u","jsessionId":"j".
                            String encryptedData = results.optString("encryptData");
                            Log.e("asos", "encryptData received");


                            //根据encryptedData 做后续处理
                            startWithJsonParams("{" + encryptedData + "}");

                        } else {
                            Toast.makeText(OpenMainActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                            OpenMainActivity.this.finish();
                        }
                    } catch (Exception e) {
                        // Parse failures, such as a missing results array, are only logged; the
                        // spinner was already dismissed above.
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any network or HTTP failure dismisses the spinner, shows the toast and ends
                    // the activity.
                    Log.e("asos", error.getMessage(), error);
                    progressDialog.dismiss();
                    Toast.makeText(OpenMainActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    OpenMainActivity.this.finish();
                }
            });
            // The queue sends the request off the main thread, so handleDeepLink returns at once
            // with the spinner still showing.
            requestQueue.add(request);

        } catch (Exception e) {
            // Catches failures while building or queueing the request, such as a malformed URI,
            // and ends the activity the same way as a network error.
            e.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
            this.finish();
        }


    }

    private void showLoadingDialog() {
        progressDialog = new ProgressDialog(OpenMainActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // 设置进度条风格，风格为圆形，旋转的
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置ProgressDialog 标题
        progressDialog.setTitle("请稍候...");
        // 设置ProgressDialog 提示信息
        progressDialog.setMessage("数据加载中~.~");
        // Together with the next line this blocks closing by touch or back press, so only code
        // dismisses the dialog.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // 显示
        progressDialog.show();
    }

}

package com.jalvirex.fxc.open.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.AppCompatTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKOpenPluginConfig;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.okhttp.callback.StringCallback;
import com.jalvirex.fxc.open.base.tools.ActivityHelper;
import com.jalvirex.fxc.open.base.tools.ActivityProxy;
import com.jalvirex.fxc.open.base.tools.FileUploadHelper;
import com.jalvirex.fxc.open.base.tools.PermissionDescription;
import com.jalvirex.fxc.open.base.tools.PermissionDialog;
import com.jalvirex.fxc.skin.SkinCompatActivity;
import com.jalvirex.fxc.skin.SkinCompatResources;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class OpenBaseJobsTest {

    private HttpServer server;
    private String base;
    private final BlockingQueue<String> received = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", ex -> {
            received.add(new String(readAll(ex.getRequestBody()), "UTF-8"));
            byte[] body = "{\"error_no\":\"0\",\"results\":[]}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/fail", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void resultOfAScreenStartedFromTheApplicationComesBackThroughTheProxy() {
        Application app = RuntimeEnvironment.getApplication();
        final int[] got = new int[2];
        final Intent[] data = new Intent[1];
        Intent target = new Intent(app, Activity.class);
        ActivityHelper.startActivityForResult(app, target, 666, new ActivityHelper.ActivityCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                got[0] = requestCode;
                got[1] = resultCode;
                data[0] = intent;
            }
        });
        Intent proxyIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityProxy.class.getName(), proxyIntent.getComponent().getClassName());

        ActivityProxy proxy = Robolectric.buildActivity(ActivityProxy.class, proxyIntent).setup().get();
        Intent started = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        shadowOf(proxy).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("base64", "abc"));

        assertEquals(666, got[0]);
        assertEquals(Activity.RESULT_OK, got[1]);
        assertEquals("abc", data[0].getStringExtra("base64"));
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void statisticEventIsPostedToTheEventServer() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("eventUrl", base + "/ok");
        params.put("errorNo", "0");
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.TK_SMART_ONE_WAY_VIDEO_RESULT, params);
        String body = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("the event reached the server", body);
        assertTrue(body, body.contains("06109"));
    }

    @Test
    public void fileUploadReturnsTheServersAnswerOrItsError() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "id.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        final String[] answer = new String[2];
        for (final String path : new String[]{"/ok", "/fail"}) {
            Map<String, String> params = new HashMap<>();
            params.put(FileUploadHelper.FILE_UPLOAD_KEY, "file");
            params.put(FileUploadHelper.FILE_NAME, "id.jpg");
            params.put(FileUploadHelper.FILE_PATH, file.getPath());
            params.put(FileUploadHelper.FILE_UPLOAD_URL, base + path);
            params.put("image_type", "idfrontimg");
            FileUploadHelper.getInstance(RuntimeEnvironment.getApplication()).doFileUploadWithOkHttp(params, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    answer[1] = e.getMessage();
                }

                @Override
                public void onResponse(String response, int id) {
                    answer[0] = response;
                }
            });
            idleUntil(() -> answer["/ok".equals(path) ? 0 : 1] != null);
        }
        assertTrue(answer[0], answer[0].contains("error_no"));
        String upload = received.poll(1, TimeUnit.SECONDS);
        assertTrue(upload.contains("idfrontimg") && upload.contains("filename=\"id.jpg\""));
        assertTrue(answer[1], answer[1].contains("500"));
    }

    /** A skin screen as the project's skin screens are. */
    public static class SkinnedActivity extends SkinCompatActivity {
        TextView text;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            text = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, root, false);
            text.setBackground(SkinCompatResources.getDrawableWithMainColor(this,
                    R.drawable.skin_dialog_confirmbtn_normal_bg, "#FF0000"));
            setContentView(text);
        }
    }

    @Test
    public void skinnedScreenInflatesThroughTheSkinDelegateInItsMainColour() {
        TKOpenPluginConfig.setSkin("night");
        try {
            SkinnedActivity activity = Robolectric.buildActivity(SkinnedActivity.class).setup().get();
            assertTrue("inflated by the delegate", activity.text instanceof AppCompatTextView);
            assertNotNull(activity.text.getBackground().getColorFilter());
            assertEquals(0xFFFF0000, SkinCompatResources.getColorWithMainColor(activity, R.color.fxc_kh_main_color, "#FF0000"));
        } finally {
            TKOpenPluginConfig.setSkin("");
        }
    }

    @Test
    public void deniedPermissionIsDescribedAndConfirmOpensTheSettingsPage() {
        android.support.v4.app.FragmentActivity activity = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        final java.util.List<String> denied = new java.util.ArrayList<>();
        new PermissionDescription.Build(activity)
                .addPermissionItem(new PermissionDialog.PermissionItem(android.Manifest.permission.CAMERA, "相机权限使用说明", "用于拍摄身份证"))
                .setPermissionCallback(new com.jalvirex.framework.support.grand.IPermissionCallback() {
                    public void onGrant() {
                    }

                    public void onDenied(java.util.List<String> permissions) {
                        denied.addAll(permissions);
                    }

                    public void needShowRationale(java.util.List<String> permissions) {
                    }
                })
                .show();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.WindowManager windows = (android.view.WindowManager) activity.getSystemService(android.content.Context.WINDOW_SERVICE);
        TextView title = null;
        for (android.view.View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews()) {
            if (view.findViewById(R.id.item_title) != null) {
                title = (TextView) view.findViewById(R.id.item_title);
            }
        }
        assertEquals("相机权限使用说明", title.getText().toString());

        Intent ask = shadowOf(activity).getNextStartedActivity();
        String[] camera = {android.Manifest.permission.CAMERA};
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, camera)
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED}));
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }
}

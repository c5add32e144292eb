package com.jalvirex.framework.support.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.thinkive.framework.config.TestConfig;
import com.jalvirex.account.v4.android.tools.pdf.DocumentViewersTest;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewUpgradeManagerTest {

    private HttpServer server;
    private volatile String versionReply;
    private final List<String> events = new ArrayList<>();

    /** Records what the dialogs are told; starts the download of a newer version. */
    private final OnUserDefineDialog dialog = new OnUserDefineDialog() {
        @Override
        public boolean onShowInfoDialog(VersionBaseInfo info, UpgradeMode mode, UpgradeType type, UpgradeAction action) {
            events.add("info:" + (info == null ? "none" : info.getVersion_name() + ":" + mode + ":" + type));
            if (info != null) action.startDownload();
            return info == null;
        }

        @Override
        public boolean onDownloadDialog(ProgressInfo p, DownLoadState state, UpgradeMode mode, UpgradeType type, UpgradeAction action) {
            String e = state == DownLoadState.FAILED ? state + ":" + p.failedErrorInfo : state.toString();
            if (!events.get(events.size() - 1).equals(e)) events.add(e);
            return false;
        }

        @Override
        public boolean onInstallDialog(InstallState state) {
            events.add("install:" + state);
            return false;
        }

        @Override
        public void onCheckErrorResponse(Exception e) {
            events.add("check failed");
        }
    };

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void runUntil(String last) throws Exception {
        for (int i = 0; i < 250 && !events.contains(last); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String version(String file) {
        return "{\"error_no\":\"0\",\"results\":[{\"version_code\":2,\"version_name\":\"2.0\",\"description\":\"new\","
                + "\"isH5\":" + (file.endsWith(".apk") ? 0 : 1) + ",\"update_flag\":0,\"download_url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/" + file + "\"}]}";
    }

    @Test
    public void newerVersionDownloadsAndInstallsNoneIsToldAndABrokenDownloadFails() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("www/index.html"));
            out.write(new byte[40000]);
            out.write("<p>v2</p>".getBytes("UTF-8"));
        }
        final byte[] zipBytes = zip.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/check", ex -> {
            byte[] b = versionReply.getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.createContext("/m.zip", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && Long.parseLong(range.replaceAll("\\D", "")) >= zipBytes.length) {
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            ex.sendResponseHeaders(200, zipBytes.length);
            ex.getResponseBody().write(zipBytes);
            ex.close();
        });
        server.createContext("/app.apk", ex -> {
            ex.sendResponseHeaders(200, zipBytes.length);
            ex.getResponseBody().write(zipBytes);
            ex.close();
        });
        server.createContext("/unsized.zip", ex -> {
            ex.sendResponseHeaders(200, 0); // chunked, no Content-Length
            ex.getResponseBody().write(zipBytes);
            ex.close();
        });
        server.start();
        TestConfig.load("<group name=\"system\"><item name=\"shouldSign\" value=\"false\"/></group><catalog name=\"update\">"
                + "<item name=\"url\" value=\"http://127.0.0.1:" + server.getAddress().getPort() + "/check\"/><item name=\"isOpen\" value=\"1\"/></catalog>");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewUpgradeManager manager = new NewUpgradeManager(activity);

        versionReply = version("m.zip");
        manager.startUpgradeService(dialog);
        runUntil("install:SUCCEED");
        assertEquals("[info:2.0:TIP:H5, STARTED, DOWNLOADING, SUCCEED, install:INSTALLING, install:SUCCEED]", events.toString());
        String page = new String(Files.readAllBytes(new File(activity.getFilesDir(), "www/index.html").toPath()), "UTF-8");
        assertTrue(page.endsWith("<p>v2</p>"));

        events.clear();
        manager.startUpgradeService(dialog);
        runUntil("install:SUCCEED");
        assertEquals("[info:2.0:TIP:H5, STARTED, SUCCEED, install:INSTALLING, install:SUCCEED]", events.toString());

        events.clear();
        versionReply = version("unsized.zip");
        manager.startUpgradeService(dialog);
        runUntil("install:SUCCEED");
        assertEquals("[info:2.0:TIP:H5, STARTED, DOWNLOADING, SUCCEED, install:INSTALLING, install:SUCCEED]", events.toString());

        events.clear();
        versionReply = "{\"error_no\":\"0\",\"results\":[]}";
        manager.startUpgradeService(dialog);
        runUntil("info:none");
        assertEquals("[info:none]", events.toString());
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        events.clear();
        versionReply = version("gone.zip");
        manager.startUpgradeService(dialog);
        runUntil("FAILED:java.io.IOException: HTTP 404");
        assertEquals("[info:2.0:TIP:H5, STARTED, FAILED:java.io.IOException: HTTP 404]", events.toString());

        // A downloaded APK goes to the installer through the app's file provider.
        DocumentViewersTest.forgetFileProviderRoots();
        events.clear();
        versionReply = version("app.apk");
        manager.startUpgradeService(dialog);
        Intent install = null;
        for (int i = 0; i < 250 && (install = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(events.toString(), install);
        assertEquals("content", install.getData().getScheme());
    }
}

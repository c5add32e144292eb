package com.android.thinkive.framework.message.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.activity.TkReaderActivity;
import com.android.thinkive.framework.download.DownloadDialog;
import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.viewlibrary.imageselector.MultiImageSelectorActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** 50240 (document), 50273 (one photo) and 50277 (several), played from the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the photos are decoded and compressed
public class DocumentsAndPhotosTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final MyWebView page = new MyWebView(host);
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private JSONObject send(String json) throws Exception {
        MyWebView.JsInterface js = (MyWebView.JsInterface) shadowOf(page).getJavascriptInterface(MyWebView.JS_INTERFACE_NAME);
        return new JSONObject(js.sendMessage(json));
    }

    private String serve(String path, com.sun.net.httpserver.HttpHandler handler) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, handler);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static JSONObject callMessage(String js) throws Exception {
        return new JSONObject(js.substring("javascript:callMessage(".length(), js.length() - 1));
    }

    /** Waits (idling the main thread) until the page was answered through evaluateJavascript. */
    private JSONObject evaluated() throws Exception {
        for (int i = 0; i < 250 && shadowOf(page).getLastEvaluatedJavascript() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return callMessage(shadowOf(page).getLastEvaluatedJavascript());
    }

    /** Waits (idling the main thread) for the screen the download opens. */
    private Intent startedScreen() throws Exception {
        Intent started = null;
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void page50240DownloadsWithProgressOpensReaderAndReturnsReadFlagAs50241() throws Exception {
        assertEquals(-5024001, send("{\"funcNo\":\"50240\",\"title\":\"T\"}").getInt("error_no"));

        final byte[] pdf = new byte[50000];
        String url = serve("/doc.pdf", exchange -> {
            exchange.sendResponseHeaders(200, pdf.length);
            exchange.getResponseBody().write(pdf);
            exchange.close();
        });
        send("{\"funcNo\":\"50240\",\"url\":\"" + url + "\",\"title\":\"Agreement\"}");
        Intent started = startedScreen();
        DownloadDialog dialog = (DownloadDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb_download)).getProgress());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tv_download_percent)).getText().toString());
        assertEquals(pdf.length, new File(started.getStringExtra("filePath")).length());

        TkReaderActivity reader = Robolectric.buildActivity(TkReaderActivity.class, started).setup().get();
        assertEquals("Agreement", ((TextView) reader.findViewById(R.id.tv_title_common_web)).getText().toString());
        reader.findViewById(R.id.btn_reader_ok).performClick();
        JSONObject answer = callMessage(shadowOf(page).getLastLoadedUrl());
        assertEquals(50241, answer.getInt("funcNo"));
        assertEquals("1", answer.getString("flag"));
    }

    @Test
    public void page50240OpensAFinishedPdfFromTheFileCache() throws Exception {
        final int[] hits = new int[1];
        String url = serve("/c/", exchange -> {
            hits[0]++;
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[]{1, 2, 3});
            exchange.close();
        });
        for (int call = 0; call < 2; call++) {
            send("{\"funcNo\":\"50240\",\"url\":\"" + url + "cached.pdf\"}");
            assertEquals(3, new File(startedScreen().getStringExtra("filePath")).length());
        }
        assertEquals(1, hits[0]);
    }

    /** The media store holds the given images; the page's message opens the selector on them. */
    private MultiImageSelectorActivity openSelector(String json, int images) throws Exception {
        final MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (int i = 0; i < images; i++) {
            File file = new File(app.getFilesDir(), "img" + i + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            cursor.addRow(new Object[]{file.getPath()});
        }
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY).cursor = cursor;
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        send(json);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(host).peekNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(MultiImageSelectorActivity.class, started.intent).setup().get();
    }

    private static void pick(MultiImageSelectorActivity selector, int position) {
        GridView grid = selector.findViewById(com.android.thinkive.viewlibrary.R.id.vlb_selector_grid);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private void answerHost(MultiImageSelectorActivity selector) {
        assertTrue(selector.isFinishing());
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    @Test
    public void page50273AlbumPickReturnsCompressedBase64As50274() throws Exception {
        // No mode: the host shows no camera/album menu, so the album opens.
        MultiImageSelectorActivity selector = openSelector("{\"funcNo\":\"50273\",\"compress\":\"0.5\"}", 1);
        pick(selector, 0);
        answerHost(selector);
        JSONObject answer = evaluated();
        assertEquals(50274, answer.getInt("funcNo"));
        assertEquals("0", answer.getString("error_no"));
        byte[] jpeg = Base64.decode(answer.getString("base64Image"), Base64.NO_WRAP);
        assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void page50273UploadsToServerAddrAndReturnsItsAnswer() throws Exception {
        String upload = serve("/upload", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String reply = "{\"picurl\":\"/p/" + body.length() + "\",\"results\":[{\"sawFile\":" + body.contains("name=\"pic0\"")
                    + ",\"sawBiz\":" + body.contains("B7") + "}]}";
            exchange.sendResponseHeaders(200, reply.length());
            exchange.getResponseBody().write(reply.getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        MultiImageSelectorActivity selector = openSelector("{\"funcNo\":\"50273\",\"mode\":\"1\",\"serverAddr\":\"" + upload
                + "\",\"fileName\":\"pic\",\"paramExt\":{\"biz\":\"B7\"}}", 1);
        pick(selector, 0);
        answerHost(selector);
        JSONObject paramExt = evaluated().getJSONObject("paramExt");
        assertTrue(paramExt.getBoolean("sawFile"));
        assertTrue(paramExt.getBoolean("sawBiz"));
        assertEquals("B7", paramExt.getString("biz"));
        assertTrue(paramExt.getString("picurl").startsWith("/p/"));
    }

    @Test
    public void page50273UploadWithoutParamExtReturnsTheServersAnswer() throws Exception {
        String upload = serve("/upload", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] reply = "{\"picurl\":\"/p/1\",\"results\":[{\"ok\":1}]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        MultiImageSelectorActivity selector = openSelector("{\"funcNo\":\"50273\",\"mode\":\"1\",\"serverAddr\":\"" + upload + "\"}", 1);
        pick(selector, 0);
        answerHost(selector);
        JSONObject answer = evaluated();
        assertEquals("0", answer.getString("error_no"));
        assertEquals("/p/1", answer.getJSONObject("paramExt").getString("picurl"));
    }

    @Test
    public void page50277PicksUpToMaxNumAndReturnsThemAs50278() throws Exception {
        MultiImageSelectorActivity selector = openSelector("{\"funcNo\":\"50277\",\"maxNum\":\"3\"}", 4); // no mode, as above
        for (int i = 0; i < 4; i++) {
            pick(selector, i);
        }
        selector.findViewById(com.android.thinkive.viewlibrary.R.id.vlb_selector_done).performClick();
        answerHost(selector);
        JSONObject answer = evaluated();
        assertEquals(50278, answer.getInt("funcNo"));
        assertEquals(3, answer.getJSONArray("base64Image").length());
    }

    /** The device's media store: answers every query with the images a test put in it. */
    public static class MediaProvider extends ContentProvider {
        Cursor cursor;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

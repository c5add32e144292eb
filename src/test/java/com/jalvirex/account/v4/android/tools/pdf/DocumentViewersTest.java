package com.jalvirex.account.v4.android.tools.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.android.thinkive.framework.util.ResourceUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentViewersTest {

    private static File write(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** FileProvider keeps the folders of the first test that used it in this JVM; this test's differ. */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    private Intent started() {
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void pdfShowsItsPages() throws Exception {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Pages /Kids [2 0 R 3 0 R 4 0 R] /Count 3 >> endobj\n");
        for (int i = 2; i <= 4; i++) {
            pdf.append(i).append(" 0 obj << /Type /Page /Parent 1 0 R /MediaBox [0 0 300 400] >> endobj\n");
        }
        File file = write("doc.pdf", pdf.append("%%EOF").toString().getBytes("ISO-8859-1"));
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        PdfAdapterActivity.startActivity(host, file.getPath(), null);
        ActivityController<PdfAdapterActivity> screen = Robolectric.buildActivity(PdfAdapterActivity.class, started()).setup();
        PdfAdapterView view = screen.get().findViewById(ResourceUtil.getResourceID(screen.get(), "id", "pdf_adapter_view"));
        assertEquals(3, view.getAdapter().getCount());
        screen.pause().stop().destroy(); // the page decoder's thread ends with the screen
        Thread.sleep(300);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertTrue(thread.getName(), before.contains(thread) || !thread.getName().startsWith("pool-"));
        }
    }

    @Test
    public void leavingWhileTheDocumentDownloadsClosesQuietly() throws Exception {
        final byte[] pdf = ("%PDF-1.4\n1 0 obj << /Type /Pages /Kids [2 0 R] /Count 1 >> endobj\n"
                + "2 0 obj << /Type /Page /Parent 1 0 R /MediaBox [0 0 300 400] >> endobj\n%%EOF").getBytes("ISO-8859-1");
        final CountDownLatch left = new CountDownLatch(1), served = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/doc.pdf", ex -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                return;
            }
            ex.sendResponseHeaders(200, pdf.length);
            ex.getResponseBody().write(pdf);
            ex.close();
            served.countDown();
        });
        server.start();
        try {
            PdfAdapterActivity.startActivity(host, null, "http://127.0.0.1:" + server.getAddress().getPort() + "/doc.pdf");
            ActivityController<PdfAdapterActivity> screen = Robolectric.buildActivity(PdfAdapterActivity.class, started()).setup();
            screen.get().findViewById(ResourceUtil.getResourceID(screen.get(), "id", "back_ImageButton")).performClick();
            screen.pause().stop().destroy();
            left.countDown();
            served.await();
            for (int i = 0; i < 10; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void txtViewerShowsGbkText() throws Exception {
        File file = write("a.txt", "开户协议".getBytes(Charset.forName("GBK")));
        TxtViewerActivity.startActivity(host, file.getPath());
        Activity activity = Robolectric.buildActivity(TxtViewerActivity.class, started()).setup().get();
        TextView text = activity.findViewById(ResourceUtil.getResourceID(activity, "id", "txt_view"));
        for (int i = 0; i < 50 && text.getText().length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("开户协议", text.getText().toString().trim());
    }

    @Test
    public void htmlViewerLoadsTheFile() throws Exception {
        File file = write("a.html", "<html><body>协议</body></html>".getBytes("UTF-8"));
        String url = "file://" + file.getPath();
        HtmlViewerActivity.startActivity(host, null, url, "协议");
        Activity activity = Robolectric.buildActivity(HtmlViewerActivity.class, started()).setup().get();
        WebView web = activity.findViewById(ResourceUtil.getResourceID(activity, "id", "web_view"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void viewersElsewhereGetAUriTheyMayRead() throws Exception {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        for (int i = 1; i <= 15; i++) {
            pdf.append(i).append(" 0 obj << /Type /Page /MediaBox [0 0 300 400] >> endobj\n");
        }
        File file = write("long.pdf", pdf.append("%%EOF").toString().getBytes("ISO-8859-1"));
        forgetFileProviderRoots();
        PdfAdapterActivity.startActivity(host, file.getPath(), null);
        Activity activity = Robolectric.buildActivity(PdfAdapterActivity.class, started()).setup().get();
        View open = activity.findViewById(ResourceUtil.getResourceID(activity, "id", "pdf_view_open_btn"));
        assertEquals(View.VISIBLE, open.getVisibility());
        PdfAdapterActivity.startActivity(host, write("a.doc", new byte[]{1}).getPath(), null);
        ActivityController<PdfAdapterActivity> doc = Robolectric.buildActivity(PdfAdapterActivity.class, started());
        StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null); // as the system does for the app's target SDK
        try {
            open.performClick();
            doc.setup();
        } finally {
            StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
        }
        assertEquals("application/msword", started().getType()); // the latest start comes first
        Intent viewer = started();
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try (InputStream in = activity.getContentResolver().openInputStream(viewer.getData())) {
            assertEquals(file.length(), in.readAllBytes().length);
        }
    }
}

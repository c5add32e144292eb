package com.android.thinkive.framework.network.fileupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BigFileUploadServiceTest {

    private static String field(String body, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\"\r\n\r\n([^\r]*)").matcher(body);
        m.find();
        return m.group(1);
    }

    /** Chunks go one by one; after the server fails chunk 2 once, a new upload resumes at chunk 2. */
    @Test
    public void uploadsInChunksAndResumesAfterAFailedChunk() throws Exception {
        final List<Integer> seen = new ArrayList<>();
        final ByteArrayOutputStream stored = new ByteArrayOutputStream();
        final boolean[] failedOnce = {false};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) raw.write(buf, 0, n);
            String body = raw.toString("ISO-8859-1");
            int seq = Integer.parseInt(field(body, "sequenceNo"));
            int total = Integer.parseInt(field(body, "totalBlock"));
            seen.add(seq);
            if (seq == 2 && !failedOnce[0]) {
                failedOnce[0] = true;
                ex.sendResponseHeaders(500, -1);
                ex.close();
                return;
            }
            int start = body.indexOf("application/octet-stream\r\n\r\n") + 28;
            stored.write(body.substring(start, body.indexOf("\r\n--", start)).getBytes("ISO-8859-1"));
            byte[] reply = ("{\"code\":0,\"msg\":\"ok\",\"data\":{\"nextSequenceNo\":" + (seq == total ? -1 : seq + 1)
                    + ",\"filePath\":\"/f/" + field(body, "fileName") + "\"}}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        try {
            byte[] data = new byte[2500];
            new Random(7).nextBytes(data);
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.bin");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            BigFileUploadService.initContext("app-key");
            BigFileUploadService.initBlockSize(1024);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
            final BlockingQueue<FileUploadResp> done = new ArrayBlockingQueue<>(2);
            final List<Float> progress = new ArrayList<>();
            OnCallBackFunc cb = done::add;
            OnUploadProgressFunc pf = p -> progress.add(p.getProgress());

            BigFileUploadService.getInstance().uploadFile(url, file.getPath(), cb, pf);
            assertEquals(-1, done.poll(10, TimeUnit.SECONDS).getCode());

            BigFileUploadService.getInstance().uploadFile(url, file.getPath(), cb, pf);
            FileUploadResp last = done.poll(10, TimeUnit.SECONDS);
            assertEquals(0, last.getCode());
            assertEquals("/f/big.bin", last.getFilePath());
            assertEquals("[1, 2, 2, 3]", seen.toString());
            assertArrayEquals(data, stored.toByteArray());
            assertEquals(1f, progress.get(progress.size() - 1), 0f);
        } finally {
            server.stop(0);
        }
    }
}

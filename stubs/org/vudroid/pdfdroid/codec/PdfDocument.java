// Stand-in for the vudroid PDF engine's document (native library "vudroid"): it reads the page
// tree of a PDF file by path (page objects and their MediaBox); pages are drawn blank.
package org.vudroid.pdfdroid.codec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfDocument {
    private static final Map<Long, PdfDocument> OPEN = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    private final List<float[]> sizes = new ArrayList<>();

    public static long openDocument(String path, String password) {
        try {
            File file = new File(path);
            byte[] data = new byte[(int) file.length()];
            try (FileInputStream in = new FileInputStream(file)) {
                int off = 0, n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
            }
            String text = new String(data, "ISO-8859-1");
            if (!text.startsWith("%PDF")) return -1;
            PdfDocument doc = new PdfDocument();
            float[] fallback = {612, 792};
            Matcher box = BOX.matcher(text);
            if (box.find()) fallback = size(box);
            Matcher page = PAGE.matcher(text);
            while (page.find()) {
                int end = text.indexOf("endobj", page.end());
                Matcher own = BOX.matcher(text.substring(page.start(), end < 0 ? text.length() : end));
                doc.sizes.add(own.find() ? size(own) : fallback);
            }
            if (doc.sizes.isEmpty()) return -1;
            long id = NEXT.getAndIncrement();
            OPEN.put(id, doc);
            return id;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    private static float[] size(Matcher m) {
        return new float[]{Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1)),
                Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2))};
    }

    public static PdfDocument getDocumentById(long id) {
        return OPEN.get(id);
    }

    public int getPageCount() {
        return sizes.size();
    }

    public PdfPage getPage(int index) {
        float[] s = sizes.get(index);
        return new PdfPage((int) s[0], (int) s[1]);
    }
}

package com.android.thinkive.framework.util;

import android.content.Context;

import com.android.thinkive.framework.JalvirexInitializer;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

/**
 * Files of the app: reading, copying, deleting, unpacking.
 */
public class FileUtil {

    /**
     * The app's external files directory (where saved pictures go).
     */
    public static String getTkExternalFilesDir() throws IOException {
        Context context = JalvirexInitializer.getInstance().getContext();
        File dir = context == null ? null : context.getExternalFilesDir(null);
        if (dir == null) {
            throw new IOException("no external files directory");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir.getAbsolutePath();
    }

    public static byte[] readFileByteArray(String filePath) throws IOException {
        File file = new File(filePath);
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return data;
    }

    public static String getFileName(String filePath) {
        return new File(filePath).getName();
    }

    /**
     * Up to len bytes of data from offset (fewer at its end).
     */
    public static byte[] getByteBlock(byte[] data, int offset, int len) {
        int from = Math.max(0, Math.min(offset, data.length));
        return Arrays.copyOfRange(data, from, Math.min(data.length, from + len));
    }

    /**
     * Deletes the file, or the directory with all it holds.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Copies the directory srcDir, with all it holds, into destDir (as destDir/srcDir's name).
     */
    public static void copyDirectoryToDirectory(File srcDir, File destDir) throws IOException {
        copy(srcDir, new File(destDir, srcDir.getName()));
    }

    private static void copy(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            if (!dest.exists() && !dest.mkdirs()) {
                throw new IOException("cannot create " + dest);
            }
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(dest, child.getName()));
                }
            }
            return;
        }
        InputStream in = new FileInputStream(src);
        try {
            write(in, dest);
        } finally {
            in.close();
        }
    }

    private static void write(InputStream in, File dest) throws IOException {
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Unpacks a plain zip file into targetDir.
     */
    public static void upZipFile(File zipFile, String targetDir) throws IOException {
        File target = new File(targetDir);
        String root = target.getCanonicalPath();
        java.util.zip.ZipFile zip = new java.util.zip.ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(target, entry.getName());
                String path = out.getCanonicalPath();
                if (!path.equals(root) && !path.startsWith(root + File.separator)) {
                    throw new IOException("entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                try {
                    write(in, out);
                } finally {
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Unpacks a zip file, encrypted with the password when one is given, into targetDir.
     */
    public static void unZip(File zipFile, String targetDir, String password) throws ZipException {
        ZipFile zip = password == null || password.isEmpty()
                ? new ZipFile(zipFile) : new ZipFile(zipFile, password.toCharArray());
        zip.extractAll(targetDir);
    }
}

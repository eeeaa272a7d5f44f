/*
 * Small file helpers: UTF-8 text read and write, recursive delete, the public Movies folder for
 * downloads, a stable file name per URL and a readable size.
 */
package com.lannevel.box.misc.file;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class FileUtil {

    public static void writeString(File file, String text, boolean append) throws IOException {
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static String readString(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // Reads until the buffer sized from file.length() is full or the stream ends, so a
            // file that shrank meanwhile yields only what was read.
            for (int n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0; ) {
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Deletes children first, because File.delete fails on a non-empty folder. listFiles gives
        // null for a plain file, which skips the loop, and only the top file's result is returned.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** The public folder downloaded videos are saved in, created if missing. */
    public static String getDownloadDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** A file name that stays the same for one URL: its hash and the URL's extension. */
    public static String getFileName(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // MimeTypeMap gives an empty extension when the URL has none, e.g. one ending in /play,
        // and that falls back to mp4.
        return Integer.toHexString(url.hashCode()) + "." + (extension == null || extension.isEmpty() ? "mp4" : extension);
    }

    /** A byte count for people, e.g. 1536 gives "1.50KB". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return Math.max(bytes, 0) + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        // Divides by 1024 until below 1024 or TB is reached, e.g. 1048576 goes to 1024.0 then 1.0
        // and prints 1.00MB; sizes past TB stay in TB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }
}

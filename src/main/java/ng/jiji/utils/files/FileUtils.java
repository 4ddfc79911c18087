package ng.jiji.utils.files;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ng.jiji.utils.streams.Streams;

/**
 * File helpers: picking, describing, downloading, reading and writing files.
 */
public class FileUtils {

    /**
     * What is known of a picked file. toString gives the text shown for it: its name, with the size
     * when known, e.g. "passport.pdf (120 KB)".
     */
    public static class FileUriInfo {
        public final Uri fileUri;
        public final String fileName;
        /** In bytes; -1 when unknown. */
        public final long fileSize;
        /** Null when unknown. */
        public final String mimeType;

        public FileUriInfo(Uri fileUri, String fileName, long fileSize, String mimeType) {
            this.fileUri = fileUri;
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.mimeType = mimeType;
        }

        @Override
        public String toString() {
            if (fileSize < 0) return fileName;
            return fileName + " (" + formatSize(fileSize) + ")";
        }
    }

    /** An intent for the system picker of any openable file. */
    public static Intent createGetContentIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /**
     * Name, size and type of the file behind uri: from the content provider for content URIs, from
     * the file itself for file URIs. The name falls back to the URI's last path segment.
     */
    public static FileUriInfo getFileInfo(Context context, Uri uri) {
        if (uri == null) return new FileUriInfo(null, null, -1, null);
        String name = null;
        long size = -1;
        String mimeType = null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
            File file = new File(uri.getPath());
            name = file.getName();
            size = file.exists() ? file.length() : -1;
        } else {
            ContentResolver resolver = context.getContentResolver();
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (nameIndex >= 0) name = cursor.getString(nameIndex);
                    if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) size = cursor.getLong(sizeIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mimeType = resolver.getType(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (name == null) name = uri.getLastPathSegment();
        if (mimeType == null && name != null) mimeType = URLConnection.guessContentTypeFromName(name);
        return new FileUriInfo(uri, name, size, mimeType);
    }

    /**
     * A file name made unique by the current time: characters other than letters, digits, '-' and
     * '_' become '_', e.g. "12-boost" gives "12-boost_20240131_235959".
     */
    public static String formNewFileName(String base) {
        String safe = base == null ? "file" : base.replaceAll("[^A-Za-z0-9_\\-]", "_");
        return safe + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * Creates an empty file for a download in the app's downloads folder (external when mounted,
     * else internal), replacing any file of that name. extension includes its dot, e.g. ".pdf".
     */
    public static File createFileForDownload(Context context, String name, String extension) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) dir = new File(context.getFilesDir(), "downloads");
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, name + (extension == null ? "" : extension));
        try {
            if (file.exists()) file.delete();
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static String readFileToString(File file, Charset encoding) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Streams.copyStream(in, out);
            return out.toString(encoding.name());
        }
    }

    /** Replaces the file's content, creating its folder when needed. */
    public static void writeStringToFile(File file, String text, Charset encoding) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(encoding));
        }
    }

    /** 999 gives "999 B", 123456 gives "121 KB", 5 * 1024 * 1024 gives "5.0 MB". */
    static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return (bytes / 1024) + " KB";
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }
}

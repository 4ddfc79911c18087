package ng.jiji.utils.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.OutputStream;

import ng.jiji.networking.cache.NetworkCache;
import ng.jiji.utils.images.FileCache;
import ng.jiji.utils.texts.CharEncoding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void networkCacheWritesIntoANewFolderAndReadsUtf8Back() throws Exception {
        NetworkCache cache = new NetworkCache(context);
        cache.setAsyncSaveEnabled(false);
        cache.saveStringToCache("{\"title\":\"Naira ₦ café\"}", "https://example.test/a?b=1");
        assertEquals("{\"title\":\"Naira ₦ café\"}", cache.loadStringFromCache("https://example.test/a?b=1", 60_000));
    }

    @Test
    public void downloadFilesAreCreatedEmptyWithSafeUniqueNames() throws Exception {
        String name = FileUtils.formNewFileName("12/boost cat");
        assertTrue(name, name.matches("12_boost_cat_\\d{8}_\\d{6}"));

        File file = FileUtils.createFileForDownload(context, "invoice", ".pdf");
        assertTrue(file.exists());
        assertEquals("invoice.pdf", file.getName());
        FileUtils.writeStringToFile(file, "old", CharEncoding.UTF_8);
        assertEquals(0, FileUtils.createFileForDownload(context, "invoice", ".pdf").length());

        FileDestination destination = new FileDestination(file);
        try (OutputStream out = destination.openOutputStream()) {
            out.write("%PDF".getBytes());
        }
        assertEquals("%PDF", FileUtils.readFileToString(new File(destination.getPath()), CharEncoding.UTF_8));
    }

    @Test
    public void fileInfoOfAFileUriShowsNameAndSize() throws Exception {
        File file = new File(context.getCacheDir(), "passport.pdf");
        FileUtils.writeStringToFile(file, new String(new char[2048]).replace('\0', 'x'), CharEncoding.UTF_8);
        FileUtils.FileUriInfo info = FileUtils.getFileInfo(context, Uri.fromFile(file));
        assertEquals("passport.pdf (2 KB)", info.toString());
        assertEquals("application/pdf", info.mimeType);

        FilePathSource source = new FilePathSource(file.getAbsolutePath());
        assertEquals("passport.pdf", source.getFileName());
        assertEquals("application/pdf", source.getMimeType());
    }

    @Test
    public void uploadedImagesAreScaledDownToTheLimit() throws Exception {
        File big = new File(context.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new java.io.FileOutputStream(big)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IFileSource avatar = new FileLimitedImageSource(new FilePathSource(big.getAbsolutePath()), 500);
        assertEquals("photo.jpg", avatar.getFileName());
        assertEquals("image/jpeg", avatar.getMimeType());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (java.io.InputStream in = avatar.openInputStream()) {
            BitmapFactory.decodeStream(in, null, options);
        }
        assertEquals(500, options.outWidth);
        assertEquals(250, options.outHeight);

        IFileSource chat = new FileLimitedImageSource(new FilePathSource(big.getAbsolutePath()), 3000);
        assertEquals("photo.png", chat.getFileName());
        assertEquals("image/png", chat.getMimeType());
    }

    @Test
    public void fileCacheDeletesOnlyOldFilesAndCountsTheBytes() throws Exception {
        FileCache cache = new FileCache(context);
        File old = cache.getFile("https://img.test/old.jpg");
        File fresh = cache.getFile("https://img.test/new.jpg");
        assertFalse(old.equals(fresh));
        assertEquals(old, cache.getFile("https://img.test/old.jpg"));
        FileUtils.writeStringToFile(old, "12345", CharEncoding.UTF_8);
        FileUtils.writeStringToFile(fresh, "123", CharEncoding.UTF_8);
        long now = System.currentTimeMillis();
        assertTrue(old.setLastModified(now - 3 * 24 * 3600 * 1000L));

        assertEquals(5, FileCache.deleteOld(context, now - 2 * 24 * 3600 * 1000L));
        assertFalse(old.exists());
        assertTrue(fresh.exists());

        FileCache.restoreApp(context);
        assertFalse(fresh.exists());
    }
}

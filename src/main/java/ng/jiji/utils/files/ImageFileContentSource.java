package ng.jiji.utils.files;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads a document or image picked through the system's content picker.
 */
public class ImageFileContentSource implements IFileSource {

    private final Context context;
    private final Uri uri;

    public ImageFileContentSource(Context context, Uri uri) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.uri = uri;
    }

    @Override
    public String getFileName() {
        return FileUtils.getFileInfo(context, uri).fileName;
    }

    @Override
    public String getMimeType() {
        return FileUtils.getFileInfo(context, uri).mimeType;
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return context.getContentResolver().openInputStream(uri);
    }
}

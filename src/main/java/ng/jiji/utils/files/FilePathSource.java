package ng.jiji.utils.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Uploads a local file by its path; the MIME type is guessed from the file name.
 */
public class FilePathSource implements IFileSource {

    private final File file;

    public FilePathSource(String path) {
        this.file = new File(path);
    }

    @Override
    public String getFileName() {
        return file.getName();
    }

    @Override
    public String getMimeType() {
        return URLConnection.guessContentTypeFromName(file.getName());
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return new FileInputStream(file);
    }
}

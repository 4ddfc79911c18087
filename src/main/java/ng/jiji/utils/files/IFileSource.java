package ng.jiji.utils.files;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file to upload: its name, its MIME type (may be null) and its content.
 */
public interface IFileSource {

    String getFileName();

    String getMimeType();

    /** A new stream over the content; the caller closes it. */
    InputStream openInputStream() throws IOException;
}

package ng.jiji.utils.files;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Where a download is written.
 */
public interface IFileDestination {

    /** The local path of the written file. */
    String getPath();

    /** A new stream that replaces the file's content; the caller closes it. */
    OutputStream openOutputStream() throws IOException;
}

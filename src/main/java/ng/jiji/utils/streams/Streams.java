package ng.jiji.utils.streams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ng.jiji.utils.texts.CharEncoding;

/**
 * Stream helpers. Neither method closes the streams it is given.
 */
public class Streams {

    /** Copies everything left in the input to the output, then flushes the output. */
    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16384];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
            total += read;
        }
        out.flush();
        return total;
    }

    /** Reads everything left in the input as UTF-8 text. */
    public static String readInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        return out.toString(CharEncoding.UTF_8.name());
    }
}

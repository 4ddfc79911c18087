package ng.jiji.utils.texts;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Character encodings.
 */
public class CharEncoding {

    public static final Charset UTF_8 = StandardCharsets.UTF_8;
}

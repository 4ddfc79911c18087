package ng.jiji.utils.texts;

/**
 * Names of character encodings.
 */
public class CharEncoding {

    public static final String UTF_8 = "UTF-8";
}

package ng.jiji.app.api;

import java.net.URLDecoder;

/**
 * Text helpers for the URLs the app reads.
 */
class RegexUtils {

    /**
     * A URL slug back to its words: percent-escapes decoded, hyphens and pluses become spaces.
     * "red-leather%20shoes" gives "red leather shoes".
     */
    static String decodeSlug(String slug) {
        String text = slug.replace('-', ' ');
        try {
            text = URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text.replaceAll("\\s+", " ").trim();
    }
}

package ng.jiji.ui_theme;

import android.graphics.Color;

import java.util.Locale;

/**
 * Colour helpers of the UI theme.
 */
public final class Colors {

    private Colors() {
    }

    /**
     * The colour at ratio between from (0) and to (1), channel by channel, alpha included.
     */
    public static int middleColor(int from, int to, float ratio) {
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * ratio),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * ratio),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * ratio),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio));
    }

    /**
     * "#RRGGBB", for HTML text (the alpha is dropped).
     */
    public static String toHexRGB(int color) {
        return String.format(Locale.US, "#%06X", color & 0xFFFFFF);
    }
}

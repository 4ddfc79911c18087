package ng.jiji.svg;

import android.graphics.Picture;

import com.caverock.androidsvg.SVG;

/**
 * Renders a parsed SVG document into a Picture of the given size in pixels.
 */
public class SVGRenderer {

    public Picture render(SVG svg, int width, int height) {
        return svg.renderToPicture(width, height);
    }
}

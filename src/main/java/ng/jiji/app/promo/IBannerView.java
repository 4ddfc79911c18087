package ng.jiji.app.promo;

import ng.jiji.bl_entities.promo.PromoBanner;
import com.caverock.androidsvg.SVG;

/**
 * A screen that shows a promo banner once its SVG image is loaded.
 */
public interface IBannerView {

    /**
     * @param svg the banner's image, or null when it could not be loaded.
     */
    void showPromoBanner(PromoBanner promoBanner, SVG svg);
}

package ng.jiji.app.common.entities.banner;

import ng.jiji.bl_entities.list_item.IListItem;

/**
 * A list slot for a banner of the ad pool of one source. Its type follows the source's prefix,
 * as the ad config names them.
 */
public class BannerItem implements IListItem {

    public static final int TYPE_CUSTOM = 0;
    public static final int TYPE_FB = 1;
    public static final int TYPE_ADMOB = 2;
    public static final int TYPE_ADMOB_WEB = 3;
    public static final int TYPE_MOPUB = 4;

    private final String source;

    public BannerItem(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public int bannerType() {
        if (source == null) {
            return TYPE_CUSTOM;
        } else if (source.startsWith("fb")) {
            return TYPE_FB;
        } else if (source.startsWith("admob_web")) {
            return TYPE_ADMOB_WEB;
        } else if (source.startsWith("admob")) {
            return TYPE_ADMOB;
        } else if (source.startsWith("mopub")) {
            return TYPE_MOPUB;
        }
        return TYPE_CUSTOM;
    }
}

package ng.jiji.bl_entities.ad.badge;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The looks of the premium badges, read by Gson from {"badges": [{"slug", "label", ...}, ...]}.
 */
public class PremiumBadges {

    @SerializedName("badges")
    @Expose
    private List<PremiumBadgeParams> badges;

    /**
     * The params of the badge with this slug, or null.
     */
    public PremiumBadgeParams getParamsByKey(String slug) {
        if (badges != null && slug != null) {
            for (PremiumBadgeParams params : badges) {
                if (params != null && slug.equals(params.getSlug())) {
                    return params;
                }
            }
        }
        return null;
    }
}

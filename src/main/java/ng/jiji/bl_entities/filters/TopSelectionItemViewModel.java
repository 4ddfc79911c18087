/*
 * A top-selection item parsed from server JSON that carries a filters object along with an SVG
 * symbol id and shared bundle URL, or an image URL. It never has an integer icon, so getIcon
 * returns 0 and hasIcon returns false.
 */
package ng.jiji.bl_entities.filters;

import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

public class TopSelectionItemViewModel implements ITopSelectionViewModel {
    private final String title;
    private final String svgSymbolId;
    private final String svgBundleUrl;
    private final String imageUrl;
    private final JSONObject filters;

    /**
     * Package-private: TopSelectionFilter creates it for items of type filters. A missing filters
     * key leaves getFilters returning null.
     */
    TopSelectionItemViewModel(JSONObject json, String svgBundleUrl) {
        this.title = JSON.optString(json, "title");
        this.filters = json.optJSONObject("filters");
        this.svgSymbolId = JSON.optString(json, "svg_id");
        this.imageUrl = JSON.optString(json, "image_url");
        this.svgBundleUrl = svgBundleUrl;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getSvgBundleUrl() {
        return this.svgBundleUrl;
    }

    @Override
    public String getSvgSymbolId() {
        return this.svgSymbolId;
    }

    @Override
    public boolean hasSVGIcon() {
        // Both the symbol id and the bundle URL must be present.
        return this.svgSymbolId != null && this.svgBundleUrl != null;
    }

    @Override
    public JSONObject getFilters() {
        return this.filters;
    }

    @Override
    public boolean hasImageUrl() {
        // An empty image URL counts as no image.
        return this.imageUrl != null && !this.imageUrl.isEmpty();
    }

    @Override
    public String getImageUrl() {
        return this.imageUrl;
    }

    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public boolean hasIcon() {
        return false;
    }
}

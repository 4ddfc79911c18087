/*
 * A top-selection item that names a filter to pick by hand rather than carrying filter values, so
 * getFilters always returns null. It is built either in code with an integer icon, or from server
 * JSON with an SVG symbol, an image URL and a shared SVG bundle URL; in the JSON case icon is 0.
 */
package ng.jiji.bl_entities.filters;

import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

public class OtherSelectionFilterViewModel implements ITopSelectionViewModel {
    private final String title;
    private final String filterName;
    private final int icon;
    private final String svgSymbolId;
    private final String svgBundleUrl;
    private final String imageUrl;

    public OtherSelectionFilterViewModel(String title, String filterName, int icon) {
        this.title = title;
        this.filterName = filterName;
        this.icon = icon;
        this.svgSymbolId = null;
        this.svgBundleUrl = null;
        this.imageUrl = null;
    }

    /**
     * Package-private: TopSelectionFilter creates it for items of type manual_select. title and
     * filter_name use org.json optString, so a missing key gives an empty string.
     */
    OtherSelectionFilterViewModel(JSONObject json, String svgBundleUrl) {
        this.title = json.optString("title");
        this.filterName = json.optString("filter_name");
        this.svgSymbolId = JSON.optString(json, "svg_id");
        this.imageUrl = JSON.optString(json, "image_url");
        this.svgBundleUrl = svgBundleUrl;
        this.icon = 0;
    }

    @Override
    public boolean hasSVGIcon() {
        // An SVG icon needs both the symbol id and the bundle URL.
        return this.svgSymbolId != null && this.svgBundleUrl != null;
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
    public String getTitle() {
        return this.title;
    }

    @Override
    public int getIcon() {
        return this.icon;
    }

    @Override
    public boolean hasIcon() {
        return this.icon != 0;
    }

    public String getFilterName() {
        return this.filterName;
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
    public JSONObject getFilters() { return null; }
}

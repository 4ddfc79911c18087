/*
 * Common view of one top-selection item: title, icon source (integer, SVG or image URL) and filter
 * object.
 */
package ng.jiji.bl_entities.filters;

import org.json.JSONObject;

public interface ITopSelectionViewModel {
    String getTitle();

    int getIcon();
    boolean hasIcon();

    boolean hasSVGIcon();
    String getSvgBundleUrl();
    String getSvgSymbolId();

    String getImageUrl();
    boolean hasImageUrl();

    JSONObject getFilters();
}

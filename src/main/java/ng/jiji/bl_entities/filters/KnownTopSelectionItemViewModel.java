/*
 * A top-selection item defined in code that carries a title, an integer icon and a filter object
 * with a single key/value pair.
 */
package ng.jiji.bl_entities.filters;

import org.json.JSONObject;

public class KnownTopSelectionItemViewModel implements ITopSelectionViewModel {
    private final String title;
    private final int icon;
    private final JSONObject filters;

    public KnownTopSelectionItemViewModel(String title, String filterKey, String filterValue, int icon) {
        this.title = title;
        filters = new JSONObject();
        // If put throws, the error is printed and filters stays an empty object.
        try { filters.put(filterKey, filterValue); }
        catch (Exception e) { e.printStackTrace(); }
        this.icon = icon;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getIcon() {
        return icon;
    }

    @Override
    public boolean hasIcon() {
        // An icon value of 0 means no icon.
        return icon != 0;
    }

    @Override
    public JSONObject getFilters() {
        return filters;
    }

    /**
     * This item has no SVG or image source, so these methods return false and null.
     */
    @Override
    public boolean hasSVGIcon() {
        return false;
    }

    @Override
    public String getSvgBundleUrl() {
        return null;
    }

    @Override
    public String getSvgSymbolId() {
        return null;
    }

    @Override
    public boolean hasImageUrl() {
        return false;
    }

    @Override
    public String getImageUrl() {
        return null;
    }
}

/*
 * Parses a top-selection block from JSON into a display style and a list of item view models, or
 * takes both directly through the other constructor. Each item's type picks its view-model class,
 * and every item built from JSON shares the block's svg_url as its SVG bundle URL.
 */
package ng.jiji.bl_entities.filters;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopSelectionFilter {
    public enum Style {
        UNKNOWN,
        ROW,
        GRID,
    }

    private final Style style;
    private final List<ITopSelectionViewModel> items;

    public TopSelectionFilter(Style style, List<ITopSelectionViewModel> items) {
        this.style = style;
        this.items = items;
    }


    public TopSelectionFilter(JSONObject json) {
        String svgUrl = JSON.optString(json, "svg_url");

        // Any style other than row or grid, including a missing one, maps to UNKNOWN.
        String style = json.optString("style");
        switch (style) {
            case "row":
                this.style = TopSelectionFilter.Style.ROW;
                break;
            case "grid":
                this.style = TopSelectionFilter.Style.GRID;
                break;
            default:
                this.style = TopSelectionFilter.Style.UNKNOWN;
                break;
        }

        this.items = new ArrayList<>();
        JSONArray itemsJSON = json.optJSONArray("items");
        // Requires an items array whose elements are objects. Items with a type other than
        // manual_select or filters are skipped, so the list can be shorter than the array.
        for (int i = 0; i < itemsJSON.length(); i++) {
            JSONObject itemJSON = itemsJSON.optJSONObject(i);
            String type = itemJSON.optString("type");
            switch (type) {
                case "manual_select":
                    this.items.add(new OtherSelectionFilterViewModel(itemJSON, svgUrl));
                    break;
                case "filters":
                    this.items.add(new TopSelectionItemViewModel(itemJSON, svgUrl));
                    break;
            }
        }
    }

    public Style getStyle() {
        return style;
    }

    public List<ITopSelectionViewModel> getItems() {
        return this.items;
    }
}

/*
 * Converts internal search filters between JSON and InternalFilter for the "INTERNAL_FILTER" item
 * type. parseItem checks the required keys and turns each entry of "values" into an exact or a
 * range FilterValue. It returns null for anything it cannot use. jsonify writes the same keys
 * back, adding "list_type", so a parsed filter can be stored and read again.
 */
package ng.jiji.app.pages.search;

import java.util.List;

import ng.jiji.bl_entities.ad.parsers.IItemStream;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"rawtypes", "Convert2streamapi"})
public class InternalFiltersItemParser implements IItemStream<InternalFilter> {

    @Override
    public InternalFilter parseItem(JSONObject object) {
        if (object == null) return null;

        String name = JSON.optString(object, "name");
        String title = JSON.optString(object, "title");
        int pos = object.optInt("pos", -1);
        JSONArray values = object.optJSONArray("values");

        // The filter is rejected if name or title is missing, if pos is missing or negative (the
        // default -1 counts as missing), or if values is absent or empty.
        if ((name == null)
                || (title == null)
                || (pos < 0)
                || (values == null)
                || values.length() <= 0
        ) return null;

        List<FilterValue> valuesList = JSON.objListStream(values)
                .map(o -> {
                    String exactValue = JSON.optString(o, "value");

                    // An entry with "value" becomes Exact even when it also carries bounds.
                    // Otherwise one bound is enough for a Range, so {"min_value":100} gives from
                    // 100 and to null. Entries with neither are dropped by withoutNulls.
                    if (exactValue != null) {
                        return new FilterValue.Exact(
                                name,
                                JSON.optString(o, "name"),
                                exactValue
                        );
                    }

                    Long from = JSON.optLong(o, "min_value");
                    Long to = JSON.optLong(o, "max_value");

                    if (from != null || to != null) {
                        return new FilterValue.Range(
                                name,
                                JSON.optString(o, "name"),
                                from,
                                to
                        );
                    }

                    return null;
                })
                .withoutNulls()
                .toList();

        // If every entry was dropped, the whole filter is rejected, not just left empty.
        if (valuesList.isEmpty()) return null;

        return new InternalFilter(pos, title, name, valuesList);
    }

    @Override
    public String getItemType() {
        return "INTERNAL_FILTER";
    }

    @Override
    public boolean shouldJsonify(Object object){
        return object instanceof InternalFilter;
    }

    @Override
    public JSONObject jsonify(Object object) {
        // The cast expects an object that passed shouldJsonify; a null passes the cast and gives
        // null.
        InternalFilter filter = (InternalFilter) object;

        if (filter == null) return null;

        JSONObject res = new JSONObject();

        try {
            JSONArray values = new JSONArray();
            for (FilterValue value : filter.getValues()) {
                JSONObject obj = new JSONObject();
                obj.put("name", value.getLabel());

                if (value instanceof FilterValue.Exact) {
                    obj.put("value", ((FilterValue.Exact)value).getValue());
                } else if (value instanceof FilterValue.Range) {
                    // putOpt skips null bounds, so an open-ended range is written without the
                    // missing key and parses back the same way.
                    obj.putOpt("min_value", ((FilterValue.Range)value).getMinValue());
                    obj.putOpt("max_value", ((FilterValue.Range)value).getMaxValue());
                }
                values.put(obj);
            }
            res.putOpt("list_type", getItemType());
            res.put("name", filter.getFilterName());
            res.put("title", filter.getTitle());
            res.put("pos", filter.getPos());
            res.put("values", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}

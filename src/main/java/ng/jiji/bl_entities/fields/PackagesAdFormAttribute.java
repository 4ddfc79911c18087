/*
 * Form attribute that carries a list of premium service packages. load reads the field name, title
 * and package array from JSON, turning each array element into an item through PremiumParser, and
 * fixes the input type to PACKAGES. toJSON writes the name, title and packages back under the same
 * keys. A missing array stays null, so it is left out on output rather than written as empty.
 */
package ng.jiji.bl_entities.fields;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.bl_entities.premium_services.PremiumParser;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackagesAdFormAttribute extends AttributeFieldParams {

    /**
     * Null when the JSON had no packages array; otherwise the items that parsed, which may be an
     * empty list.
     */
    private List<PremiumServiceItem> packages;

    public PackagesAdFormAttribute(JSONObject json) {
        super(json);
    }

    public List<PremiumServiceItem> getPackages() {
        return packages;
    }

    private static List<PremiumServiceItem> parsePackages(JSONArray packages) {
        // Keeping null here, instead of an empty list, lets toJSON tell a missing array from an
        // empty one.
        if (packages == null) {
            return null;
        }

        List<PremiumServiceItem> items = new ArrayList<>();
        for (int i = 0; i < packages.length(); i++) {
            // A failing element is logged and skipped, so one bad entry does not drop the rest;
            // null results are skipped too.
            try {
                PremiumServiceItem item = PremiumParser.parsePremiumServiceItem(packages.optJSONObject(i));
                if (item != null) {
                    items.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    @Override
    protected void load(JSONObject json, String key) {
        setName(JSON.optString(json, Param.PACKAGE_FIELD_NAME));
        setTitle(JSON.optString(json, Param.TITLE_DESCRIPTION));
        setInputType(InputType.PACKAGES);
        packages = parsePackages(json.optJSONArray(Param.PACKAGES));
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        // putOpt leaves out a key whose value is null, so a missing name or title is simply
        // absent.
        try {
            json.putOpt(Param.PACKAGE_FIELD_NAME, getName());
            json.putOpt(Param.TITLE_DESCRIPTION, getTitle());
            // The object is new and has no packages key yet, so this remove changes nothing;
            // absent packages just mean no key.
            if (packages == null) {
                json.remove(Param.PACKAGES);
            } else {
                JSONArray packagesJson = new JSONArray();
                for (PremiumServiceItem item : packages) {
                    packagesJson.put(PremiumParser.toJSON(item));
                }
                json.put(Param.PACKAGES, packagesJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    private static class Param {
        static final String PACKAGE_FIELD_NAME = "package_field_name";
        static final String TITLE_DESCRIPTION = "title_description";
        static final String PACKAGES = "packages";
    }
}

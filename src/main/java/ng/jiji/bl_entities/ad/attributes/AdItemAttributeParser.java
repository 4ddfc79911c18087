package ng.jiji.bl_entities.ad.attributes;

import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdItemAttributeParser {

    /**
     * Returns null for any input that is not a JSONObject, JSONArray or String.
     */
    public static AdItemAttribute from(Object o, int index) {
        if (o instanceof JSONObject) {
            JSONObject attr = (JSONObject) o;
            String name = JSON.optString(attr, Param.NAME);

            String value;
            // If visualisation_pos is missing, the index in the source list is used as the
            // position.
            int position = attr.optInt(Param.VISUALIZATION_POS, index);

            // A non-null eval_value is taken verbatim, and so is a missing one when there is no
            // "value" either (toJSON leaves out a null value), since valueFromObject dereferences it.
            if (!attr.isNull(Param.EVALUATED_VALUE) || !attr.has(Param.VALUE_SOURCE)) {
                value = JSON.optString(attr, Param.EVALUATED_VALUE);

            } else {
                value = valueFromObject(attr.opt(Param.VALUE_SOURCE));
                if (JSON.optString(attr, Param.DATA_TYPE, "str").equals("str")) {
                    // Short text values get their label, e.g. name "Fuel", value "Yes" gives
                    // "Fuel: Yes". Longer text is left alone.
                    if (value.length() <= 3 && name != null && !name.isEmpty()) {
                        value = name + ": " + value;
                    }
                } else {
                    // Other types prefer a unit suffix, e.g. 120 and "km" give "120 km". The name
                    // prefix is used only if there is no unit.
                    String unit = JSON.optString(attr, Param.UNIT);
                    if (unit != null && !unit.isEmpty()) {
                        value = value + " " + unit;
                    } else if (name != null && !name.isEmpty()) {
                        value = name + ": " + value;
                    }
                }
            }

            return new AdItemAttribute(name, value, position);
        }

        if (o instanceof JSONArray) {
            JSONArray arr = (JSONArray) o;

            // The form is [name, value]. A missing element stays null.
            String name = arr.length() > 0 ? arr.optString(0) : null;
            String value = arr.length() > 1 ? arr.optString(1) : null;

            return new AdItemAttribute(name, value, index);
        }

        if (o instanceof String) {
            return new AdItemAttribute("", (String) o, index);
        }

        return null;
    }


    /**
     * The shown text is written as eval_value, so parsing it again takes the verbatim branch and
     * adds no second prefix or unit.
     */
    public static JSONObject toJSON(AdItemAttribute attr){
        JSONObject serialized = new JSONObject();
        try {
            serialized.putOpt(Param.NAME, attr.getName());
            serialized.putOpt(Param.EVALUATED_VALUE, attr.getValue());
            serialized.put(Param.VISUALIZATION_POS, attr.getPosition());
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return serialized;
    }


    /**
     * Unwraps nested arrays (first element) and objects ("value" key) until a scalar is reached. A
     * null at any level throws.
     */
    private static String valueFromObject(Object raw) {
        if (raw instanceof JSONArray) {
            return valueFromObject(((JSONArray) raw).opt(0));
        }
        if (raw instanceof JSONObject) {
            return valueFromObject(((JSONObject) raw).opt(Param.VALUE_SOURCE));
        }
        return raw.toString();
    }


    private static final class Param {
        private static final String NAME = "attr_name";
        private static final String EVALUATED_VALUE = "eval_value";
        private static final String VALUE_SOURCE = "value";
        private static final String UNIT = "unit";
        private static final String DATA_TYPE = "data_type";
        private static final String VISUALIZATION_POS = "visualisation_pos";
    }
}

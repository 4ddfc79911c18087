/*
 * Turns server JSON arrays into lists of FieldValue and writes such lists back. Each parse looks
 * only at the first element to decide whether every entry is a keyed object or a positional array.
 * Object entries get position-based fallback ids. The two-argument parse puts popular values first
 * and removes regular values that repeat a popular name.
 */
package ng.jiji.bl_entities.fields;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldValuesConverter {

    /**
     * A null array gives null, and an empty array gives an empty list. If the first element is
     * neither an object nor an array, the whole call returns null. Object entries get fallback ids
     * 1, 2, 3 and so on, from i + 1.
     */
    public List<? extends FieldValue> parse(JSONArray array) {
        if (array == null)
            return null;

        List<FieldValue> result = new ArrayList<>();
        if (array.length() > 0) {
            JSONObject jsonObject = array.optJSONObject(0);
            boolean isValueAsObject = jsonObject != null;

            JSONArray valueArray = array.optJSONArray(0);
            boolean isValueAsArray = !isValueAsObject && valueArray != null;

            for (int i = 0; i < array.length(); ++i) {
                FieldValue v = null;
                if (isValueAsObject)
                    v = new FieldValue(array.optJSONObject(i), i + 1);
                else if (isValueAsArray)
                    v = new FieldValue(array.optJSONArray(i));
                else
                    return null;

                result.add(v);
            }
        }

        return result;
    }

    /**
     * One counter feeds fallback ids across both arrays. For example, with popular [{"value":"A"}]
     * and values [{"value":"A"},{"value":"B"}], the popular A takes id 1. The repeated A uses up
     * id 2 and is dropped, and B gets id 3. Names are matched exactly, case included.
     */
    public List<? extends FieldValue> parse(JSONArray values, JSONArray popularValues) {

        List<FieldValue> result = new ArrayList<>();
        Set<String> added = new HashSet<>();
        int count = 1;

        FieldValue v;

        if (popularValues != null && popularValues.length() > 0) {
            JSONObject jsonObject = popularValues.optJSONObject(0);
            boolean isValueAsObject = jsonObject != null;

            JSONArray valueArray = popularValues.optJSONArray(0);
            boolean isValueAsArray = !isValueAsObject && valueArray != null;

            if (isValueAsObject || isValueAsArray) {
                for (int i = 0; i < popularValues.length(); ++i) {
                    if (isValueAsObject) {
                        v = new FieldValue(popularValues.optJSONObject(i), count++);
                    } else {
                        v = new FieldValue(popularValues.optJSONArray(i));
                    }
                    added.add(v.getName());
                    v.setPopular(true);
                    result.add(v);
                }
            }
            else
                return null;
        }

        if (values != null && values.length() > 0) {
            JSONObject jsonObject = values.optJSONObject(0);
            boolean isValueAsObject = jsonObject != null;

            JSONArray valueArray = values.optJSONArray(0);
            boolean isValueAsArray = !isValueAsObject && valueArray != null;

            if (isValueAsObject || isValueAsArray) {
                for (int i = 0; i < values.length(); ++i) {
                    if (isValueAsObject) {
                        v = new FieldValue(values.optJSONObject(i), count++);
                    } else {
                        v = new FieldValue(values.optJSONArray(i));
                    }
                    if (!added.contains(v.getName())) {
                        result.add(v);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Each element is cast to FieldValue, so any other IFieldValue implementation raises
     * ClassCastException.
     */
    public JSONArray toJSONArray(List<? extends IFieldValue> values) {
        JSONArray array = new JSONArray();
        for (IFieldValue value : values) {
            array.put(((FieldValue)value).toJSON());
        }
        return array;
    }

    /**
     * Package-private. Every element is passed through optJSONObject, so a non-object element
     * reaches the FieldChoice constructor as null.
     */
    List<FieldChoice> parseChoices(JSONArray array){
        List<FieldChoice> choices = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i){
            choices.add(new FieldChoice(array.optJSONObject(i)));
        }
        return choices;
    }
}

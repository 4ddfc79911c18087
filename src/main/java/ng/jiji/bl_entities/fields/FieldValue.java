/*
 * Holds one selectable value of a field: an id, a display name, a default-checked flag, an
 * optional count and a popularity mark. Constructors read it from server JSON in either positional
 * array form or keyed object form, or copy it from another IFieldValue. toJSON writes the keyed
 * form back and omits defaults, so reading that output restores the same state.
 */
package ng.jiji.bl_entities.fields;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldValue implements IFieldValue {

    private final int id;
    private final String name;
    private final boolean isChecked;
    /**
     * A count of -1 means the value has no count; hasCount and toJSON treat any negative count
     * that way.
     */
    private int count;
    private boolean isPopular;

    public FieldValue(int id, String name) {
        this.id = id;
        this.name = name;
        this.isChecked = false;
        this.count = -1;
        this.isPopular = false;
    }

    public FieldValue(int id, String name, boolean isChecked) {
        this.id = id;
        this.name = name;
        this.isChecked = isChecked;
        this.count = -1;
        this.isPopular = false;
    }

    /**
     * Chooses the parser by runtime type. A JSONArray is read positionally, so [5,"Red",12] gives
     * id 5, name "Red" and count 12. A JSONObject is read by key. An IFieldValue is copied through
     * its getters. Anything else, null included since instanceof is false for null, gives id 0, a
     * null name and no count.
     */
    public FieldValue(Object object){
        if (object instanceof JSONArray) {
            JSONArray array = (JSONArray)object;
            id = array.optInt(0);
            name = array.optString(1);
            isChecked = false;
            // optInt(2, -1) also yields -1 when the third element is present but not a number.
            count = array.length() > 2 ? array.optInt(2, -1) : -1;
            isPopular = false;

        } else if (object instanceof JSONObject) {
            JSONObject jo = (JSONObject)object;
            id = jo.optInt(Param.ID);
            name = jo.optString(Param.VALUE);
            isChecked = jo.optBoolean(Param.CHECKED, false);
            count = jo.optInt(Param.COUNT, -1);
            isPopular = jo.optBoolean(Param.IS_POPULAR, false);

        } else if (object instanceof IFieldValue) {
            IFieldValue fv = (IFieldValue)object;
            id = fv.getId();
            name = fv.getName();
            isChecked = fv.isCheckedByDefault();
            count = fv.getCount();
            isPopular = fv.isPopular();

        } else {
            id = 0;
            name = null;
            isChecked = false;
            count = -1;
            isPopular = false;
        }
    }

    /**
     * The given id is only a fallback for objects without an "id" key; FieldValuesConverter passes
     * a position-based id here.
     */
    public FieldValue(JSONObject jsonObject, int id) {
        this.id = jsonObject.optInt(Param.ID, id);
        name = jsonObject.optString(Param.VALUE);
        isChecked = jsonObject.optBoolean(Param.CHECKED, false);
        count = jsonObject.optInt(Param.COUNT, -1);
        isPopular = jsonObject.optBoolean(Param.IS_POPULAR, false);
    }

    /**
     * Without a fallback, optInt gives id 0 when "id" is missing or not numeric.
     */
    public FieldValue(JSONObject jsonObject) {
        id = jsonObject.optInt(Param.ID);
        name = jsonObject.optString(Param.VALUE);
        isChecked = jsonObject.optBoolean(Param.CHECKED, false);
        count = jsonObject.optInt(Param.COUNT, -1);
        isPopular = jsonObject.optBoolean(Param.IS_POPULAR, false);
    }

    /**
     * Reads only the id and name positions; a count at index 2 is ignored here, unlike in
     * FieldValue(Object).
     */
    public FieldValue(JSONArray valueArray) {
        this.id = valueArray.optInt(0);
        this.name = valueArray.optString(1);
        this.isChecked = false;
        this.count = -1;
        this.isPopular = false;
    }

    /**
     * "checked" and "is_popular" are written only when true, and "count" only when non-negative.
     * Because org.json's putOpt skips null values, a null name leaves "value" out. If a put fails,
     * the stack trace is printed and the partly filled object is still returned.
     */
    public JSONObject toJSON() {
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt(Param.ID, id);
            jo.putOpt(Param.VALUE, name);
            if (isChecked) {
                jo.putOpt(Param.CHECKED, isChecked);
            }
            if (count >= 0) {
                jo.putOpt(Param.COUNT, count);
            }
            if (isPopular) {
                jo.put(Param.IS_POPULAR, isPopular);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isCheckedByDefault() {
        return isChecked;
    }

    @Override
    public boolean hasCount(){
        return count >= 0;
    }

    @Override
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public boolean isPopular() {
        return isPopular;
    }

    public void setPopular(boolean isPopular) {
        this.isPopular = isPopular;
    }

    /**
     * Key names shared by the JSON constructors and toJSON, so both sides stay in step.
     */
    private static class Param {
        static final String ID = "id";
        static final String VALUE = "value";
        static final String CHECKED = "checked";
        static final String COUNT = "count";
        static final String IS_POPULAR = "is_popular";
    }
}

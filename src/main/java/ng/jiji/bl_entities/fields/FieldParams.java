package ng.jiji.bl_entities.fields;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base field description loaded from and written to JSON; the required flag comes from the
 * validators.
 */
public abstract class FieldParams implements Cloneable, IFieldParams {

    private int id;
    private int parentId;
    private String name;
    private String dataType;
    private String title;
    private String inputType;
    private String placeholder;
    private String unit;
    private List<ValidatorNew> validationList;
    private List<? extends FieldValue> valueList;
    private List<String> footnoteList;
    /**
     * Computed once in each constructor from validationList; a later load() through
     * setParamsFromAttribute does not change it.
     */
    private final boolean isRequired;
    private boolean readOnly = false;

    private List<FieldChoice> choices;

    protected FieldParams(
            int id,
            int parentId,
            String name,
            String dataType,
            String title,
            String inputType,
            String placeholder,
            String unit,
            List<ValidatorNew> validationList,
            List<? extends FieldValue> valueList,
            List<String> footnoteList
    ) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.dataType = dataType;
        this.title = title;
        this.inputType = inputType;
        this.placeholder = placeholder;
        this.unit = unit;
        this.validationList = validationList;
        this.valueList = valueList;
        this.footnoteList = footnoteList;

        // Must run after validationList is assigned.
        this.isRequired = hasRequiredValidator();
    }

    /**
     * Copy constructor. Lists and choices are shared by reference, and isRequired is recomputed
     * from the shared validators.
     */
    protected FieldParams(FieldParams params, String nameFormat) {
        if (nameFormat != null) {
            name = String.format(nameFormat, params.name);
        } else {
            name = params.name;
        }

        dataType = params.dataType;
        title = params.title;
        inputType = params.inputType;
        placeholder = params.placeholder;
        id = params.id;
        parentId = params.parentId;
        unit = params.unit;
        readOnly = params.readOnly;

        validationList = params.validationList;
        valueList = params.valueList;
        footnoteList = params.footnoteList;

        isRequired = hasRequiredValidator();

        choices = params.choices;
    }

    /**
     * load() is overridable and runs here, before subclass fields are initialized.
     */
    protected FieldParams(JSONObject object, String nameFormat) {
        if (object != null) {
            load(object, nameFormat);
            isRequired = hasRequiredValidator();
        } else {
            isRequired = false;
        }
    }

    private boolean hasRequiredValidator() {
        if (validationList == null) {
            return false;
        }

        for (IValidator validator : validationList) {
            if (validator instanceof ValidatorNew.Required) {
                return true;
            }
        }

        return false;
    }

    public FieldParams readOnly() {
        readOnly = true;
        return this;
    }

    /**
     * nameFormat is reused to hold the result. With format "attr_%s" and name "color" it gives
     * "attr_color". With no "name" key the field name becomes nameFormat itself, or null.
     */
    protected void load(JSONObject object, String nameFormat) {
        String fieldName = JSON.optString(object, Params.NAME);
        if (fieldName != null) {
            nameFormat = nameFormat == null ? fieldName : String.format(nameFormat, fieldName);
        }

        name = nameFormat;
        dataType = JSON.optString(object, Params.DATA_TYPE, DataType.UNKNOWN);
        title = JSON.optString(object, Params.TITLE);
        // Falls back to the "label" key.
        if (title == null) {
            title = JSON.optString(object, "label");
        }
        inputType = JSON.optString(object, Params.INPUT_TYPE, "unknown");
        placeholder = JSON.optString(object, Params.PLACEHOLDER);
        // Falls back to the "hint" key.
        if (placeholder == null) {
            placeholder = JSON.optString(object, Params.HINT);
        }
        // Missing id gives 0; missing parent_id gives -1.
        id = object.optInt(Params.ID);
        parentId = object.optInt(Params.PARENT_ID, -1);
        unit = JSON.optString(object, Params.UNIT);
        readOnly = object.optBoolean(Params.READ_ONLY, false);

        JSONArray validationArray = object.optJSONArray(Params.VALIDATION);
        if (validationArray != null) {
            List<ValidatorNew> validators = new ArrayList<>();
            for (int i = 0; i < validationArray.length(); i++) {
                // Per-element try: one unparsable validator is skipped, and null results are
                // dropped.
                try {
                    ValidatorNew validator = ValidatorNew.parse(validationArray.getJSONObject(i));
                    if (validator != null) {
                        validators.add(validator);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            validationList = validators;
        } else {
            validationList = null;
        }

        JSONArray choicesArray = object.optJSONArray("choices");
        // Replaced only when "choices" is present; otherwise the previous choices stay, which
        // matters when reloading.
        if (choicesArray != null) {
            FieldValuesConverter converter = new FieldValuesConverter();
            choices = converter.parseChoices(choicesArray);
        }

        JSONArray valuesArray = object.optJSONArray(Params.VALUES);
        if (valuesArray == null) {
            // Older key name, used only when "values" is missing.
            valuesArray = object.optJSONArray("possible_values");
        }
        JSONArray popularsArray = object.optJSONArray(Params.POPULAR_VALUES);
        // Values are kept only for top-level fields (parentId <= 0); with popular values present,
        // the two lists are merged with popular entries first.
        if ((valuesArray != null || popularsArray != null) && parentId <= 0) {
            FieldValuesConverter converter = new FieldValuesConverter();
            valueList =
                    popularsArray != null ? converter.parse(valuesArray, popularsArray) :
                            converter.parse(valuesArray);

        } else {
            valueList = null;
        }

        // isNull is true for both a missing key and JSON null; either way the current footnotes
        // are left unchanged.
        if (!object.isNull(Params.FOOTNOTES)) {
            JSONArray footnotesArray = object.optJSONArray(Params.FOOTNOTES);
            if (footnotesArray == null) {
                String footnotesStr = JSON.optString(object, Params.FOOTNOTES);
                if (footnotesStr != null) {
                    // A single string footnote becomes a one-element list.
                    footnotesArray = new JSONArray().put(footnotesStr);
                }
            }
            if (footnotesArray != null) {
                footnoteList = new ArrayList<>();
                try {
                    for (int i = 0; i < footnotesArray.length(); i++) {
                        footnoteList.add(footnotesArray.optString(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                footnoteList = null;
            }
        }
    }

    /**
     * putOpt skips null values. The raw title and placeholder are written without the required "*"
     * suffix, and popular values go out inside "values" with their is_popular flag.
     */
    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(Params.NAME, name);
            jsonObject.putOpt(Params.DATA_TYPE, dataType);
            jsonObject.putOpt(Params.TITLE, title);
            jsonObject.putOpt(Params.INPUT_TYPE, inputType);
            jsonObject.putOpt(Params.PLACEHOLDER, placeholder);
            jsonObject.putOpt(Params.ID, id);
            jsonObject.putOpt(Params.PARENT_ID, parentId);
            jsonObject.putOpt(Params.UNIT, unit);
            jsonObject.putOpt(Params.READ_ONLY, readOnly);

            if (validationList != null) {
                JSONArray validationArray = new JSONArray();
                for (ValidatorNew validator : validationList) {
                    validationArray.put(validator.toJSON());
                }
                jsonObject.putOpt(Params.VALIDATION, validationArray);
            } else {
                jsonObject.remove(Params.VALIDATION);
            }
            if (valueList != null) {
                JSONArray valueArray = new JSONArray();
                for (FieldValue value : valueList) {
                    valueArray.put(value.toJSON());
                }
                jsonObject.putOpt(Params.VALUES, valueArray);
            } else {
                jsonObject.remove(Params.VALUES);
            }

            if (choices != null) {
                JSONArray choicesJSON = new JSONArray();
                for (FieldChoice c : choices) {
                    choicesJSON.put(c.toJSON());
                }
                jsonObject.put("choices", choicesJSON);
            }

            if (footnoteList != null) {
                JSONArray footnoteArray = new JSONArray();
                for (String str : footnoteList) {
                    footnoteArray.put(str);
                }
                jsonObject.putOpt(Params.FOOTNOTES, footnoteArray);
            } else {
                jsonObject.remove(Params.FOOTNOTES);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getParentId() {
        return parentId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @Override
    public String getTitle() {
        // Required fields get "*" appended, e.g. "Price" becomes "Price*". A missing title stays
        // null.
        return isRequired && title != null ? (title + "*") : title;
    }

    @Override
    public String getInputType() {
        return inputType;
    }

    @Override
    public String getPlaceholder() {
        return isRequired && placeholder != null ? (placeholder + "*") : placeholder;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    @Override
    public List<? extends IValidator> getValidationList() {
        return validationList;
    }

    @Override
    public List<? extends FieldValue> getValueList() {
        return valueList;
    }

    @Override
    public List<String> getFootnoteList() {
        return footnoteList;
    }

    @Override
    public void setParamsFromAttribute(IFieldParams anotherParams) {
        // Reloads from the other field's JSON with no name format, so names are copied as they
        // are. isRequired stays as built, and choices and footnotes are kept when the other has
        // none.
        load(anotherParams.toJSON(), null);
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    protected void setName(String name) {
        this.name = name;
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    protected void setInputType(String inputType) {
        this.inputType = inputType;
    }

    @Override
    public List<FieldChoice> getChoices() {
        return choices;
    }

    /**
     * Uses the title, then the placeholder, then "", each with the required "*". E.g. title
     * "Mileage", unit "km", required gives "Mileage*, km".
     */
    public String getLabel(boolean withUnit) {
        String label = getTitle();
        if (label == null) {
            label = getPlaceholder();
        }
        if (label == null) {
            label = "";
        }

        if (withUnit && getUnit() != null) {
            label += ", " + getUnit();
        }

        return label;
    }

    private static class Params {
        static final String NAME = "name";
        static final String DATA_TYPE = "data_type";
        static final String TITLE = "title";
        static final String INPUT_TYPE = "input_type";
        static final String PLACEHOLDER = "placeholder";
        static final String ID = "id";
        static final String PARENT_ID = "parent_id";
        static final String UNIT = "unit";
        static final String READ_ONLY = "read_only";
        static final String HINT = "hint";
        static final String VALIDATION = "validation";
        static final String VALUES = "values";
        static final String POPULAR_VALUES = "popular_values";
        static final String FOOTNOTES = "footnotes";
    }


}

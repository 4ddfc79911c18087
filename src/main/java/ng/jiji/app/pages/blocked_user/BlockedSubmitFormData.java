package ng.jiji.app.pages.blocked_user;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.bl_entities.fields.AttributeFieldParams;
import ng.jiji.bl_entities.fields.FieldValue;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.bl_entities.fields.ValidatorNew;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed form description for a blocked user: the doc type select field, its values, an alert, the
 * doc types already on moderation, and one field list per doc type id.
 */
public class BlockedSubmitFormData {

    private AttributeFieldParams docTypeParam;
    private final List<IFieldValue> moderationInfo = new ArrayList<>();
    private final List<IFieldValue> docTypes = new ArrayList<>();
    private SparseArray<List<AttributeFieldParams>> formFields = new SparseArray<>();
    private String alert;

    public BlockedSubmitFormData(JSONObject json) {
        JSONArray mainInfo = json.optJSONArray("main");
        if (mainInfo != null && mainInfo.length() > 0) {
            JSONObject docTypeFieldParams = mainInfo.optJSONObject(0);
            if (docTypeFieldParams != null) {
                // Validators come from the top-level "validation" array, not from the doc type
                // entry. A single Required validator is used only when that key is missing; an
                // empty array gives no validators at all.
                List<ValidatorNew> validators = parseValidationList(json.optJSONArray("validation"));
                if (validators == null) {
                    validators = new ArrayList<>();
                    validators.add(new ValidatorNew.Required("This field is required"));
                }

                // Each missing key falls back to its default, so the select field is always built
                // once the first "main" entry is an object.
                docTypeParam = new AttributeFieldParams(
                        JSON.optString(docTypeFieldParams,
                                "name", "doc_type"),
                        JSON.optString(docTypeFieldParams,
                                "title", "Choose doc type"),
                        JSON.optString(docTypeFieldParams,
                                "placeholder", "Choose doc type"),
                        JSON.optString(docTypeFieldParams,
                                "input_type", "single_select"),
                        JSON.optString(docTypeFieldParams,
                                "data_type", "int"),
                        validators);

                JSONArray docTypeValues = docTypeFieldParams.optJSONArray("values");
                if (docTypeValues != null) {
                    for (int i = 0; i < docTypeValues.length(); i++) {
                        this.docTypes.add(new FieldValue(docTypeValues.optJSONObject(i)));
                    }
                }
            }
        }

        alert = JSON.optString(json, "alert");

        // This must run after docTypes is filled, since ids are resolved against it. Ids with no
        // matching doc type are dropped, and a non-numeric entry reads as 0.
        JSONArray docTypesOnModeration = json.optJSONArray("doc_types_on_moderation");
        if (docTypesOnModeration != null) {
            for (int i = 0; i < docTypesOnModeration.length(); i++) {
                IFieldValue docType = findDocType(docTypesOnModeration.optInt(i, 0));
                if (docType != null) {
                    moderationInfo.add(docType);
                }
            }
        }

        JSONArray forms = json.optJSONArray("forms");
        if (forms != null) {

            for (int i = 0; i < forms.length(); i++) {

                JSONObject fields = forms.optJSONObject(i);
                if (fields == null) {
                    continue;
                }

                // A form without "doc_type" is stored under 0. A later form with the same id
                // replaces the earlier one.
                int docType = fields.optInt("doc_type", 0);
                List<AttributeFieldParams> formFieldsList = new ArrayList<>();

                JSONArray formObject = fields.optJSONArray("form");
                if (formObject != null) {

                    for (int j = 0; j < formObject.length(); j++) {
                        JSONObject fieldObject = formObject.optJSONObject(j);
                        String fieldName = JSON.optString(fieldObject, "name");
                        // Fields without a name are skipped.
                        if (fieldName == null) {
                            continue;
                        }

                        String inputType = JSON.optString(fieldObject, "input_type");
                        String dataType = JSON.optString(fieldObject, "data_type", "str");

                        // With no input type, it is inferred from the field name: file-like names
                        // become "file" and every other name becomes "input".
                        if (inputType == null) {
                            switch (fieldName) {
                                case "file":
                                case "doc":
                                case "document":
                                case "files":
                                case "documents":
                                case "image":
                                case "images":
                                    inputType = "file";
                                    break;
                                case "email":
                                    // The email and phone data types apply only if dataType is
                                    // still null here, despite the "str" default above.
                                    if (dataType == null) {
                                        dataType = "str_email";
                                    }
                                    inputType = "input";
                                    break;
                                case "phone":
                                    if (dataType == null) {
                                        dataType = "str_phone";
                                    }
                                    inputType = "input";
                                    break;
                                default:
                                    inputType = "input";
                            }
                        }

                        formFieldsList.add(new AttributeFieldParams(
                                fieldName,
                                JSON.optString(fieldObject, "title", ""),
                                JSON.optString(fieldObject, "placeholder", ""),
                                inputType,
                                dataType,
                                parseValidationList(fieldObject.optJSONArray("validation"))
                        ));
                    }

                    // A list is stored only when "form" is an array. It can be empty if every
                    // entry lacked a name.
                    formFields.put(docType, formFieldsList);
                }
            }
        }
    }

    /**
     * Linear search where the first matching id wins; returns null when nothing matches.
     */
    private IFieldValue findDocType(int docTyeId) {
        List<IFieldValue> list = this.docTypes;
        if (list == null) {
            return null;
        }
        for (IFieldValue o : list) {
            if (o.getId() == docTyeId) {
                return o;
            }
        }
        return null;
    }

    /**
     * Returns null when the array is absent, which callers treat differently from an empty list.
     * Entries that throw or parse to null are skipped, so one bad entry does not drop the rest.
     */
    private List<ValidatorNew> parseValidationList(JSONArray validation) {
        if (validation == null) {
            return null;
        }
        List<ValidatorNew> validation1 = new ArrayList<>();
        for (int i = 0; i < validation.length(); i++) {
            try {
                ValidatorNew validatorNew = ValidatorNew.parse(validation.getJSONObject(i));
                if (validatorNew != null) {
                    validation1.add(validatorNew);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return validation1;
    }

    /**
     * can be null
     */
    public List<AttributeFieldParams> getFormFieldParams(int docType) {
        return formFields.get(docType);
    }

    public String getAlert() {
        return alert;
    }

    public List<IFieldValue> getDocTypesOnModeration() {
        // Returns the live list. SubmitDocumentsPresenter appends to it after a successful submit.
        return moderationInfo;
    }

    public List<IFieldValue> getDocTypes() {
        return docTypes;
    }

    public AttributeFieldParams getDocTypeParam() {
        return docTypeParam;
    }

    public static class Parser implements IObjectParser<BlockedSubmitFormData> {
        @Override
        public BlockedSubmitFormData parse(String response, List<HttpHeader> headers) throws Exception {
            // Invalid JSON throws from the JSONObject constructor and propagates to the caller.
            return new BlockedSubmitFormData(new JSONObject(response));
        }

    }

}

/*
 * Describes a field's parameters: its identity, data and input types, display texts, validators,
 * values and footnotes. Default methods derive extendability from the input type and supply empty
 * choice and parent data for implementations that have none.
 */
package ng.jiji.bl_entities.fields;

import java.util.List;

import org.json.JSONObject;

/**
 * This is UI-independent parameters of a field
**/
public interface IFieldParams {

    int getId();
    int getParentId();
    String getName();
    String getDataType();
    String getTitle();
    String getInputType();
    String getPlaceholder();
    String getUnit();
    List<? extends IValidator> getValidationList();
    List<? extends IFieldValue> getValueList();
    List<String> getFootnoteList();
    JSONObject toJSON();
    void setParamsFromAttribute(IFieldParams anotherParams);
    boolean isReadOnly();
    IFieldParams cloneWithName(String name);

    /**
     * Only the input types "single_select_extend" and "input_extend" count as extendable. A switch
     * on a null String throws NullPointerException, so getInputType must not return null here.
     */
    default boolean isExtendable() {
        switch (getInputType()) {
            case "single_select_extend":
            case "input_extend":
                return true;

            default:
                return false;
        }
    }

    /**
     * Null rather than an empty list, so callers must check for null.
     */
    default List<FieldChoice> getChoices(){
        return null;
    }

    default int getExtendableParentId() {
        return 0;
    }

}

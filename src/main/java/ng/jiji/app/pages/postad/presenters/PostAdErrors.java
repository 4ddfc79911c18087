/*
 * Builds descriptive exceptions for parent-field lookups on the post-ad form. Each factory returns
 * a RuntimeException typed as Exception, and none of them throws it.
 */
package ng.jiji.app.pages.postad.presenters;

import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.categories.entities.Category;

class PostAdErrors {

    /**
     * The category appears in the message through its string form.
     */
    static Exception noParentField(int attrId, Category category) {
        return new RuntimeException("No parent field for attr_id=" + attrId + " in category=" + category);
    }

    /**
     * The message names the field type and id that were found instead of a parent field.
     */
    static Exception fieldIsNotParent(
            int attrId, Category category, String fieldType, int fieldId
    ) {
        return new RuntimeException("Field parent for field attr_id=" + attrId
                + " is not parent field in category=" + category
                + " but " + fieldType + " of " + fieldId);
    }

    /**
     * A null value is written into the message as the text "null".
     */
    static Exception parentValueIsNull(
            int attrId, Category category, IFieldValue value
    ) {
        return new RuntimeException("Parent attribute value is null for attr_id="
                + attrId + " in " + category + " val = " + (value == null ? "null" : value));
    }
}

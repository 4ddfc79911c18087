package ng.jiji.fields.fields;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;

/**
 * A document of the user's company (registration, PIN ...), attached like a file and uploaded on
 * its own.
 */
public class AttachedDocumentField extends AttachedFileField {

    public AttachedDocumentField(IFieldParams attribute) {
        super(attribute);
    }

    @Override
    public FieldType getType() {
        return FieldType.DOCUMENT;
    }
}

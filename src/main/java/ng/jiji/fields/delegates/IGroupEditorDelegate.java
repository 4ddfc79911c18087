/*
 * Callbacks for editing a fields group: active group, finished edits, removal.
 */
package ng.jiji.fields.delegates;

import ng.jiji.fields.fields.IFieldsGroup;

public interface IGroupEditorDelegate {
    IFieldsGroup getActiveGroup();
    void onGroupEditingFinished(IFieldsGroup group, boolean isNewGroup);

    void onGroupRemoved(IFieldsGroup group);
}

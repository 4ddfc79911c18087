/*
 * Keeps a list of repeated field groups, each built from the same template field parameters, and
 * lets the user add, edit, remove, undo or save one group at a time in an inline editor. Opening a
 * new or existing group makes it the active group, writes its current field values into a snapshot
 * and asks the picker delegate to open the picker. showInlineEditor draws every group plus the
 * editor for the active one. Undo and remove read the snapshot back into the active group's
 * fields, while save validates the group and drops the snapshot. activeGroup and
 * activeGroupValuesSnapshot are always set and cleared together.
 */
package ng.jiji.fields.fields;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.fields.delegates.IFieldViewFactory;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;
import ng.jiji.fields.delegates.IGroupInlineEditorDelegate;
import ng.jiji.utils.collections.Triple;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.group.IGroupInlineFieldView;
import ng.jiji.views.fields.group.IInlineGroupFieldViewDelegate;

import org.json.JSONObject;

public class MultiGroupField extends BaseFormField<IGroupInlineFieldView<IFieldsGroup>> implements
        IInlineGroupFieldViewDelegate<IFieldsGroup>, IGroupInlineEditorDelegate {

    /**
     * Groups in display order; showInlineEditor passes the active group's position in this list to
     * the view as its index.
     */
    private final List<IFieldsGroup> fieldGroups;
    private final List<? extends IFieldParams> templateFieldParams;
    private final IFormFieldFactory formFieldFactory;
    private final IFormFieldPickerDelegate pickerDelegate;

    /**
     * Group open in the editor, or null when none is open.
     */
    private IFieldsGroup activeGroup;
    /**
     * Field values of the active group as they were when it was opened, used to roll back edits on
     * undo or remove.
     */
    private MapSnapshotStream activeGroupValuesSnapshot;

    MultiGroupField(IFieldParams attribute, List<? extends IFieldParams> fieldParams,
            IFormFieldFactory formFieldFactory,
            IFormFieldPickerDelegate pickerDelegate) {
        super(attribute);
        this.pickerDelegate = pickerDelegate;
        this.formFieldFactory = formFieldFactory;
        fieldGroups = new ArrayList<>();
        templateFieldParams = fieldParams;
    }

    @Override
    protected void setupView(IGroupInlineFieldView<IFieldsGroup> view) {
        super.setupView(view);
        // The placeholder is the label unless it is missing or equals the title ignoring case;
        // then "Add " plus the uncapitalized title is used, e.g. title "Child" with placeholder
        // "child" gives "Add child", and with no title either, just "Add".
        CharSequence addButtonTitle = getAttribute().getPlaceholder();
        if (addButtonTitle == null) {
            if (getAttribute().getTitle() != null) {
                addButtonTitle = TextUtils.htmlFormat("Add %s",
                        TextUtils.uncapitalizeString(getAttribute().getTitle()));
            } else {
                addButtonTitle = "Add";
            }
        } else if (getAttribute().getTitle() != null) {
            if (addButtonTitle.toString().equalsIgnoreCase(getAttribute().getTitle())) {
                addButtonTitle = TextUtils.htmlFormat("Add %s",
                        TextUtils.uncapitalizeString(getAttribute().getTitle()));
            }
        }
        view.showAddLabel(addButtonTitle);
        view.setDelegate(this);
    }

    @Override
    public void showValue() {
        final List<Triple<String[], CharSequence, IFieldsGroup>> itemViewParams =
                Stream.of(fieldGroups).map(g ->
                        Triple.of(g.userReadableValues(), g.getError(), g))
                        .collect(Collectors.toList());
        withView(view -> view.showValuesWithErrors(itemViewParams));
    }

    @Override
    public String userReadableValue() {
        // Plural is a plain "s" suffix, so three groups titled "Child" read "3 Childs".
        return fieldGroups.size() + " " + getAttribute().getTitle() + "s";
    }

    @Override
    public void clearValue() {
        fieldGroups.clear();
        withView(IFieldView::clearValue);
    }

    @Override
    public boolean readValidationError(Map<String, ? extends CharSequence> fieldErrors) {
        // An error whose key starts with any template field name is shown as this field's own
        // error; the first match ends the search and true is returned, otherwise the base class
        // handles the map.
        if (templateFieldParams != null && !templateFieldParams.isEmpty()) {
            for (Map.Entry<String, ? extends CharSequence> entry : fieldErrors.entrySet()) {
                for (IFieldParams fieldParam : templateFieldParams) {
                    if (entry.getKey().startsWith(fieldParam.getName())) {
                        showFieldError(entry.getValue());
                        return true;
                    }
                }
            }
        }
        return super.readValidationError(fieldErrors);
    }

    /**
     * Each template parameter is cloned with a null name before the factory builds a field from
     * it, so every group gets its own field instances; the group is appended to the end.
     */
    IFieldsGroup addChildGroup() {
        final List<BaseFormField<?>> formFields =
                Stream.of(templateFieldParams).map(f -> f.cloneWithName(null))
                        .map(formFieldFactory::createFormField)
                        .collect(Collectors.toList());
        final IFieldsGroup group = new GroupFields(formFields);
        fieldGroups.add(group);
        return group;
    }

    @Override
    public void openAddNewGroup() {
        showFieldError(null);
        activeGroup = addChildGroup();
        // Marking it new makes undo remove the group rather than restore it.
        activeGroup.setIsNew(true);
        activeGroupValuesSnapshot = new MapSnapshotStream(JSON.wrap(new JSONObject()));
        activeGroupValuesSnapshot.writeList(templateFieldParams, activeGroup.getFields());
        pickerDelegate.openFieldValuePicker(this);
    }

    @Override
    public void openEditGroup(IFieldsGroup item) {
        showFieldError(null);
        // An item not in the list clears the active state and opens no picker.
        if (fieldGroups.indexOf(item) >= 0) {
            activeGroup = item;
            activeGroupValuesSnapshot = new MapSnapshotStream(JSON.wrap(new JSONObject()));
            activeGroupValuesSnapshot.writeList(templateFieldParams, activeGroup.getFields());
            pickerDelegate.openFieldValuePicker(this);
        } else {
            activeGroup = null;
            activeGroupValuesSnapshot = null;
        }
    }

    @Override
    public void removeGroup(IFieldsGroup item) {
        showFieldError(null);
        fieldGroups.remove(item);
        // Only when the removed group is the active one are its fields restored from the snapshot
        // and the active state cleared; removing another group leaves the open editor alone.
        if (activeGroup == item && activeGroupValuesSnapshot != null) {
            activeGroupValuesSnapshot.readList(templateFieldParams, activeGroup.getFields());
            activeGroup = null;
            activeGroupValuesSnapshot = null;
        }
        notifyFieldValueChanged();
        showValue();
    }

    @Override
    public void undoGroupEdit(IFieldsGroup item) {
        showFieldError(null);
        // A new group is dropped entirely, while an existing active group gets its snapshot values
        // read back into its fields.
        if (item.isNew()) {
            fieldGroups.remove(item);
        } else if (activeGroup == item && activeGroupValuesSnapshot != null) {
            activeGroupValuesSnapshot.readList(templateFieldParams, activeGroup.getFields());
        }
        activeGroup = null;
        activeGroupValuesSnapshot = null;
        showValue();
    }

    @Override
    public boolean validateValue() {
        // Errors are recomputed with findFirstValidationError rather than read with getError, and
        // the view is only redrawn when at least one group fails; an empty list is valid.
        final List<Triple<String[], CharSequence, IFieldsGroup>> createdGroupToDrawIndicators =
                Stream.of(fieldGroups)
                        .map(g -> Triple.of(g.userReadableValues(), g.findFirstValidationError(), g))
                        .toList();
        if (Stream.of(createdGroupToDrawIndicators).filter(g -> g.middle != null)
                .findFirst().isPresent()) {
            withView(view -> view.showValuesWithErrors(createdGroupToDrawIndicators));
            return false;
        }
        return true;
    }

    @Override
    public CharSequence findFirstValidationError() {
        return Stream.of(fieldGroups)
                .map(IFieldsGroup::findFirstValidationError)
                .withoutNulls().findFirst().orElse(null);
    }

    @Override
    public void saveGroup(IFieldsGroup item) {
        // A group that fails validation stays active and keeps its new flag and snapshot, so undo
        // still works.
        if (item.validateGroup()) {
            item.setIsNew(false);
            activeGroup = null;
            activeGroupValuesSnapshot = null;
            notifyFieldValueChanged();
            showValue();
            withView(IGroupInlineFieldView::scrollIntoView);
        }
    }

    @Override
    public void showInlineEditor(IFieldViewFactory fieldViewFactory) {
        if (activeGroup != null && fieldGroups != null) {
            final int activeIndex = fieldGroups.indexOf(activeGroup);
            // Draws nothing if the active group was removed from the list meanwhile.
            if (activeIndex >= 0) {
                final List<Triple<String[], CharSequence, IFieldsGroup>> createdGroupToDrawIndicators =
                        Stream.of(fieldGroups)
                                .map(g -> Triple.of(g.userReadableValues(), g.getError(), g))
                                .collect(Collectors.toList());
                withView(view -> {
                    view.showValuesWithErrors(createdGroupToDrawIndicators);
                    view.showGroupEditor(activeIndex, activeGroup,
                            fieldViewFactory.createAndBindFieldViews(activeGroup.getFields()),
                            activeGroup.isNew());
                });
                // Existing groups are validated after the editor is shown so their errors appear
                // at once, while new groups are not, so blank fields show no errors yet.
                if (!activeGroup.isNew()) {
                    activeGroup.validateGroup();
                }
            }
        }
    }

    /**
     * Returns the live list, so callers that change it change this field's groups.
     */
    List<IFieldsGroup> getGroups() {
        return fieldGroups;
    }

    List<? extends IFieldParams> getChildFieldsParams() {
        return templateFieldParams;
    }

    @Override
    public FieldType getType() {
        return FieldType.MULTI_GROUP;
    }
}

package ng.jiji.views.fields.group;

/**
 * What the user does with the groups of a multi-group field.
 */
public interface IInlineGroupFieldViewDelegate<T> {

    void openAddNewGroup();

    void openEditGroup(T item);

    void removeGroup(T item);

    void undoGroupEdit(T item);

    void saveGroup(T item);
}

/*
 * Shows an inline group editor using the given field view factory.
 */
package ng.jiji.fields.delegates;

public interface IGroupInlineEditorDelegate {
    void showInlineEditor(IFieldViewFactory viewFactory);
}

/*
 * Turns a collection of attributed form fields into a list of bound views.
 */
package ng.jiji.fields.delegates;

import android.view.View;

import java.util.Collection;
import java.util.List;

import ng.jiji.fields.fields.IAttributedFormField;

public interface IFieldViewFactory {
    List<? extends View> createAndBindFieldViews(Collection<? extends IAttributedFormField> fields);
}

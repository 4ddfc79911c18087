/*
 * Merges the base page view and form field picker delegate contracts into one type.
 */
package ng.jiji.app.common.page.form.view;

import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;

public interface IBaseFormView extends IBasePageView, IFormFieldPickerDelegate {
}

/*
 * Contract the company settings page implements so its presenter can render form fields, point at
 * invalid ones, show a message dialog and toggle loading.
 */
package ng.jiji.app.pages.settings.company_settings;

import java.util.List;

import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.fields.fields.BaseFormField;

public interface IUserCompanySettingsView extends IBasePageView {

    void showFields(List<? extends BaseFormField<?>> fields, boolean animate);

    void showInvalidFields(List<? extends BaseFormField<?>> invalid);

    void showMessage(String title, String message);

    void setLoadingState(boolean loading);

}

/*
 * Callbacks the company form presenter uses to drive its page: showing the avatar, the fields, the
 * invalid fields and errors, setting new or edit labels, and navigating.
 */
package ng.jiji.app.pages.agent.postcompany.view;

import java.util.List;

import ng.jiji.agent.entities.Company;
import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.fields.fields.BaseFormField;

public interface IAgentPostCompanyView extends IBasePageView {

  void showCompanyAvatar(String photoUrl);

  void showCompanyFields(List<? extends BaseFormField<?>> fields);

  void showInvalidFields(List<? extends BaseFormField<?>> invalidFields);

  void openCompanies();

  void openCompanyAds(Company company);

  void showCompanyNewState(boolean isNew);

  void showCompanyError(String error);

}

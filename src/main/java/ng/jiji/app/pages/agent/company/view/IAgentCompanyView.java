package ng.jiji.app.pages.agent.company.view;

import android.content.DialogInterface;

import java.util.List;

import ng.jiji.agent.entities.AgentAd;
import ng.jiji.agent.entities.Company;
import ng.jiji.app.common.page.base.view.IBasePageView;

/**
 * The company page as AgentCompanyPresenter drives it.
 */
public interface IAgentCompanyView extends IBasePageView {

    void showCompany(Company company);

    void showCompanyAds(List<AgentAd> ads, boolean replace);

    void showLoadingState(boolean loading);

    void setAllowRefresh(boolean value);

    void confirmSudoSu(String title, String message, String yes, DialogInterface.OnClickListener onClick);
}

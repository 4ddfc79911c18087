/*
 * Callbacks the report-abuse presenter drives: choosing and showing an abuse reason, previewing
 * the reported ad, and reporting the send outcome.
 */
package ng.jiji.app.pages.report_abuse;

import java.util.List;

import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.bl_entities.ad.Ad;

public interface IReportAbuseView extends IBasePageView {

    void showReportReasonPicker(List<AbuseType> values, AbuseType selected);

    void showAbuseType(AbuseType reason);

    void showAd(Ad ad);

    void showSuccess(String message);

    void showError(String error);

}

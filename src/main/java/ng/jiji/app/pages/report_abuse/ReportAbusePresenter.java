package ng.jiji.app.pages.report_abuse;

import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.api.PageRequest;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.networking.base.OnFinish;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportAbusePresenter extends BasePresenter<IReportAbuseView> {

    private ReportAbuseModel model;

    private AbuseType currentAbuseType;

    /**
     * Callback shared by both report endpoints. It does nothing once the view is gone, and lets
     * the view's generic handler consume failures first.
     */
    private OnFinish onFinish = (object, status) -> {
        if (view == null) return;

        if (view.handleError(status, object)) return;

        // A response without "status" counts as success. The message comes from a string "error"
        // or the first entry of error.text; anything else gets the generic text.
        if (object.optString("status", "ok").equals("error")) {
            Object err = object.opt("error");
            String errStr = null;
            if (err != null) {
                if (err instanceof String) {
                    errStr = (String) err;
                } else if (err instanceof JSONObject) {
                    JSONObject errObj = (JSONObject) err;
                    JSONArray errArr = errObj.optJSONArray("text");
                    if (errArr != null && errArr.length() > 0) {
                        errStr = errArr.optString(0, null);
                    }
                }
            }
            if (errStr == null)
                errStr = "You cannot send report at the moment!";

            view.showError(errStr);
        } else {
            view.showSuccess("Your report has been sent successfully!");
        }
    };


    ReportAbusePresenter(IReportAbuseView view) {
        super(view);
    }


    /**
     * Must run before present() and any method that reads the model.
     */
    public void setInitialData(PageRequest request){
        model = new ReportAbuseModel(request);
    }

    public void present() {
        view.showAd(model.getReportAd());
    }

    void sendReport(String comment) {
        if (currentAbuseType == null) {
            view.showInstantMessage(1000, "Please select report reason...");
        }

        try {
            JSONObject data = new JSONObject()
                    .put("type", currentAbuseType.getId())
                    .put("text", comment);

            // The id is posted to the endpoint chosen by mode. A mode other than ABUSE_ADVERT or
            // ABUSE_USER sends nothing.
            int targetId = model.getReportId();

            switch (model.getMode()) {
                case ReportAbusePage.ABUSE_ADVERT:
                    JijiApp.app().getApi()
                            .advertReportAbuse(targetId, data, onFinish);
                    break;
                case ReportAbusePage.ABUSE_USER:
                    JijiApp.app().getApi()
                            .userReportAbuse(targetId, data, onFinish);
                    break;
            }
        } catch (Exception ignored) {}
    }

    void setAbuseType(AbuseType type) {
        currentAbuseType = type;
        // The choice is stored even when the view is gone or finishing; only the display update is
        // skipped.
        if (view != null && !view.isFinishing())
            view.showAbuseType(type);
    }

    void openReportReasonPicker() {
        List<AbuseType> values = model.getFilteredAbuseTypes();
        // A null or empty list is treated as still loading, so the user gets a wait message
        // instead of an empty picker.
        if (values == null || values.isEmpty()) {
            view.showInstantMessage(1000, "Loading, please wait...");
        } else {
            view.showReportReasonPicker(values, currentAbuseType);
        }
    }
}

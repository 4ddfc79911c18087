package ng.jiji.app.pages.agent.postcompany;

import android.os.Bundle;

import com.annimon.stream.Stream;

import java.util.Arrays;
import java.util.List;

import ng.jiji.agent.entities.Company;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.fields.DefaultFormFieldFactory;
import ng.jiji.app.pages.agent.postcompany.model.AgentCompanyFormFields;
import ng.jiji.app.pages.agent.postcompany.model.AgentPostCompanyModel;
import ng.jiji.app.pages.agent.postcompany.view.IAgentPostCompanyView;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.MapSnapshotStream;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * The company form: fills the fields from the company, checks them, uploads the company (created
 * or updated) and then its picture, and keeps the company in AgentDB.
 */
public class AgentPostCompanyPresenter extends BasePresenter<IAgentPostCompanyView> {

    private AgentPostCompanyModel model;
    private List<BaseFormField<?>> fields;

    public AgentPostCompanyPresenter(IAgentPostCompanyView view) {
        super(view);
    }

    public void setInitialData(PageRequest request, Bundle savedState) {
        model = new AgentPostCompanyModel(view.getApplicationContext(), request);
        model.restoreState(savedState);
        fields = new DefaultFormFieldFactory()
                .createFieldsList(Arrays.asList(AgentCompanyFormFields.getCompanyAttributes()));
        new MapSnapshotStream(JSON.wrap(model.getCompany().getData())).readList(fields);
    }

    public void present() {
        view.showCompanyNewState(isNewCompany());
        view.showCompanyFields(fields);
        String pending = model.getPendingImageFile();
        view.showCompanyAvatar(pending != null ? pending : model.getCompany().imageUrl());
    }

    /**
     * True until the company has been stored or uploaded once (the title reads it before
     * setInitialData).
     */
    public boolean isNewCompany() {
        return model == null || (model.getCompany().getOfflineId() <= 0 && model.getCompany().getRealId() <= 0);
    }

    private JSONObject fieldValues() {
        JSONObject json = new JSONObject();
        new MapSnapshotStream(JSON.wrap(json)).writeList(fields);
        return json;
    }

    public void saveToState(Bundle outState) {
        if (model == null) return;
        model.getCompany().updateWithJSON(fieldValues());
        model.saveState(outState);
    }

    public void postCompany() {
        List<BaseFormField<?>> invalid = Stream.of(fields)
                .filter(field -> !field.validateValue())
                .toList();
        if (!invalid.isEmpty()) {
            view.showInvalidFields(invalid);
            return;
        }
        JSONObject values = fieldValues();
        Company company = model.getCompany();
        company.updateWithJSON(values);
        view.callbacks().progressShow(R.string.loading);
        model.postCompany(values, (result, status) -> {
            try {
                view.callbacks().progressHide();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (handleError(status, result)) {
                return;
            }
            if (status != Status.S_OK || result == null
                    || !"ok".equals(JSON.optString(result, "status", "ok"))) {
                String error = JSON.optString(result, "error", "The company has not been saved");
                company.setLastError(error);
                view.showCompanyError(error);
                return;
            }
            JSONObject remote = result.optJSONObject("result");
            model.updateWithRemoteCompanyData(remote != null ? remote : result);
            model.saveCompanyToCache();
            if (model.getPendingImageFile() != null) {
                uploadPendingImage(null);
            }
            view.openCompanyAds(company);
        });
    }

    /**
     * A picked picture: shown at once, uploaded at once for an uploaded company, otherwise after
     * the company is.
     */
    public void postCompanyImage(String filePath, OnFinish onFinish) {
        model.setPendingImageFilePath(filePath);
        view.showCompanyAvatar(filePath);
        if (model.getCompany().getRealId() > 0) {
            uploadPendingImage(onFinish);
        }
    }

    private void uploadPendingImage(OnFinish onFinish) {
        model.uploadCompanyImage(model.getPendingImageFile(), (result, status) -> {
            if (status == Status.S_OK && result != null
                    && "ok".equals(JSON.optString(result, "status", "ok"))) {
                model.savePendingImageAsCompanyImage();
                JSONObject remote = result.optJSONObject("result");
                if (remote != null) {
                    model.updateWithRemoteCompanyData(remote);
                }
                model.saveCompanyToCache();
            } else if (!handleError(status, result)) {
                view.showCompanyError(JSON.optString(result, "error", "The picture has not been uploaded"));
            }
            if (onFinish != null) {
                onFinish.onFinish(result, status);
            }
        });
    }
}

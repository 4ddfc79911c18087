/*
 * Holds the company being created or edited on the agent form, plus any image picked for it, and
 * links it to the local agent database and the CRM API. The constructor may load a stored company,
 * and restoreState and saveState carry it through a Bundle. postCompany and uploadCompanyImage
 * send data keyed by the company's real id, and saveCompanyToCache writes it back locally.
 */
package ng.jiji.app.pages.agent.postcompany.model;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import ng.jiji.agent.entities.Company;
import ng.jiji.app.JijiApp;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.storage.dbs.AgentDB;
import ng.jiji.networking.base.OnFinish;

import org.json.JSONObject;

public class AgentPostCompanyModel {
  private Context appContext;
  private Company company;
  private String pendingImageFilePath;
  private Uri cameraImageUri;

  /**
   * An id of zero or less, or an id with no stored company, leaves a blank Company built with 0,
   * so company is never null after construction.
   */
  public AgentPostCompanyModel(Context appContext, PageRequest request) {
    if (request.getId() > 0) {
      company = getCompanyByOfflineId(appContext, request.getId());
    }
    if (company == null) {
      company = new Company(0);
    }
    this.appContext = appContext;
  }

  public void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("company_image_uri")) {
        cameraImageUri = Uri.parse(savedInstanceState.getString("company_image_uri"));
      }
      if (savedInstanceState.containsKey("last_company")){
        try {
          // The saved JSON replaces whatever the constructor loaded. If parsing fails, the error
          // is only printed and the saved ids below are still applied.
          company.setData(new JSONObject(savedInstanceState.getString("last_company")));
        } catch (Exception e){
          e.printStackTrace();
        }
        if (savedInstanceState.containsKey("last_company_id"))
          company.setOfflineId(savedInstanceState.getInt("last_company_id"));
        if (savedInstanceState.containsKey("last_company_real_id"))
          company.setRealId(savedInstanceState.getLong("last_company_real_id"));
      }
    }
  }

  private Company getCompanyByOfflineId(Context context, int offlineId) {
    AgentDB db = new AgentDB(context);
    Company resultAd = db.getCompany(offlineId);
    db.close();
    return resultAd;
  }

  /**
   * Writes the keys that restoreState reads back. The image URI is written only when a camera
   * image exists.
   */
  public void saveState(Bundle outState) {
    if (cameraImageUri != null)
      outState.putString("company_image_uri", cameraImageUri.toString());
    outState.putString("last_company", company.toString());
    outState.putInt("last_company_id", company.getOfflineId());
    outState.putLong("last_company_real_id", company.getRealId());
  }

  public Company getCompany() {
    return company;
  }

  public void postCompany(JSONObject jsonCompany, OnFinish onFinish) {
    JijiApp.app().getApiCrm().agentUploadCompany(
        company.getRealId(),
        jsonCompany,
        onFinish
        );
  }

  public void saveCompanyToCache(){
    AgentDB adsDB = new AgentDB(appContext);
    company.setLastError(null);
    adsDB.saveCompany(company, 1);
    adsDB.close();
  }

  public void uploadCompanyImage(String file, OnFinish onFinish) {
    JijiApp.app().getApiCrm().updateCompanyAvatar(
        company.getRealId(),
        file,
        onFinish
    );
  }

  public void updateWithRemoteCompanyData(JSONObject responseJson) {
    company.updateWithJSON(responseJson);
  }

  public void setPendingImageFilePath(String filepath) {
    pendingImageFilePath = filepath;
  }

  public String getPendingImageFile() {
    return pendingImageFilePath;
  }

  public void savePendingImageAsCompanyImage() {
    if (pendingImageFilePath != null) {
      if (pendingImageFilePath.startsWith("/")) {
        pendingImageFilePath = "file://" + pendingImageFilePath;
      }
      company.setNewImageUrl(pendingImageFilePath);
      pendingImageFilePath = null;
    }
  }
}

/*
 * Fragment that shows the agent's add or edit company form and forwards user actions to
 * AgentPostCompanyPresenter. The presenter calls back through IAgentPostCompanyView to fill the
 * fields, show the avatar, report errors and navigate. It is created in onCreate, gets the page
 * request and saved state in onViewCreated, and is asked to present only after the subviews are
 * bound. Picked photos come from ImagePickerDelegate, which sees activity results first and
 * reports a ready file through onPhotoReadyToUpload. The image loader and the picker are both
 * created lazily on first use.
 */
package ng.jiji.app.pages.agent.postcompany.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.annimon.stream.Stream;

import java.util.List;

import ng.jiji.agent.entities.Company;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.fields.DefaultFieldViewFactory;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.pages.agent.BaseAgentPage;
import ng.jiji.app.pages.agent.postcompany.AgentPostCompanyPresenter;
import ng.jiji.app.views.bars.AppTab;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.app.windows.dialogs.BaseDialogFragment;
import ng.jiji.app.windows.image.IImageUploadPage;
import ng.jiji.app.windows.image.ImagePickerDelegate;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.views.layouts.FormLayout;

import org.json.JSONObject;

public class AgentAddCompanyPage extends BaseAgentPage
    implements View.OnClickListener, IAgentPostCompanyView, IImageUploadPage {

  private AgentPostCompanyPresenter presenter;
  private ImageView avatar;
  private LinearLayout fieldsContainer;
  private FormLayout formHeader;
  private ImagePickerDelegate imagePickerDelegate;
  private ImageLoader imageLoader;

  public AgentAddCompanyPage() {
    layout = R.layout.fragment_agent_add_company;
  }

  @Override
  protected BarAppearance getBottomBarAppearance() {
    return BarAppearance.HIDDEN;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The presenter is created before any view exists and only gets its data later, in
    // onViewCreated.
    presenter = new AgentPostCompanyPresenter(this);
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedState) {
    // Order matters here. The presenter needs its data before present, and present fills views
    // that initSubviews has just looked up, such as the fields container and the form header.
    presenter.setInitialData(request, savedState);
    initSubviews(view);
    presenter.present();
  }

  private void initSubviews(View view) {
    avatar = view.findViewById(R.id.companyPhoto);
    view.findViewById(R.id.butSave).setOnClickListener(this);
    view.findViewById(R.id.butCompanyPhoto).setOnClickListener(this);
    view.findViewById(R.id.but_cancel).setOnClickListener(this);
    formHeader = view.findViewById(R.id.form_header);
    fieldsContainer = view.findViewById(R.id.form_fields);
  }

  @Override
  public void showCompanyAvatar(String photoUrl) {
    if (photoUrl != null) {
      if (photoUrl.startsWith("/")) {
        photoUrl = "file://" + photoUrl;
      }

      // Converts 70 density-independent pixels to device pixels, e.g. a density of 2.0 gives 140.
      int size = (int) (getResources().getDisplayMetrics().density * 70.0F);
      getImageLoader().loadImageUrl(photoUrl, avatar, ImageView.ScaleType.CENTER_CROP,
          R.drawable.profile, ImageView.ScaleType.CENTER_CROP, size);
    }
  }

  @Override
  public void showCompanyFields(List<? extends BaseFormField<?>> fields) {
    // Clearing the container first means a repeated call replaces the form instead of appending to
    // it. Null entries returned by the factory are skipped below.
    fieldsContainer.removeAllViews();
    final DefaultFieldViewFactory factory = new DefaultFieldViewFactory(getContext());
    List<? extends View> views = factory.createAndBindFieldViews(fields);
    final int field_h_margin = getResources().getDimensionPixelSize(R.dimen.field_h_margin);
    final int field_v_margin = getResources().getDimensionPixelSize(R.dimen.field_v_margin);

    for (View view : views) {
      if (view == null)
        continue;
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Each field fills the width, with the horizontal margin on both sides and the vertical
      // margin above only.
      lp.topMargin = field_v_margin;
      lp.leftMargin = field_h_margin;
      lp.rightMargin = field_h_margin;
      view.setLayoutParams(lp);
      fieldsContainer.addView(view);
    }

    callbacks().setupHideKeyboardOnTouchOutside(fieldsContainer);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    presenter.saveToState(outState);
    // Picker state is saved only if the picker already exists, so saving never creates one.
    if (imagePickerDelegate != null) {
      getImagePickerDelegate().saveToState(getApplicationContext(), outState);
    }
    super.onSaveInstanceState(outState);
  }

  private ImageLoader getImageLoader() {
    if (imageLoader == null) {
      imageLoader = new ImageLoader(getApplicationContext(), 1);
    }
    return imageLoader;
  }

  // Scrolls to the first invalid field that can be brought into view
  @Override
  public void showInvalidFields(List<? extends BaseFormField<?>> invalidFields) {
    // The stream is lazy, so scrollIntoView runs on each field in order until one returns true.
    // The field that is found is discarded.
    Stream.of(invalidFields)
        .filter(BaseFormField::scrollIntoView)
        .findFirst();
  }

  @Override
  public void openCompanies() {
    final PageRequest type = getRouter().backRequest();
    // When the previous page is the companies list, its data is cleared and its count set to zero
    // before going back. Otherwise the agent page replaces this one.
    if (type != null && type.layout_2 == R.layout.fragment_agent_companies) {
      type.setData((JSONObject) null);
      type.setDataCount(0);
      getRouter().goBack();
    } else {
      final PageRequest request = RequestBuilder.makeAgent();
      getRouter().openWithAnim(request, NavigationParams.REPLACE());
    }
  }

  @Override
  public void openCompanyAds(Company company) {
    final PageRequest request = RequestBuilder.makeCompanyAds(company.getOfflineId());
    getRouter().openWithAnim(request, NavigationParams.REPLACE());
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.but_cancel) {
      callbacks.getRouter().goBack();
    } else if (id == R.id.butSave) {
      presenter.postCompany();
    } else if (id == R.id.butCompanyPhoto || id == R.id.companyPhoto) {
      getImagePickerDelegate().pickImage(getContext(), false);
    } else {
      super.onClick(view);
    }
  }

  @Override
  protected CharSequence getTitle() {
    return presenter.isNewCompany() ? "New Company" : "Edit Company";
  }

  @Override
  public void onModalActivityResult(int requestCode, int resultCode, Intent data) {
    // The picker handles the result first when it returns true. Anything it does not handle falls
    // through to the base page.
    if (getImagePickerDelegate().onActivityResult(getContext(), requestCode, resultCode, data)) {
      return;
    }

    super.onModalActivityResult(requestCode, resultCode, data);
  }

  private ImagePickerDelegate getImagePickerDelegate() {
    if (imagePickerDelegate == null) {
      imagePickerDelegate = new ImagePickerDelegate(this, ImagePickerDelegate.CropType.AVATAR);
    }
    return imagePickerDelegate;
  }

  @Override
  public void onPhotoReadyToUpload(String pathToFile) {
    // No completion callback is passed to the presenter.
    presenter.postCompanyImage(pathToFile, null);
  }

  @Override
  public void showCompanyNewState(boolean isNew) {
    // Refreshes the top bar title, which asks the presenter whether the company is new, together
    // with the form header label.
    callbacks.topbar().setTitle(getTitle());
    formHeader.setLabel(isNew ? "Create new company" : "Edit company");
  }

  @Override
  public void showCompanyError(String error) {
    BaseDialogFragment.alert(getContext(), error, 0);
  }

  @Override
  public String getPageName() {
    return "Agent";
  }

  @Override
  protected AppTab getBottomBarTab() {
    return AppTab.AGENT_COMPANIES;
  }
}

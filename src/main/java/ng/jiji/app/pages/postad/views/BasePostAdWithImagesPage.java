/*
 * Extends the advert form page with photos, a packages field and a terms notice. Photos come in
 * through an ImagePickerDelegate, whose state is loaded in onCreate and saved in
 * onSaveInstanceState, and its picked paths go to the presenter's addImagesToAdvert. Existing
 * photos are edited in ImageEditActivity, and its result goes back through onImagesEdited. A
 * single ImageLoader made in onCreate is shared with the image-upload field views and the image
 * alerts. The presenter is marked for synchronization on stop and synchronizes on resume. Leaving
 * the page goes through requestLeavePage, which can block navigation and ask whether to save.
 */
package ng.jiji.app.pages.postad.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.api.DeepLinkSource;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.fields.PackagesField;
import ng.jiji.app.fields.images.FieldUploadImagesView;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.net.requests.image.IImageUploadInfo;
import ng.jiji.app.pages.ILeavePageHandler;
import ng.jiji.app.pages.postad.presenters.BasePostAdImagesPresenter;
import ng.jiji.app.views.dialogs.DetailedConfirmDialog;
import ng.jiji.app.windows.SmallDialogs;
import ng.jiji.app.windows.image.ImageEditActivity;
import ng.jiji.app.windows.image.ImagePickerDelegate;
import ng.jiji.bl_entities.ad.image.AdImageInfo;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.imageloader.IImageLoaderHelper;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.fields.IFieldView;

import org.json.JSONArray;

public abstract class BasePostAdWithImagesPage extends BasePostAdPage
        implements IBasePostAdWithImagesView, IImageLoaderHelper,
        ILeavePageHandler {

    /**
     * Request code that tells the image-edit result apart from results the picker delegate
     * handles.
     */
    private static final int EDIT_AD_IMAGES = 6677;

    private ImagePickerDelegate imagePickerDelegate;
    private int imageSize;

    private ImageLoader imageLoader;

    private LinearLayout packagesContainer;
    private TextView acceptRulesTextView;

    /**
     * Makes the terms text get set only once per page instance, on the first showFields call in
     * post mode.
     */
    private boolean isAcceptRulesShown = false;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // The delegate restores any picking state saved by onSaveInstanceState before the page
        // uses it.
        getImagePickerDelegate().loadFromState(savedState);

        imageLoader = new ImageLoader(getApplicationContext(), 1);
        imageLoader.setCanSkipOnReuse(false);
        // The thumbnail container's pixel size, reported to image fields through getImageBestSize.
        imageSize = getResources().getDimensionPixelSize(R.dimen.post_ad_thumb_container);
    }

    @Override
    protected void bindSubviews(View page) {
        super.bindSubviews(page);
        packagesContainer = page.findViewById(R.id.packages_fields);
        acceptRulesTextView = page.findViewById(R.id.accept_rules);
    }

    /**
     * Created lazily so onCreate, onSaveInstanceState and the picker callbacks all get the same
     * instance whichever runs first; it crops for adverts.
     */
    public ImagePickerDelegate getImagePickerDelegate() {
        if (imagePickerDelegate == null) {
            imagePickerDelegate = new ImagePickerDelegate(this, ImagePickerDelegate.CropType.ADVERT);
        }
        return imagePickerDelegate;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The form and presenter state are saved first, then the delegate adds its own entries to
        // the same bundle.
        super.onSaveInstanceState(outState);
        getImagePickerDelegate().saveToState(getApplicationContext(), outState);
    }

    ///////////////////////////////////////////////////
    // IBasePostAdWithImagesView implementation      //
    ///////////////////////////////////////////////////

    @Override
    public void showPackagesField(PackagesField field) {
        // A null field empties the packages container; otherwise the field is appended without
        // replacing what is already there.
        if (field == null) packagesContainer.removeAllViews();
            else showFieldsInLayout(Lists.newArrayList(field), packagesContainer, false);
    }

    @Override
    public void showFields(List<BaseFormField<?>> fields, boolean replace) {
        super.showFields(fields, replace);

        // The notice is set up only in post mode, only while the page is alive and the layout has
        // the view, and then the flag stops any repeat.
        if (!isAcceptRulesShown && presenter().isBegunAdvert() && !isFinishing() && acceptRulesTextView != null) {
            isAcceptRulesShown = true;
            TextUtils.setTextViewHTMLWithLinks(acceptRulesTextView, getString(R.string.post_ad_accept_terms), (link) -> {
                // Links in the terms text are parsed as in-app deep links, and links that yield no
                // request are ignored.
                PageRequest request = callbacks.parseDeepLink(link, DeepLinkSource.IN_APP_PAGE);
                if (request != null) {
                    open(request);
                }
            });
        }
    }

    @Override
    public void setFieldsEnabled(boolean enabled, boolean includeHeaders) {
        super.setFieldsEnabled(enabled, includeHeaders);

        // The packages container is toggled on every call, whatever includeHeaders says.
        for (int i = packagesContainer.getChildCount() - 1; i >= 0; i--) {
            View v = packagesContainer.getChildAt(i);
            if (v instanceof IFieldView) {
                ((IFieldView) v).setViewEnabled(enabled);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with setNeedsSynchronize in onStop so the presenter only resyncs after the page
        // was actually stopped.
        presenter().synchronizeIfNeeded();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs after the base onStop has saved the draft into the request.
        presenter().setNeedsSynchronize();
    }

    @Override
    public void openBuyPackage(PageRequest request) {
        getRouter().openWithAnim(request, NavigationParams.CLEAR_HISTORY());
    }

    @Override
    public void showRemoveAllImagesConfirmation(boolean hasImages, boolean hasPendingUploads, Runnable cb) {
        String text;
        // With no images the text only offers to cancel uploads; with images but no pending
        // uploads it offers to remove photos; with both it offers both. cb runs only when the user
        // confirms.
        if (!hasImages) {
            text = "Would you also like to cancel all photo uploads?";

        } else if (!hasPendingUploads) {
            text = "Would you also like to remove all photos?";

        } else {
            text = "Would you also like to remove all photos and cancel all uploads?";
        }

        SmallDialogs.confirm(getContext(),
                "Clear ad fields",
                text,
                "Yes, remove", (dialog, which) -> cb.run());
    }

    @Override
    public void openNewImagePicker() {
        // Opens the delegate's picker; its result comes back through onModalActivityResult.
        getImagePickerDelegate().pickImage(getContext(), true);
    }

    @Override
    public void showImageUploadError(IImageUploadInfo uploadInfo) {
        // Returns early while finishing; showImageAlert also checks this, since it is shared with
        // showImageExistsError.
        if (isFinishing()) return;
        showImageAlert(uploadInfo, uploadInfo.getErrorMessage());
    }

    ///////////////////////////////////
    // IImageUploadPage implementation/
    ///////////////////////////////////

    @Override
    public void onPhotoReadyToUpload(String photoPath) {
        // A single path is wrapped in a one-element array so it takes the same presenter path as a
        // multi-photo pick, and the presenter's result is not used here.
        presenter().addImagesToAdvert(new String[]{photoPath});
    }

    @Override
    public boolean onMultiplePhotosReadyToUpload(String[] photoPaths) {
        // Returns the presenter's answer as is to the picker side.
        return presenter().addImagesToAdvert(photoPaths);
    }

    @Override
    public void showUnfinishedUploadsError() {
        showInstantMessage(1000, R.string.wait_for_upload);
    }

    @Override
    public void showImageExistsError(IImageUploadInfo info) {
        showImageAlert(info, getString(R.string.image_already_added));
    }

    /**
     * The alert shows the upload's image through the shared loader and is skipped when the page is
     * finishing or has no context.
     */
    private void showImageAlert(IImageUploadInfo uploadInfo, CharSequence message) {
        if (!isFinishing()) {
            Context context = getContext();
            if (context != null) {
                SmallDialogs.showImageAlert(
                        context,
                        imageLoader,
                        uploadInfo.getImageUrl(),
                        message, null);
            }
        }
    }

    @Override
    protected void onFieldViewAdded(View view) {
        super.onFieldViewAdded(view);
        // Upload-image field views get this page as their helper so they use the shared loader and
        // thumbnail size.
        if (view instanceof FieldUploadImagesView) {
            ((FieldUploadImagesView) view).setImageLoaderHelper(this);
        }
    }

    @Override
    public void startImagesEditing(List<AdImageInfo> images, int index) {
        Intent intent = ImageEditActivity.createIntent(getContext(), images, index);
        // The result comes back in onModalActivityResult under EDIT_AD_IMAGES.
        startActivityForResult(intent, EDIT_AD_IMAGES);
    }

    @Override
    protected void onModalActivityResult(int requestCode, int resultCode, Intent data) {
        // Other results go to the picker delegate first, and only those it does not consume reach
        // the base class.
        if (requestCode != EDIT_AD_IMAGES) {
            if (!getImagePickerDelegate().onActivityResult(
                    getContext(),
                    requestCode, resultCode, data)) {

                super.onModalActivityResult(requestCode, resultCode, data);
            }

        } else { // EDIT_AD_IMAGES
            try {
                // Only a successful result with an "images" extra is applied; the loader is reset
                // first, before the edited images are handed to the presenter.
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("images")) {
                    if (imageLoader != null) {
                        imageLoader.reset();
                    }
                    JSONArray imagesArray = new JSONArray(data.getStringExtra("images"));
                    presenter().onImagesEdited(imagesArray);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    ///////////////////////////////////////
    // IImageLoaderHelper implementation //
    //////////////////////////////////////

    @Override
    public int getImageBestSize() {
        return imageSize;
    }

    @Override
    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    ///////////////////////////////////////
    // ILeavePageHandler implementation  //
    ///////////////////////////////////////

    @Override
    public boolean requestLeavePage() {
        // Returning false stops navigation and opens the save prompt instead.
        if (!presenter().canLeavePage()) {
            showConfirmLeavePage();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void showConfirmLeavePage() {
        // Save runs post(); the other choice marks the page as leavable before going back.
        new DetailedConfirmDialog.Builder(getContext(), true)
                .text(getString(R.string.confirm_leave_edit_ad))
                .yesButton(getString(R.string.save_action), view -> presenter().post())
                .noButton(getString(R.string.dont_save_action), view -> {
                    presenter().setCanLeavePage(true);
                    back();
                })
                .show();
    }

    @Override
    protected abstract BasePostAdImagesPresenter<
            ? extends IBasePostAdWithImagesView> presenter();

}

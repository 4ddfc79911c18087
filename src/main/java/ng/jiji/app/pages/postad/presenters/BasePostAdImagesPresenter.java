package ng.jiji.app.pages.postad.presenters;

import android.os.Bundle;

import com.annimon.stream.Stream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.URL;
import ng.jiji.app.config.AdPrefsNew;
import ng.jiji.app.fields.ImagesField;
import ng.jiji.app.net.requests.image.IImageUploadInfo;
import ng.jiji.app.net.requests.image.ImageUploadInfo;
import ng.jiji.app.net.requests.image.UploadState;
import ng.jiji.app.pages.postad.model.IPostAdModel;
import ng.jiji.app.pages.postad.model.PostAdResponse;
import ng.jiji.app.pages.postad.views.IBasePostAdWithImagesView;
import ng.jiji.app.service.events.UploadProgressEvent;
import ng.jiji.app.service.upload.ImageUploads;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.image.AdImageInfo;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.MapSnapshotStream;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.json.IMap;
import ng.jiji.utils.json.JSON;

/**
 * Adds the advert's images to the post-ad presenter: picked photos are uploaded one task each
 * (their progress comes back as UploadProgressEvent), and images can be reordered, edited,
 * previewed, retried and removed. It also sends the advert once every upload has finished. A new
 * advert's values are kept as a draft in AdPrefsNew while the page is away, when useAdCache().
 */
public abstract class BasePostAdImagesPresenter<View extends IBasePostAdWithImagesView>
        extends BasePostAdPresenter<View> {

    /** Longest side of an uploaded image, in pixels. */
    private static final int MAX_IMAGE_DIMENSION = 1600;

    private boolean needsSynchronize = false;

    BasePostAdImagesPresenter(View view, IPostAdModel model) {
        super(view, model);
        EventBus.getDefault().register(this);
    }

    /**
     * A new advert starts from its saved draft; values the server sent for the form stay.
     */
    @Override
    public void setInitialData(PageRequest request, Bundle savedState) {
        JSONObject draft = useAdCache() && request.getId() <= 0 ? AdPrefsNew.getAd(appContext) : null;
        if (draft != null) {
            if (request.getParams() == null) {
                request.setParams(draft);
            } else {
                JSON.append(request.getParams(), draft, true);
            }
        }
        super.setInitialData(request, savedState);
    }

    /**
     * Whether a new advert's values are kept as a draft.
     */
    boolean useAdCache() {
        return true;
    }

    /**
     * Clearing the form (or posting it) drops the draft too.
     */
    @Override
    public void clearAllValues(boolean clearServerFields) {
        if (useAdCache()) {
            AdPrefsNew.saveAdToCache(appContext, new JSONObject());
        }
        super.clearAllValues(clearServerFields);
    }

    @Override
    public void detachView() {
        EventBus.getDefault().unregister(this);
        super.detachView();
    }

    @Override
    public BaseFormField<?> createFormField(IFieldParams params) {
        if ("images".equals(params.getInputType())) {
            return form.createOrUpdateImagesField(params, this);
        }
        return super.createFormField(params);
    }

    /**
     * The page was stopped: a new advert's values are saved as its draft, and the images are
     * shown again when it comes back.
     */
    public void setNeedsSynchronize() {
        needsSynchronize = true;
        if (useAdCache() && isBegunAdvert() && !isAdvertAlreadyPosted() && form.getFields() != null) {
            JSONObject draft = new JSONObject();
            saveFieldValues(JSON.wrap(draft), true);
            AdPrefsNew.saveAdToCache(appContext, draft);
        }
    }

    public void synchronizeIfNeeded() {
        if (needsSynchronize) {
            needsSynchronize = false;
            ImagesField images = form.getImagesField();
            if (images != null && !isFinishing()) {
                images.showValue();
            }
        }
    }

    /**
     * Adds an upload task per photo; a photo already in the list is refused.
     */
    public boolean addImagesToAdvert(String[] photoPaths) {
        ImagesField images = form.getImagesField();
        if (images == null || photoPaths == null) {
            return false;
        }
        String uploadUrl = advertId > 0 ? URL.AD_EXTRA_IMAGE(advertId) : URL.BEGUN_AD_EXTRA_IMAGE();
        List<ImageUploadInfo> tasks = new ArrayList<>();
        for (String path : photoPaths) {
            ImageUploadInfo task = new ImageUploadInfo(uploadUrl, "image", path, MAX_IMAGE_DIMENSION);
            if (images.isUploadTaskExist(task)) {
                if (!isFinishing()) view.showImageExistsError(task);
            } else {
                tasks.add(task);
            }
        }
        if (tasks.isEmpty()) {
            return false;
        }
        images.addImageUploadTasks(tasks);
        images.showValue();
        onFieldValueChanged(images);
        for (ImageUploadInfo task : tasks) {
            ImageUploads.start(task);
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadProgress(UploadProgressEvent event) {
        ImagesField images = form.getImagesField();
        ImageUploadInfo upload = event.getUpload();
        if (images == null) {
            return;
        }
        for (AdImageInfo image : images.getImages()) {
            if (image instanceof ImageUploadInfo
                    && upload.getTaskId().equals(((ImageUploadInfo) image).getTaskId())) {
                ((ImageUploadInfo) image).updateState(upload);
                images.showImageUploadProgress(upload);
                if ((upload.getState() == UploadState.UPLOAD_ERROR || upload.getState() == UploadState.UPLOAD_FATAL_ERROR)
                        && !isFinishing()) {
                    view.showImageUploadError(upload);
                }
                return;
            }
        }
    }

    /**
     * The edited list from ImageEditActivity replaces the images.
     */
    public void onImagesEdited(JSONArray imagesArray) {
        ImagesField images = form.getImagesField();
        if (images != null) {
            images.setImages(JSON.wrap(imagesArray));
            images.showValue();
            onFieldValueChanged(images);
        }
    }

    @Override
    public void addNewImage() {
        if (!isFinishing()) {
            view.openNewImagePicker();
        }
    }

    /**
     * An existing advert's new order is sent at once.
     */
    @Override
    public void onImagesOrderChanged(List<AdImageInfo> images) {
        onFieldValueChanged(form.getImagesField());
        if (advertId > 0) {
            List<Long> ids = Stream.of(images).map(AdImageInfo::getId).filter(id -> id > 0).toList();
            model.changeImagesOrder(advertId, ids, new BasePostAdImagesOrderCallback(this));
        }
    }

    void onImagesOrderChangedResult(NetworkResponse response) {
        if (!response.isSuccess()) {
            handleError(response.getStatus(), response.getErrorBody());
        }
    }

    @Override
    public void previewImage(AdImageInfo image) {
        ImagesField images = form.getImagesField();
        if (images != null && !isFinishing()) {
            view.startImagesEditing(images.getImages(), Math.max(0, images.getImages().indexOf(image)));
        }
    }

    /**
     * With confirmation the user is asked first; an uploaded image of an existing advert is also
     * removed on the server.
     */
    @Override
    public void removeImage(AdImageInfo image, boolean askForConfirmation) {
        ImagesField images = form.getImagesField();
        if (images == null) {
            return;
        }
        Runnable remove = () -> {
            images.getImages().remove(image);
            if (image instanceof IImageUploadInfo) {
                images.removeImageTask(((IImageUploadInfo) image).getTaskId());
            }
            if (advertId > 0 && image.getId() > 0) {
                model.removeImagesFromServer(advertId, Collections.singletonList(image.getId()));
            }
            images.showValue();
            onFieldValueChanged(images);
        };
        if (askForConfirmation && !isFinishing()) {
            boolean pending = image instanceof IImageUploadInfo
                    && ((IImageUploadInfo) image).getState() != UploadState.UPLOAD_SUCCESS;
            view.showRemoveAllImagesConfirmation(true, pending, remove);
        } else {
            remove.run();
        }
    }

    @Override
    public void retryImageUpload(IImageUploadInfo[] tasks) {
        for (IImageUploadInfo task : tasks) {
            if (task instanceof ImageUploadInfo) {
                ImageUploads.start((ImageUploadInfo) task);
            }
        }
    }

    private boolean hasUnfinishedUploads() {
        ImagesField images = form.getImagesField();
        return images != null && Stream.of(images.getImages())
                .anyMatch(im -> im instanceof IImageUploadInfo
                        && ((IImageUploadInfo) im).getState() != UploadState.UPLOAD_SUCCESS);
    }

    /**
     * Sends the form's and the user's values once all uploads are done.
     */
    @Override
    protected void sendAdvert() {
        if (hasUnfinishedUploads()) {
            view.showUnfinishedUploadsError();
            return;
        }
        JSONObject advert = new JSONObject();
        IMap map = JSON.wrap(advert);
        saveFieldValues(map, true);
        new MapSnapshotStream(map).writeList(form.getUserFields());
        view.showLoadingState(true);
        postAdvert(advert);
    }

    protected void postAdvert(JSONObject advert) {
        if (advertId > 0) {
            model.editAdvert(advertId, advert, new BasePostAdImagesPostCallback(this));
        } else {
            model.postNewAdvert(advert, new BasePostAdImagesPostCallback(this));
        }
    }

    /**
     * Validation errors are shown on their fields; a saved advert finishes the posting.
     */
    void onPostResult(NetworkResponse response) {
        if (isFinishing()) {
            return;
        }
        view.showLoadingState(false);
        if (!response.isSuccess() || response.getResult() == null) {
            handleError(response.getStatus(), response.getErrorBody());
            return;
        }
        PostAdResponse result = (PostAdResponse) response.getResult();
        postAdResult = result;
        boolean imageErrors = processImageValidationErrors(result);
        boolean fieldErrors = processFieldsValidationErrors(result);
        if (imageErrors || fieldErrors) {
            return;
        }
        if (result.isUserRequired()) {
            view.showUserUnauthorized();
            return;
        }
        if (result.isUserPhoneNumberRequired()) {
            view.showUserPhoneRequired();
            return;
        }
        trackAdvertPosted();
        finishPostAd();
        onAdvertSaved();
    }

    protected void trackAdvertPosted() {
        int id = postAdResult.getAdvertId() > 0 ? postAdResult.getAdvertId() : advertId;
        JijiApp.app().getEventsManager().log(new Event.CompletedPostingAdvert(new AdItem(id)));
    }

    /**
     * What follows a saved advert; here, leaving the page.
     */
    protected void onAdvertSaved() {
        leavePage();
    }
}

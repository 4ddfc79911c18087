/*
 * Form field that keeps the ad's images, both uploaded images and pending local uploads, in one
 * ordered list that the view shows and the value is serialized from. The view reports user actions
 * here as its delegate. Order changes update the list and are then forwarded; add, remove, retry
 * and preview go to an outer delegate if one is set. Per-image server errors set through
 * setUnresolvableImageErrors are copied onto matching images and merged into one message, both on
 * display and in validation.
 */
package ng.jiji.app.fields;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.fields.images.FieldUploadImagesView;
import ng.jiji.app.fields.images.IImageActionsDelegate;
import ng.jiji.app.net.requests.image.IImageUploadInfo;
import ng.jiji.app.net.requests.image.ImageUploadInfo;
import ng.jiji.bl_entities.ad.image.AdImageInfo;
import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.ValidatorNew;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.IValueHolder;
import ng.jiji.utils.json.IList;
import ng.jiji.utils.json.IReadableList;
import ng.jiji.utils.json.IReadableMap;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.Strings;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONArray;

public class ImagesField extends BaseFormField<FieldUploadImagesView> implements
        IValueHolder<IList>, IImageActionsDelegate {

    /**
     * Key under which a validation error for the whole image list is read.
     */
    private static final class Param {
        private static final String IMAGES = "images";
    }

    /**
     * Mutable list shared with callers, since getImages returns it directly. Setters clear and
     * refill it in place rather than replacing it.
     */
    protected final List<AdImageInfo> images = new ArrayList<>();

    private IImageActionsDelegate imagesActionsDelegate;

    /**
     * Error texts keyed by image id. A null or empty map means no image is flagged.
     */
    private Map<Long, List<String>> imageErrors;

    public ImagesField(IFieldParams attribute) {
        super(attribute);
    }

    public void setActionsDelegate(IImageActionsDelegate actionsDelegate) {
        this.imagesActionsDelegate = actionsDelegate;
    }

    @Override
    protected void setupView(FieldUploadImagesView view) {
        super.setupView(view);

        view.showFootnotes(getAttribute().getFootnoteList());
        view.setDelegate(this);
    }

    /**
     * Stores the matching errors on each image whose id appears in imageErrors and returns those
     * images in list order. It returns null when nothing is flagged, so callers check for both
     * null and empty.
     */
    private List<AdImageInfo> findInvalidImages() {
        List<AdImageInfo> invalid = null;
        if (imageErrors != null && !imageErrors.isEmpty()) {
            for (AdImageInfo image: images) {
                List<String> errors = imageErrors.get(image.getId());
                if (errors != null) {
                    image.setErrors(errors);
                    if (invalid == null) {
                        invalid = new ArrayList<>(imageErrors.size());
                    }
                    invalid.add(image);
                }
            }
        }
        return invalid;
    }

    @Override
    public void showValue() {
        // With no Min validator the minimum passed to the view is 0. The value is copied into a
        // final local so the lambda can capture it.
        int min = findValidator(ValidatorNew.Min.class)
                .map(v -> v.getCompareTo().intValue())
                .orElse(0);
        final int min2 = min;

        final List<AdImageInfo> invalid = findInvalidImages();

        withView(view -> {
            view.showImages(images, min2);
            if (invalid != null && !invalid.isEmpty()) {
                // The message gets the number of flagged images, an "s" suffix unless there is
                // exactly one, and their reasons with duplicates removed. For two images with
                // reasons [blurry] and [blurry, dark] it receives 2, "s" and the two distinct
                // reasons in HashSet order.
                view.showError(TextUtils.html(
                        JijiApp.app().getString(R.string.post_ad_images_decline_reasons_tmpl,
                                invalid.size(),
                                invalid.size() == 1 ? "" : "s",
                                Strings.join(", ", new HashSet<>(Stream.of(invalid)
                                        .flatMap(im -> Stream.of(im.getErrors()))
                                        .withoutNulls().toList()))
                        )));
                view.showErrorState(true);
                view.showInvalidImages(invalid);
            } else {
                view.showError(null);
                view.showErrorState(false);
            }
        });
    }

    @Override
    public void clearValue() {
        images.clear();
    }

    @Override
    public String userReadableValue() {
        // Fixed English wording under Locale.US, for example "3 images", whatever the device
        // locale.
        return String.format(Locale.US, "%d images", images.size());
    }

    @Override
    public IList getValue() {
        // Builds a fresh JSON array on each call from each image's own JSON form, in list order.
        IList jsonImages = JSON.wrap(new JSONArray());
        Stream.of(images).forEach(im -> jsonImages.add(im.asJSON()));
        return jsonImages;
    }

    @Override
    public void setValue(IList value) {
        if (value != null) {
            setImages(value);
        }
    }

    @Override
    public boolean readValidationError(Map<String, ? extends CharSequence> errors) {
        // An error under the "images" key is shown on this field and counts as handled. Any other
        // key is left to the base class.
        if (errors.containsKey(Param.IMAGES)) {
            showFieldError(errors.get(Param.IMAGES));
            return true;
        } else {
            return super.readValidationError(errors);
        }
    }
    /**
     * Keeps only the images that match the condition, in their order, and reports whether any were
     * dropped. The list is rewritten only in that case.
     */
    public boolean filterImages(Predicate<AdImageInfo> condition) {
        List<AdImageInfo> fiteredList = Stream.of(images).filter(condition).toList();
        if (fiteredList.size() != images.size()) {
            images.clear();
            images.addAll(fiteredList);
            return true;
        }
        return false;
    }

    public void setImages(IReadableList jsonImages) {
        images.clear();
        // Entries with a positive id become uploaded images. A missing id defaults to -1 and so,
        // like 0, yields a local upload entry. Null entries are dropped.
        images.addAll(Stream.<IReadableMap>of(jsonImages.mapIterator())
                .map(json -> {
                    if (json == null) {
                        return null;
                    } else if (json.getLong("id", -1) > 0) {
                        // uploaded image
                        return new AdImageInfo(json);
                    } else {
                        // local image
                        return new ImageUploadInfo(json);
                    }
                })
                .withoutNulls()
                .toList());
    }

    public List<AdImageInfo> getImages() {
        return images;
    }

    public boolean isUploadTaskExist(IImageUploadInfo taskInfo) {
        String taskId = taskInfo.getTaskId();
        // Only entries that are upload tasks are compared, by task id, so uploaded images never
        // match.
        return Stream.of(images)
                .filter(im -> im instanceof IImageUploadInfo
                        && Strings.compare(((IImageUploadInfo) im).getTaskId(), taskId))
                .findFirst()
                .isPresent();
    }

    public void removeImageTask(String taskId) {
        withView(view -> view.removeImageUploadTask(taskId));
    }

    public void showImageUploadProgress(IImageUploadInfo taskInfo) {
        withView(view -> view.showImageUploadProgress(taskInfo));
    }

    @Override
    public void showFieldError(CharSequence error) {
        withView(view -> {
            view.showError(error);
            view.showErrorState(error != null && error.length()>0);
        });
    }

    @Override
    public boolean validateValue() {
        return super.validateValue();
    }

    @Override
    public CharSequence findFirstValidationError() {
        // Checks run in a fixed order: server-flagged images first, then the Min count, then
        // Required only when the list is empty. The first check that fails supplies the message.
        final List<AdImageInfo> invalid = findInvalidImages();

        if (invalid != null && !invalid.isEmpty()) {
            return TextUtils.html(
                    JijiApp.app().getString(R.string.post_ad_images_decline_reasons_tmpl,
                    invalid.size(),
                    invalid.size() == 1 ? "" : "s",
                    Strings.join(", ", new HashSet<>(Stream.of(invalid)
                            .flatMap(im -> Stream.of(im.getErrors()))
                            .withoutNulls().toList()))
            ));
        }

        Optional<ValidatorNew.Min> minVal = findValidator(ValidatorNew.Min.class);
        if (minVal.isPresent() && !minVal.get().validate(images.size())) {
            return minVal.get().getError();
        }
        if (images.isEmpty()) {
            Optional<ValidatorNew.Required> reqVal = findValidator(ValidatorNew.Required.class);
            if (reqVal.isPresent()) {
                return reqVal.get().getError();
            }
        }
        return null;
    }


    // region Image actions delegate

    @Override
    public void onImagesOrderChanged(List<AdImageInfo> reordered) {
        // The reordered list from the view becomes the field's own order before the outer delegate
        // is told.
        images.clear();
        images.addAll(reordered);

        if (imagesActionsDelegate != null) {
            imagesActionsDelegate.onImagesOrderChanged(reordered);
        }
    }

    @Override
    public void removeImage(AdImageInfo image, boolean hasUploadTris) {
        if (imagesActionsDelegate != null) {
            // The flag is forwarded as true only when it was true and the image carries no stored
            // errors.
            imagesActionsDelegate.removeImage(image, hasUploadTris && (image.getErrors() == null));
        }
    }

    @Override
    public void retryImageUpload(IImageUploadInfo[] upload) {
        if (imagesActionsDelegate != null) {
            imagesActionsDelegate.retryImageUpload(upload);
        }
    }

    @Override
    public void previewImage(AdImageInfo image) {
        if (imagesActionsDelegate != null) {
            imagesActionsDelegate.previewImage(image);
        }
    }

    @Override
    public void addNewImage() {
        // The Max validator is asked about the count the list would have after adding one image.
        // If it rejects that count, the error is shown and the outer delegate is not called.
        Optional<ValidatorNew.Max> validator = findValidator(ValidatorNew.Max.class);

        if (validator.isPresent() && !validator.get().validate(images.size()+1)) {
            showFieldError(validator.get().getError());
        } else if (imagesActionsDelegate != null) {
            imagesActionsDelegate.addNewImage();
        }
    }

    public void addImageUploadTasks(List<ImageUploadInfo> taskInfos) {
        images.addAll(taskInfos);
    }
    // endregion


    @Override
    public FieldType getType() {
        return FieldType.IMAGES;
    }

    public void setUnresolvableImageErrors(Map<Long, List<String>> errors){
        // Setting the map triggers showValue at once, so the flagged images and the combined
        // message appear immediately.
        this.imageErrors = errors;
        showValue();
    }
}

package ng.jiji.app.pages.postad.presenters;

import android.content.Context;
import android.os.Bundle;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.service.jobs.FinishPostAdNotificationJob;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.form.presenter.BaseFormPresenter;
import ng.jiji.app.config.Flags;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.fields.CustomAttributesProvider;
import ng.jiji.app.fields.DefaultFormFieldFactory;
import ng.jiji.app.fields.images.IImageActionsDelegate;
import ng.jiji.app.managers.adcontacts.AdItemListInfo;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.pages.pickers.region.IRegionChosenListener;
import ng.jiji.app.pages.postad.PostAdForm;
import ng.jiji.app.pages.postad.model.IPostAdModel;
import ng.jiji.app.pages.postad.model.PostAdExtendedFieldsResponse;
import ng.jiji.app.pages.postad.model.PostAdFieldsResponse;
import ng.jiji.app.pages.postad.model.PostAdResponse;
import ng.jiji.app.pages.postad.views.IBasePostAdView;
import ng.jiji.bl_entities.fields.AttributeFieldParams;
import ng.jiji.bl_entities.fields.FieldChoice;
import ng.jiji.bl_entities.fields.FieldValue;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.categories.ICategoryChosenListener;
import ng.jiji.categories.entities.Category;
import ng.jiji.fields.delegates.IAttributeValuesProvider;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;
import ng.jiji.fields.delegates.IMultiSelectPickerListener;
import ng.jiji.fields.delegates.IParentFieldValueChangedListener;
import ng.jiji.fields.delegates.IParentFormField;
import ng.jiji.fields.delegates.ISelectPickerListener;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.BaseSelectionField;
import ng.jiji.fields.fields.IFormFieldFactory;
import ng.jiji.fields.fields.IValueHolder;
import ng.jiji.fields.fields.MapSnapshotStream;
import ng.jiji.fields.fields.PriceField;
import ng.jiji.fields.fields.UnknownFormField;
import ng.jiji.regions.entities.Region;
import ng.jiji.utils.collections.Lists;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseRequestCallback;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.IMap;
import ng.jiji.utils.json.IWritableMap;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.numbers.Numbers;

import org.json.JSONObject;

/**
 * Presenter for the post-ad form. initialValues acts as a running snapshot of the user's choices,
 * so fields rebuilt after a category or extension reload can be refilled from it.
 */
public abstract class BasePostAdPresenter<View extends IBasePostAdView>
        extends BaseFormPresenter<View>
        implements
        IAttributeValuesProvider,
        IFormFieldPickerDelegate, ISelectPickerListener,
        IRegionChosenListener, ICategoryChosenListener, IParentFieldValueChangedListener,
        IMultiSelectPickerListener,
        IImageActionsDelegate, BaseFormField.IFieldChangedListener,
        IFormFieldFactory {

    private final IFormFieldFactory fieldFactory;

    static class Param {
        static final String ADVERT_ID = "id";
        static final String ALLOW_CHANGE_CATEGORY = "allow_change_category";
        static final String CATEGORY_FIELDS = "category_fields";
    }

    protected final IPostAdModel model;
    protected int advertId;
    private boolean isAdvertPosted = false;
    protected PostAdForm form;
    private boolean isAdvertChanged = false;
    private boolean isAdvertNew;
    protected Context appContext;

    private PostAdDeclineReasonsInteractor declineReasonsInteractor;
    private PostAdFieldsResponse savedResponse;

    PostAdResponse postAdResult;
    IMap initialValues;

    private final boolean isSequentialSelectEnabled;

    BasePostAdPresenter(View view, IPostAdModel model) {
        super(view);
        this.appContext = view.getApplicationContext();
        this.model = model;
        this.form = new PostAdForm();
        this.advertId = -1;
        // The flag is read once, so toggling it later has no effect on this presenter.
        isSequentialSelectEnabled = Flags.isActive("app_10404");

        fieldFactory = new DefaultFormFieldFactory()
                .withPickerFields(this)
                .withDynamicSelectFields(this, this)
                .withCategoryField(model)
                .withRegionField(model)
                .withSingletonFields(this)
                .withUnknownFieldHandler(fieldParams -> {
                    // An unrecognized input type still yields a placeholder field, so building the
                    // list continues. The user sees a short message and the type is logged.
                    view.showInstantMessage(1000, R.string.no_field_for_input_type_error);
                    String fieldType = fieldParams.getInputType();
                    JijiApp.app().getEventsManager().log(new Event.UnrecognizedFieldsError(formNameForTracking(), Collections.singletonList(fieldType)));
                    return new UnknownFormField(fieldParams);
                });
    }

    public void setInitialData(PageRequest request, Bundle savedState) {
        JSONObject params = request.getParams();
        // initialValues is never null after this point; missing params give an empty map.
        this.initialValues = params != null ? JSON.wrap(params) : JSON.wrap(new JSONObject());
        isAdvertPosted = false;

        advertId = request.getId();
        // Newness is decided from the request id alone. An advert id taken from the params below
        // still leaves isAdvertNew true.
        isAdvertNew = advertId <= 0;
        if (isAdvertNew) {
            FinishPostAdNotificationJob.onBegunAdAvailabilityChanged(appContext, true);
        }
        if (advertId <= 0) {
            if (initialValues.has(Param.ADVERT_ID)) {
                advertId = initialValues.getInt(Param.ADVERT_ID);
            }
        }
        // Saved fields are restored only for an existing advert with saved state. A parse failure
        // is ignored, and the fields are then fetched from the network.
        if (advertId > 0 && savedState != null) {
            String fields = savedState.getString(Param.CATEGORY_FIELDS);
            if (fields != null) {
                try {
                    savedResponse = new PostAdFieldsResponse(new JSONObject(fields));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // New adverts get an interactor with no params; edited adverts get a copy of the request
        // params.
        if (!isBegunAdvert()) {
            declineReasonsInteractor = new PostAdDeclineReasonsInteractor(
                    appContext, true, JSON.cloneDict(params)
            );
        } else {
            declineReasonsInteractor = new PostAdDeclineReasonsInteractor(
                    appContext, false, null
            );
        }
    }

    /**
     * Only reports a missing profile; any exception from the check is swallowed.
     */
    public void present() {
        try {
            if(!JijiApp.app().getProfileManager().hasProfile()) {
                view.handleError(Status.S_UNAUTHORIZED, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, Object> getPageParameters() {
        return Collections.singletonMap("id", advertId);
    }

    @Override
    public void getFieldValues(IFieldParams attribute, IBaseRequestCallback<List<? extends IFieldValue>> callback) {
        // A dependent attribute whose parent has no value is still loaded, with parent id 0. The
        // crash report only records why the parent was empty: the field is missing, is not a
        // parent field, or holds a null value.
        if (attribute.getParentId() > 0) {
            IFieldValue parentFieldValue = getParentFieldValue(attribute.getParentId());
            if (parentFieldValue == null) {
                form.findFieldWithAttributeId(attribute.getParentId())
                        .executeIfAbsent(() ->
                                FirebaseCrashlytics.getInstance().recordException(
                                        PostAdErrors.noParentField(attribute.getId(), form.getCategoryField().getCategory())
                                )
                        ).executeIfPresent(parentField -> {
                    if (!(parentField instanceof IParentFormField)) {
                        FirebaseCrashlytics.getInstance().recordException(
                                PostAdErrors.fieldIsNotParent(
                                        attribute.getId(), form.getCategoryField().getCategory(),
                                        parentField.getClass().getSimpleName(), parentField.getAttribute().getId()
                                )
                        );
                    } else {
                        FirebaseCrashlytics.getInstance().recordException(
                                PostAdErrors.parentValueIsNull(
                                        attribute.getId(), form.getCategoryField().getCategory(),
                                        ((IParentFormField) parentField).getValue()
                                )
                        );
                    }
                });
            }
            // Results that arrive after the page starts finishing are dropped.
            model.loadDependentAttributeValues(attribute.getId(), parentFieldValue == null ? 0 : parentFieldValue.getId(), new BasePostAdFieldValuesCallback(this, callback));

        } else {
            model.loadAttributeValues(attribute.getId(), new BasePostAdFieldValuesCallback(this, callback));
        }
    }

    /**
     * Fields extended from this attribute are always removed first, even when value is null; a
     * null value only removes them. Their cleared values are written through MapSnapshotStream
     * into initialValues before the view drops them.
     */
    private void loadFormFieldsForExtendedAttribute(IFieldParams attribute, IFieldValue value) {
        final int attributeId = attribute.getId();

        List<BaseFormField<?>> removedFields = new ArrayList<>();
        List<BaseFormField<?>> allFields = Stream.of(form.getFields())
                .filter(field -> {
                    if (field.getAttribute().getExtendableParentId() == attributeId) {
                        field.clearValue();
                        removedFields.add(field);
                        return false;
                    }
                    return true;
                })
                .toList();
        form.setFields(allFields);
        if (!removedFields.isEmpty()) {
            new MapSnapshotStream(initialValues).writeList(removedFields);
            view.removeFields(removedFields);
        }

        if (value == null) {
            return;
        }
        if (isFinishing()) {
            return;
        }

        model.loadFormFieldsForExtendedAttribute(form.getCategoryField().getValue(), attribute, value,
                new BasePostAdExtendedAttributeCallback(this, attribute));
    }

    public void loadFormFieldsForCategory(int categoryId, boolean showTemporaryFields) {
        if (isFinishing()) {
            return;
        }
        declineReasonsInteractor.setCategoryField(form.getCategoryField());
        // A cached field list is reused only for the same category and advert id, and only while
        // it is younger than 24 hours (86,400,000 ms). Otherwise the fields are fetched again.
        if (savedResponse != null && savedResponse.matches(categoryId, advertId)
                && !savedResponse.isExpired(TimeUnit.HOURS.toMillis(24))) {
            form.getCategoryField().setLoadingState(false);

            view.setFieldsEnabled(true, true);
            // Fields are animated only when no placeholder fields were shown first.
            showFields(savedResponse, !showTemporaryFields);
            return;
        }

        // Read-only placeholder fields fill the page while the real fields load.
        if (showTemporaryFields) {
            view.showFields(createDummyFields(), false);
        }

        form.getCategoryField().setLoadingState(true);
        view.setFieldsEnabled(false, true);
        model.loadFormFieldsForCategory(categoryId, advertId, 0L,
                new BasePostAdCategoryFieldsCallback(this, categoryId, showTemporaryFields));
    }

    void onFieldValuesResult(IBaseRequestCallback<List<? extends IFieldValue>> callback,
                             NetworkResponse<List<? extends IFieldValue>> response) {
        if (!isFinishing()) {
            callback.onResult(response);
        }
    }

    void onCategoryFieldsResult(int categoryId, boolean showTemporaryFields, NetworkResponse<PostAdFieldsResponse> response) {
        // The loading state and the region's category are updated even if the page is
        // finishing.
        form.getCategoryField().setLoadingState(false);

        form.getRegionField().executeIfPresent(regionField -> {
            regionField.setCategoryId(categoryId);
        });

        if (isFinishing()) {
            return;
        }

        view.setFieldsEnabled(true, true);

        // The assignment replaces the cached response with the latest result. A successful
        // response with a null result sets the cache to null, so the next load goes to the
        // network.
        if (response.isSuccess() && (savedResponse = response.getResult()) != null) {
            showFields(savedResponse, !showTemporaryFields);

            // Extendable fields that already hold a value, such as one restored from
            // initialValues, need their extension fields loaded now. A true Boolean is passed
            // as FieldValue(1, "true").
            for (BaseFormField<?> field : form.getFields()) {
                if (field.getAttribute().isExtendable() && field instanceof IValueHolder) {
                    Object value = ((IValueHolder<?>) field).getValue();
                    if (value instanceof IFieldValue) {
                        loadFormFieldsForExtendedAttribute(field.getAttribute(), (IFieldValue) value);
                    } else if (value instanceof Boolean && ((boolean) value)) {
                        loadFormFieldsForExtendedAttribute(field.getAttribute(),
                                new FieldValue(1, "true"));
                    }
                }
            }
        } else {
            view.showFields(Collections.emptyList(), false);

            // S_ERROR shows a category-specific load error; other statuses go to generic error
            // handling.
            if (response.getStatus() == Status.S_ERROR) {
                view.showCategoryLoadError(categoryId);
            } else {
                view.handleError(response.getStatus(), response.getErrorBody());
            }
        }
    }

    void onExtendedAttributeFieldsResult(IFieldParams attribute, NetworkResponse<PostAdExtendedFieldsResponse> response) {
        if (response.isSuccess()) {
            PostAdExtendedFieldsResponse fieldsResponse = response.getResult();

            // New fields are filled from initialValues, so values chosen before a reload come
            // back.
            List<BaseFormField<?>> fields = fieldFactory.createFieldsList(fieldsResponse.getFieldAttributes());
            new MapSnapshotStream(initialValues).readList(fields);

            List<BaseFormField<?>> newFields = new ArrayList<>(form.getFields());

            // The new fields are inserted directly after the extendable attribute's own field.
            // If that field is no longer in the form, setFields is never called, so the
            // fetched fields are dropped while the current list is still re-shown.
            for (BaseFormField<?> field : newFields) {
                if (field.getAttribute().getId() == attribute.getId()) {
                    int index = newFields.indexOf(field) + 1;
                    newFields.addAll(index, fields);

                    form.setFields(newFields);

                    break;
                }
            }

            if (!isFinishing()) {
                view.showFields(form.getFields(), false);
            }
        }
    }

    List<BaseFormField<?>> createDummyFields() {
        final List<BaseFormField<?>> fields = Stream.of(
                CustomAttributesProvider.createReadOnlyTitle(),
                CustomAttributesProvider.createRegion().readOnly(),
                CustomAttributesProvider.createReadOnlyDescription()
        ).map(fieldFactory::createFormField)
                .withoutNulls()
                .collect(Collectors.toList());
        new MapSnapshotStream(getInitialValues()).readList(fields);
        return fields;
    }

    /**
     * Requires postAdResult to be set. A server id replaces advertId only when it is positive.
     */
    protected void finishPostAd() {
        if (postAdResult.getAdvertId() > 0) {
            this.advertId = postAdResult.getAdvertId();
        }

        isAdvertPosted = true;
        if (isBegunAdvert()) {
            FinishPostAdNotificationJob.onBegunAdAvailabilityChanged(appContext, false);
        }
        // Leaving is allowed before values are cleared, so the posted form does not block
        // navigation.
        setCanLeavePage(true);
        this.clearAllValues(true);

        if (!isFinishing()) {
            view.setFieldsEnabled(false, true);
            view.showAdvertPosted(postAdResult.getAdvertId() > 0 ? postAdResult.getAdvertId() : advertId, postAdResult);
        }
    }

    /**
     * Redirect priority: email confirmation, then phone confirmation, then the new advert's page.
     * Edited adverts go back to the user's ads, as do cases with no post result.
     */
    PageRequest getRedirectRequest() {
        if (postAdResult == null) {
            return RequestBuilder.makeUserAds();
        } else {
            if (!postAdResult.isEmailVerified()) {
                return RequestBuilder.makeConfirmEmailAfterPostAd(advertId);
            } else if (!postAdResult.isPhoneConfirmed()) {
                return RequestBuilder.makeConfirmPhoneAfterPostAd(advertId, postAdResult.getPhoneToConfirm());
            } else if (isBegunAdvert()) {
                return RequestBuilder.makeAdvertWithAction(advertId, "after_post_ad",
                        new AdItemListInfo(AdItemReferral.DIRECT, 0));
            } else {
                return RequestBuilder.makeUserAds();
            }
        }
    }

    protected void leavePage() {
        PageRequest redirect = getRedirectRequest();
        view.openPage(redirect);
    }

    @Override
    protected boolean handleError(Status status, JSONObject errorBody) {
        // A missing or finishing view counts as handled.
        return view == null || view.isFinishing() || view.handleError(status, errorBody);
    }

    @Override
    public boolean isFinishing() {
        return view == null || view.isFinishing();
    }

    protected void showFields(PostAdFieldsResponse result, boolean animate) {
        if (isFinishing()) {
            return;
        }

        List<BaseFormField<?>> fields = createAdvertFields(result.getFieldAttributes());
        view.showFields(fields, animate);

        // Decline reasons are posted to the handler, so they run after showFields has returned.
        getHandler().post(() -> {
            if (!isFinishing()) {
                declineReasonsInteractor.showInitialDeclineReasons(form.getAllFields());
            }
        });
    }

    public boolean isBegunAdvert() {
        return isAdvertNew;
    }

    boolean isAdvertAlreadyPosted() {
        return isAdvertPosted;
    }

    /**
     * Order matters here. Category-dependent fields are reset, the new list is stored, and initial
     * values are filled in. Only then are change listeners attached, so the fill does not reach
     * onFieldValueChanged through them.
     */
    private List<BaseFormField<?>> createAdvertFields(List<AttributeFieldParams> fieldParams) {
        form.resetCategoryDependentFields();

        List<BaseFormField<?>> formFields = fieldFactory.createFieldsList(fieldParams);
        form.setFields(formFields);
        form.fillInitialFieldValues(initialValues);

        for (BaseFormField<?> field : formFields) {
            field.setValueChangedListener(this);
        }
        return form.getFields();
    }

    /**
     * Returns null when the parent field is absent, is not a parent field, or has no value.
     */
    private IFieldValue getParentFieldValue(int parentId) {
        Optional<BaseFormField<?>> fieldOpt = form.findFieldWithAttributeId(parentId);
        if (!fieldOpt.isPresent()) {
            return null;
        }

        BaseFormField<?> parentField = fieldOpt.get();
        if (!(parentField instanceof IParentFormField)) {
            return null;
        }

        return ((IParentFormField) parentField).getValue();
    }

    @Override
    public void openFieldValuePicker(BaseFormField<?> field) {
        if (isFinishing()) {
            return;
        }
        if (field instanceof BaseSelectionField) {
            final int parentId = field.getAttribute().getParentId();
            final BaseSelectionField selectField = (BaseSelectionField) field;
            // A dependent select cannot open until its parent has a value. The message names the
            // parent when that field exists.
            if (parentId > 0 && getParentFieldValue(parentId) == null) {
                if (!isFinishing()) {
                    form.findFieldWithAttributeId(parentId)
                            .executeIfPresent(parentField ->
                                    view.showInstantMessage(1000, R.string.choose_parent_attr_first, parentField.getAttribute().getTitle())
                            ).executeIfAbsent(() ->
                            view.showInstantMessage(1000, R.string.fill_parent_attrs_first)
                    );
                }
            } else {
                // Possible values are loaded before the picker opens. An empty list shows an error
                // instead, with the dependency tree for dependent attributes.
                selectField.withPossibleValues(response -> {
                    if (isFinishing()) {
                        return;
                    }

                    if (response.isSuccess()) {
                        List<? extends IFieldValue> result = (List<? extends IFieldValue>) response.getResult();
                        if (result == null || result.isEmpty()) {
                            if (parentId > 0) {
                                List<IFieldParams> tree = form.getAttributeDependencyTree(parentId);
                                view.showNoAttrValuesError(selectField.getAttribute(), tree);
                            } else {
                                view.showNoAttrValuesError(selectField.getAttribute(), null);
                            }
                        } else {
                            view.openFieldValuePicker(field);
                        }
                    } else {
                        view.showInstantMessage(1000, R.string.error_loading_attribute_values_tmpl, field.getAttribute().getTitle());
                    }
                });
            }
        } else {
            if (!isFinishing()) {
                view.openFieldValuePicker(field);
            }
        }
    }

    @Override
    public void onCategoryChosen(Category category) {
        form.getCategoryField().updateCategory(category);
        // Fields are dropped right away. A null category, or an id of 0 or less, only clears the
        // form.
        form.setFields(null);
        isAdvertChanged = true;

        if (category != null && category.id > 0) {
            loadFormFieldsForCategory(category.id, false);
        }
    }

    /**
     * When editing, a subcategory is locked to its parent unless allow_change_category is true. -1
     * means no lock.
     */
    protected int getFixedParentCategoryId(Category category) {
        if (!isBegunAdvert() && category != null && category.parentId > 0) {
            if (this.initialValues == null || !this.initialValues.getBoolean(Param.ALLOW_CHANGE_CATEGORY, false)) {
                return category.parentId;
            }
        }
        return -1;
    }

    /**
     * remove true deletes the key; otherwise the value is stored, replacing any earlier one.
     */
    private void setInitialValue(String fieldName, Object value, boolean remove) {
        if (remove) {
            initialValues.remove(fieldName);
        } else {
            initialValues.put(fieldName, value);
        }
    }

    @Override
    public void onRegionChosen(Region region) {
        form.getRegionField().executeIfPresent(regionField -> regionField.updateRegion(region));
        isAdvertChanged = true;
        if (region != null) {
            // The chosen region also becomes the user's stored region. A null region or an id of 0
            // or less removes region_id.
            Prefs.setUserRegion(appContext, region.id, false);
        }
        setInitialValue("region_id", region != null ? region.id : 0, region == null || region.id <= 0);
    }

    @Override
    protected Stream<BaseFormField<?>> getFieldsStream() {
        return Stream.of(form.getFields() == null ? Collections.emptyList() : form.getFields());
    }

    @Override
    public void onSelectValuePicked(final int attributeId, final IFieldValue value) {
        super.onSelectValuePicked(attributeId, value);
        isAdvertChanged = true;
        // Only the first matching field's name is used. A null value or an id of 0 or less removes
        // the key.
        getFieldsStream()
                .filter(f -> f.getAttribute().getId() == attributeId && f instanceof ISelectPickerListener)
                .findFirst()
                .executeIfPresent(valueHolder -> {
                    setInitialValue(valueHolder.getName(),
                            value != null && value.getId() > 0 ? value.getId() : 0,
                            value == null || value.getId() <= 0);
                });
    }

    @Override
    public void onPricePeriodPicked(PriceField field, FieldChoice value) {
        super.onPricePeriodPicked(field, value);
        isAdvertChanged = true;
        setInitialValue(field.getName(), value == null ? null : value.getId(), value == null);
    }

    @Override
    public void onMultiSelectValuesPicked(IFieldParams field, Set<Integer> values) {
        super.onMultiSelectValuesPicked(field, values);
        isAdvertChanged = true;
        // The set is always stored, even when empty; it is never removed.
        setInitialValue(
                field.getName(),
                JSON.jsonify(values),
                false
        );
    }

    @Override
    public void onParentFieldValueChanged(final IFieldParams parentField, final IFieldValue value) {
        isAdvertChanged = true;
        // With no fields built yet, the change is only marked.
        if (form.getFields() == null) {
            return;
        }

        Flags.logInteraction("app_10404");
        if (parentField.isExtendable()) {
            loadFormFieldsForExtendedAttribute(parentField, value);
        }

        Stream.of(form.getFields())
                .filter(field -> field.getAttribute().getParentId() == parentField.getId()
                        && field instanceof BaseSelectionField)
                .map(baseFormField -> (BaseSelectionField) baseFormField)
                .forEach(valueHolder -> {
                    // Children of the changed parent lose their cached possible values. A null
                    // parent value also clears the child's value.
                    valueHolder.setPossibleValues(null);
                    if (value == null) {
                        valueHolder.clearValue();
                    } else {
                        // With the sequential-select flag on, a required child that is still empty
                        // opens its picker at once. Otherwise the child refreshes its possible
                        // values and keeps its current selection state.
                        if (isSequentialSelectEnabled && valueHolder.isRequired() && valueHolder.isValueEmpty()) {
                            openFieldValuePicker(valueHolder);
                        } else {
                            valueHolder.updatePossibleValuesSavingState();
                        }
                    }
                });
    }

    String formNameForTracking() {
        try {
            // Any failure to read the category gives "post_ad_" with no suffix.
            return "post_ad_" + form.getCategoryField().getValue();
        } catch (Exception ee) {
            return "post_ad_";
        }
    }

    protected boolean validateFormFields() {
        boolean isValid = true;

        // The decline-reasons check runs on a fresh gather of the values. Field validation still
        // runs afterwards, so invalid fields are shown even when this check fails.
        if (declineReasonsInteractor.isCheckRequired()) {
            IMap postData = JSON.wrap(new JSONObject());
            form.gatherFieldValues(postData, true);
            isValid &= declineReasonsInteractor
                    .validateDeclineReasonsSatisfied(postData, form.getAllFields());
        }

        List<BaseFormField<?>> invalidFields = form.getInvalidFields();
        if (invalidFields != null && !invalidFields.isEmpty()) {
            isValid = false;
            JijiApp.app().getEventsManager().log(
                    new Event.ValidationFieldsError(formNameForTracking(), true,
                            Stream.of(invalidFields).map(BaseFormField::getName).toList())
            );
            if (!isFinishing()) {
                view.showInvalidFieldsToUser(invalidFields);
            }
        }

        return isValid;
    }

    public void post() {
        if (validateFormFields()) {
            sendAdvert();
        }
    }

    protected abstract void sendAdvert();

    public void saveFieldValues(IWritableMap outState, boolean forceSave) {
        form.gatherFieldValues(outState, forceSave);
    }

    public int getAdvertId() {
        return advertId;
    }

    boolean processImageValidationErrors(PostAdResponse result) {
        Map<Long, List<String>> errors = result.getImagesErrors();
        if (errors != null && !errors.isEmpty()) {
            form.getImagesField().setUnresolvableImageErrors(errors);

            // Field errors, if any, are reported by processFieldsValidationErrors. The images
            // field is shown as invalid here only when image errors are the sole errors.
            if (result.getErrors() == null || result.getErrors().isEmpty()) {
                onValidationErrors(Lists.newArrayList(form.getImagesField()));
            }
            return true;
        }
        return false;
    }

    boolean processFieldsValidationErrors(PostAdResponse result) {
        if (result.getErrors() != null && !result.getErrors().isEmpty()) {
            // When free posting is not allowed and category_id is the only error, this returns
            // false. The error is then not treated as a field validation error.
            if (!result.canPostFreeAd() && result.getErrors().size() == 1 && result.getErrors().containsKey("category_id")) {
                return false;
            }

            Map<String, String> errors = result.getErrors();
            List<BaseFormField<?>> invalidFields = form.processErrors(errors);
            if (invalidFields != null && !invalidFields.isEmpty()) {
                JijiApp.app().getEventsManager().log(
                    new Event.ValidationFieldsError(formNameForTracking(), false,
                            Stream.of(invalidFields).map(BaseFormField::getName).toList())
                );
                onValidationErrors(invalidFields);
            } else {
                // Errors that match no form field are joined as "key: value" lines and shown on
                // the category field. For example, {"x": "bad"} produces "x: bad\n".
                StringBuffer errorMessage = new StringBuffer();
                Stream.of(result.getErrors()).forEach(entry -> {
                    errorMessage.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
                });
                if (errorMessage.length() > 0) {
                    form.getCategoryField().showFieldError(errorMessage.toString());
                    JijiApp.app().getEventsManager().log(
                            new Event.UnrecognizedValidationFieldsError(formNameForTracking(), result.getErrors().keySet())
                    );
                    onValidationErrors(Collections.singletonList(form.getCategoryField()));
                }
                view.showUnknownFieldValidationError();
            }

            return true;
        }
        return false;
    }

    private void onValidationErrors(List<BaseFormField<?>> invalidFields) {
        if (!isFinishing()) {
            view.showInvalidFieldsToUser(invalidFields);
        }
    }

    public void clearAllValues(boolean clearServerFields) {
        initialValues = JSON.wrap(new JSONObject());
        form.setFields(null);
    }

    public void saveFormFieldsForAdvertAndCategory(Bundle outState) {
        if (savedResponse != null) {
            outState.putString(Param.CATEGORY_FIELDS, savedResponse.toJSON().toString());
        }
    }

    /**
     * New adverts can always be left. Edited ones cannot be left once fields exist and something
     * has changed.
     */
    public boolean canLeavePage() {
        return form == null
                || form.getFields() == null
                || !isAdvertChanged
                || isBegunAdvert();
    }

    IMap getInitialValues() {
        return initialValues;
    }

    /**
     * The inverse of isAdvertChanged; passing true marks the form unchanged.
     */
    public void setCanLeavePage(boolean isLeave) {
        isAdvertChanged = !isLeave;
    }

    @Override
    public void onFieldValueChanged(BaseFormField<?> field) {
        isAdvertChanged = true;
    }

    @Override
    public BaseFormField<?> createFormField(IFieldParams params) {
        // Category, region and price build dedicated fields. Any other type returns null.
        switch (params.getInputType()) {
            case "category":
                return form.createCategoryField(params, model, this, this);
            case "region":
                return form.createOrUpdateRegionField(params, model, this);
            case "price":
                PriceField price = form.createOrUpdatePriceField(params, this, true);
                // A price field with no price takes the attribute's default value, parsed as a
                // long. Its fallback price type has id 0.
                price.setFallbackPriceType(new FieldValue(0, "Amount"));
                if (!price.hasPrice() && params instanceof AttributeFieldParams) {
                    AttributeFieldParams attrParams = (AttributeFieldParams) params;
                    if (attrParams.getDefaultValue() != null) {
                        price.setPrice(Numbers.parseLong(attrParams.getDefaultValue()));
                    }
                }
                return price;
            // Period and type attributes are merged into the price field. The returned
            // UnknownFormField is only a placeholder for that attribute.
            case "price_period":
            case "price_type":
                form.createOrUpdatePriceField(params, this, false);
                return new UnknownFormField(params);
            default:
                return null;
        }
    }
}

/*
 * Holds the field objects of one ad-posting form and reuses them across reloads: the
 * create-or-update methods build a field on the first call and afterwards re-point the same
 * instance at new attribute params and delegates. The generic attribute list is supplied from
 * outside through setFields, while category, region, price, images, packages, user and CV-checkbox
 * fields sit in their own slots. Validation, server-error mapping and the dependency walk cover
 * the category field followed by the generic list. Saving also writes the packages field. Region,
 * price, images and user fields are outside all of these walks.
 */
package ng.jiji.app.pages.postad;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ng.jiji.app.JijiApp;
import ng.jiji.app.fields.ImagesField;
import ng.jiji.app.fields.PackagesField;
import ng.jiji.app.fields.images.IImageActionsDelegate;
import ng.jiji.bl_entities.fields.AttributeFieldParams;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.PackagesAdFormAttribute;
import ng.jiji.categories.ICategoryChosenListener;
import ng.jiji.categories.providers.ICategoryProvider;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.BaseFormFieldFactory;
import ng.jiji.fields.fields.CategoryField;
import ng.jiji.fields.fields.CheckBoxField;
import ng.jiji.fields.fields.InputStringField;
import ng.jiji.fields.fields.MapSnapshotStream;
import ng.jiji.fields.fields.PriceField;
import ng.jiji.fields.fields.RegionField;
import ng.jiji.regions.providers.IRegionProvider;
import ng.jiji.utils.json.IMap;
import ng.jiji.utils.json.IWritableMap;

public class PostAdForm {

    /**
     * Null until setFields is called; every method below treats null as an empty form.
     */
    private List<BaseFormField<?>> fields;

    private CategoryField categoryField;
    private RegionField regionField;
    private PriceField priceField;
    private ImagesField imagesField;
    private PackagesField packagesField;

    /**
     * Starts false, so getPackagesField returns null until setPackagesFieldEnabled(true), even
     * after createPackagesField has built the field.
     */
    private boolean packagesFieldEnabled = false;

    private InputStringField<?> userNameField;
    private InputStringField<?> userPhoneField;

    private CheckBoxField isPublicCV;

    public List<BaseFormField<?>> getFields() {
        return fields;
    }

    public void setFields(List<BaseFormField<?>> fields) {
        this.fields = fields;
    }


    public CategoryField getCategoryField() {
        return categoryField;
    }

    public Optional<RegionField> getRegionField () {
        return Optional.ofNullable( regionField );
    }

    /**
     * Fills only the generic list, while gatherFieldValues also writes the category and packages
     * fields; does nothing when either the list or the map is null.
     */
    public void fillInitialFieldValues(IMap values) {
        if (fields != null && values != null) {
            new MapSnapshotStream(values).readList(fields);
        }
    }

    /**
     * Searches only the generic list, not the category or packages field; if ids repeat, the first
     * field in list order wins.
     */
    public Optional<BaseFormField<?>> findFieldWithAttributeId(int attributeId) {
        if (fields == null) {
            return Optional.empty();
        }
        return Stream.of(fields)
                .filter(it -> it.getAttribute().getId() == attributeId)
                .findFirst();
    }

    /** сохранение заполненных полей в мапу */
    public void gatherFieldValues(IWritableMap values, boolean allFields) {
        // Writes the category, generic and packages fields in getAllFields order; the map is cast
        // to IMap for the constructor, so it must also implement IMap or a ClassCastException is
        // thrown.
        new MapSnapshotStream((IMap) values, allFields)
                .writeList(getAllFields());
    }


    public ImagesField getImagesField() {
        return imagesField;
    }

    public PackagesField getPackagesField() {
        if (packagesFieldEnabled) {
            return packagesField;
        }
        return null; // платные услуги отключены
    }


    /**
     * True only when both setPackagesFieldEnabled(true) and createPackagesField have been called.
     */
    public boolean hasPremiumServices() {
        return packagesFieldEnabled && packagesField != null;
    }

    /**
     * Runs validateValue on the category field and then each generic field, collecting those that
     * return false; the packages field is not checked, and the list is empty when everything
     * passes.
     */
    public List<BaseFormField<?>> getInvalidFields() {
        return fieldsStream()
                .filterNot(BaseFormField::validateValue)
                .toList();
    }

    /**
     * Builds a new list on each call: category first, then the generic fields in order, then
     * packages, skipping nulls; unlike getPackagesField, this includes the packages field whatever
     * packagesFieldEnabled holds.
     */
    public List<? extends BaseFormField<?>> getAllFields() {
        List<BaseFormField<?>> fields = new ArrayList<>();
        if (categoryField != null) {
            fields.add(categoryField);
        }
        if (this.fields != null) {
            fields.addAll(this.fields);
        }
        if (packagesField != null) {
            fields.add(packagesField);
        }
        return fields;
    }

    /**
     * Category field first, then the generic list; packages, price, region and images are left
     * out, which limits validation, error mapping and the dependency walk to these fields.
     */
    private Stream<BaseFormField<?>> fieldsStream() {
        Stream<BaseFormField<?>> fieldsStream;
        if (categoryField != null) {
            fieldsStream = Stream.of(categoryField);
        } else {
            fieldsStream = Stream.empty();
        }
        if (fields != null) {
            fieldsStream = Stream.concat(fieldsStream, Stream.of(fields));
        }
        return fieldsStream;
    }

    /** обработка полей с ошибками */
    public List<BaseFormField<?>> processErrors(Map<String, String> errors) {
        // Returns null rather than an empty list, both for a missing or empty error map and when
        // no field claims an error, so callers must null-check.
        if (errors == null || errors.isEmpty()) {
            return null;
        }

        List<BaseFormField<?>> errorFields = fieldsStream()
                .filter(field -> field.readValidationError(errors))
                .toList();

        return errorFields.isEmpty() ? null : errorFields;
    }

//--- создание/обновление полей формы

    public BaseFormField<?> createOrUpdateImagesField(
            IFieldParams fieldParams,
            IImageActionsDelegate actionsDelegate) {
        // The delegate is replaced on every call, not only when the field is first created.
        if (imagesField == null) {
            imagesField = new ImagesField(fieldParams);
        } else {
            imagesField.updateAttribute(fieldParams);
        }
        imagesField.setActionsDelegate( actionsDelegate );
        return imagesField;
    }

    public CategoryField createCategoryField(IFieldParams fieldParams,
                                             ICategoryProvider categoryProvider,
                                             IFormFieldPickerDelegate pickerDelegate,
                                             ICategoryChosenListener listener) {
        // The factory wires params, provider and picker at creation; later calls update all three
        // on the existing field, and the listener is set in both cases.
        if (categoryField == null) {
            categoryField = BaseFormFieldFactory.createCategoryField(fieldParams, categoryProvider, pickerDelegate);
        } else {
            categoryField.updateAttribute(fieldParams);
            categoryField.setProvider(categoryProvider);
            categoryField.setPickerDelegate(pickerDelegate);
        }
        categoryField.setListener(listener);
        return categoryField;
    }

    public RegionField createOrUpdateRegionField(IFieldParams fieldParams,
                                                 IRegionProvider regionProvider,
                                                 IFormFieldPickerDelegate pickerDelegate) {
        if (regionField == null) {
            regionField = BaseFormFieldFactory.createRegionField(fieldParams, regionProvider, pickerDelegate);
        } else {
            regionField.updateAttribute(fieldParams);
            regionField.setPickerDelegate(pickerDelegate);
            regionField.setProvider(regionProvider);
        }
        return regionField;
    }

    public PriceField createOrUpdatePriceField(IFieldParams fieldParams,
                                               IFormFieldPickerDelegate pickerDelegate,
                                               boolean strictParams) {
        // Created only once; on later calls the new params only become the dependent attribute,
        // whatever strictParams says.
        if (priceField == null) {
            // Non-strict: the field takes a copy of the params renamed "price" and keeps the
            // original params as its dependent attribute; strict: the params are used as given
            // with no dependent attribute. Currency abbreviation and symbol are read from app
            // prefs only at creation.
            if (!strictParams) {
                // поле создаётся под именем "price", исходный атрибут становится зависимым
                priceField = new PriceField(fieldParams.cloneWithName("price"),
                        JijiApp.app().getConfigProvider().getPrefs().getCurrencyAbbr(),
                        JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol(),
                        pickerDelegate);
                priceField.setDependantPriceAttribute(fieldParams);
            } else {
                priceField = new PriceField(fieldParams,
                        JijiApp.app().getConfigProvider().getPrefs().getCurrencyAbbr(),
                        JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol(),
                        pickerDelegate);
            }
        } else {
            priceField.setDependantPriceAttribute(fieldParams);
        }
        return priceField;
    }

    public PackagesField createPackagesField(PackagesAdFormAttribute attribute) {
        if (packagesField == null) {
            packagesField = new PackagesField(attribute);
        } else {
            packagesField.updateAttribute(attribute);
        }
        return packagesField;
    }

    /**
     * Follows parent links upward, child first: find the field whose attribute id equals attrId,
     * add its params, then continue with getParentId. Example: id 12 with parent 5, and 5 with
     * parent 0, gives [params of 12, params of 5]. The walk stops at an id of zero or less or at
     * an id with no matching field.
     */
    public List<IFieldParams> getAttributeDependencyTree(int attrId) {
        List<IFieldParams> fieldParams = new ArrayList<>();
        while (attrId > 0) {
            final int finalAttrId = attrId;
            IFieldParams param = fieldsStream()
                    .filter(field -> field.getAttribute().getId() == finalAttrId)
                    .map(BaseFormField::getAttribute)
                    .findFirst()
                    .orElse(null);
            if(param != null) {
                fieldParams.add(param);
                attrId = param.getParentId();
            } else {
                // Any non-positive value ends the loop; -1 marks that no field was found.
                attrId = -1;
            }
        }
        return fieldParams;
    }

    public PriceField getPriceField() {
        return priceField;
    }

    public void setPackagesFieldEnabled( boolean enabled ) {
        packagesFieldEnabled = enabled;
    }

    /**
     * Replaces any earlier name field on each call, unlike the create-or-update methods.
     */
    public void createUserNameField(IFieldParams params, String userName) {
        userNameField = new InputStringField<>(params, userName);
    }

    public void createUserPhoneField(IFieldParams params, String userPhone) {
        userPhoneField = new InputStringField<>(params, userPhone);
    }

    /**
     * Built only on the first call; later params are ignored and the existing checkbox is
     * returned. It starts checked only when the params are AttributeFieldParams whose default
     * value is exactly "true".
     */
    public CheckBoxField createIsPublicCVField(IFieldParams params) {
        if (isPublicCV == null) {
            boolean value = false;

            if (params instanceof AttributeFieldParams) {
                value = "true".equals(((AttributeFieldParams) params).getDefaultValue());
            }

            isPublicCV = new CheckBoxField(params, value);
        }

        return isPublicCV;
    }

    public InputStringField<?> getUserPhoneField() {
        return userPhoneField;
    }

    /**
     * Name before phone; fields not yet created are skipped, so the list is empty if neither
     * create method has run.
     */
    public List<BaseFormField<?>> getUserFields() {
        List<BaseFormField<?>> list = new ArrayList<>();

        if (userNameField != null) list.add(userNameField);
        if (userPhoneField != null) list.add(userPhoneField);

        return list;
    }

    public CheckBoxField getIsPublicCVField() {
        return isPublicCV;
    }

    /**
     * Сброс полей, зависящих от категории, например цены
     */
    public void resetCategoryDependentFields() {
        // Only the price field is reset; nothing happens if it has not been created.
        if (priceField != null) {
            priceField.reset();
        }
    }
}

package ng.jiji.fields.fields;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.ValidatorNew;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;
import ng.jiji.regions.entities.Region;
import ng.jiji.regions.providers.IRegionProvider;
import ng.jiji.views.fields.IFieldViewPickerDelegate;
import ng.jiji.views.fields.ValueState;
import ng.jiji.views.fields.select.singleselect.ISelectPickerFieldView;

/**
 * Form field holding one Region; its value is the region id, and 0 means no region. The picker
 * may offer regions that have children (parentAllowed), and only those of a category
 * (categoryId, 0: any).
 */
public class RegionField extends BaseFormField<ISelectPickerFieldView> implements IValueHolder<Integer>, IFieldViewPickerDelegate {

    private IRegionProvider provider;
    private IFormFieldPickerDelegate pickerDelegate;
    private Region region;
    private boolean parentAllowed;
    private int categoryId;

    RegionField(IFieldParams attribute) {
        super(attribute);
    }

    public void setProvider(IRegionProvider provider) {
        this.provider = provider;
    }

    public void setPickerDelegate(IFormFieldPickerDelegate pickerDelegate) {
        this.pickerDelegate = pickerDelegate;
    }

    public boolean isParentAllowed() {
        return parentAllowed;
    }

    public void setParentAllowed(boolean parentAllowed) {
        this.parentAllowed = parentAllowed;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    protected CharSequence getPlaceHolder() {
        String placeHolder = getAttribute().getPlaceholder();
        return placeHolder == null ? String.format("Choose %s", getAttribute().getTitle()) : placeHolder;
    }

    @Override
    protected void setupView(@NonNull ISelectPickerFieldView fieldView) {
        super.setupView(fieldView);
        fieldView.setDelegate(this);
    }

    @Nullable
    public Region getRegion() {
        return region;
    }

    /**
     * Stores the region and redraws.
     */
    public void updateRegion(@Nullable Region newRegion) {
        region = newRegion;
        showFieldError(null);
        showValue();
    }

    @Override
    public void showValue() {
        withView(v -> {
            if (region == null || region.id <= 0) {
                v.clearValue();
                v.showFieldState(ValueState.UNKNOWN);
            } else {
                v.showValue(region.name);
                v.showFieldState(ValueState.OK);
            }
        });
    }

    @Override
    public void clearValue() {
        region = null;
        withView(v -> {
            v.clearValue();
            v.showFieldState(ValueState.UNKNOWN);
        });
    }

    @Override
    public String userReadableValue() {
        return region == null || region.name == null ? "" : region.name;
    }

    @Override
    public void openPicker() {
        showFieldError(null);
        if (pickerDelegate != null) {
            pickerDelegate.openFieldValuePicker(this);
        }
    }

    @Override
    public CharSequence findFirstValidationError() {
        if (region == null || region.id <= 0) {
            return findValidator(ValidatorNew.Required.class).map(ValidatorNew::getError).orElse(null);
        }
        return null;
    }

    /**
     * Looks the region up; an unknown id, or a failed lookup, leaves no region.
     */
    @Override
    public void setValue(@Nullable Integer value) {
        if (value == null || value <= 0 || provider == null) {
            region = null;
        } else {
            try {
                region = provider.getRegion(value);
            } catch (Exception e) {
                e.printStackTrace();
                region = null;
            }
        }
    }

    @Override
    public Integer getValue() {
        return region == null ? 0 : region.id;
    }

    @Override
    public FieldType getType() {
        return FieldType.REGION;
    }
}

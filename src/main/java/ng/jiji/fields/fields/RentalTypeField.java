package ng.jiji.fields.fields;

import androidx.annotation.NonNull;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.filters.PropertyRentalType;
import ng.jiji.categories.entities.Category;
import ng.jiji.categories.providers.ICategoryProvider;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;
import ng.jiji.views.fields.IFieldViewPickerDelegate;
import ng.jiji.views.fields.ValueState;
import ng.jiji.views.fields.rentaltype.IRentalTypeFieldView;

/**
 * The property search's "rent or sale, of what" filter. Its value is the property category id
 * that the choice stands for (0: none), shown as the rental type's title (or, for a category
 * without one, its name).
 */
public class RentalTypeField extends BaseFormField<IRentalTypeFieldView> implements IValueHolder<Integer>, IFieldViewPickerDelegate {

    private IFormFieldPickerDelegate pickerDelegate;
    private ICategoryProvider provider;
    private int categoryId;

    RentalTypeField(IFieldParams attribute) {
        super(attribute);
    }

    public void setPickerDelegate(IFormFieldPickerDelegate pickerDelegate) {
        this.pickerDelegate = pickerDelegate;
    }

    public void setProvider(ICategoryProvider provider) {
        this.provider = provider;
    }

    @Override
    protected void setupView(@NonNull IRentalTypeFieldView view) {
        super.setupView(view);
        view.setDelegate(this);
    }

    @Override
    public Integer getValue() {
        return categoryId;
    }

    /**
     * Takes the category and redraws.
     */
    @Override
    public void setValue(Integer value) {
        categoryId = value == null || value < 0 ? 0 : value;
        showValue();
    }

    @Override
    public void openPicker() {
        showFieldError(null);
        if (pickerDelegate != null) {
            pickerDelegate.openFieldValuePicker(this);
        }
    }

    @Override
    public String userReadableValue() {
        if (categoryId <= 0) {
            return "";
        }
        String title = new PropertyRentalType(categoryId).getTitle();
        if (title.isEmpty() && provider != null) {
            // a property category without a rental type shows its own name
            try {
                Category category = provider.getCategory(categoryId);
                title = category == null || category.name == null ? "" : category.name;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return title;
    }

    @Override
    public void showValue() {
        withView(view -> {
            String title = userReadableValue();
            if (title.isEmpty()) {
                view.clearValue();
                view.showFieldState(ValueState.UNKNOWN);
            } else {
                view.showValue(title);
                view.showFieldState(ValueState.OK);
            }
        });
    }

    @Override
    public void clearValue() {
        setValue(0);
    }

    @Override
    public CharSequence findFirstValidationError() {
        return null;
    }

    @Override
    public FieldType getType() {
        return FieldType.CATEGORY;
    }
}

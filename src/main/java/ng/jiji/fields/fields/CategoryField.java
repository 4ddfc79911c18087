/*
 * Holds one chosen Category as the value of a single-select picker field, exposed to forms as an
 * integer id where 0 means none. The view reaches openPicker through the delegate registered in
 * setupView, and openPicker hands the field to the picker delegate. The chosen id comes back
 * through chooseCategory, which resolves it through the provider, redraws the field, clears the
 * error and notifies the listener. setValue also resolves ids through the provider but does not
 * redraw, so showValue must follow it. pickerDelegate must be set before openPicker runs.
 */
package ng.jiji.fields.fields;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.annimon.stream.Optional;

import java.util.Map;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.ValidatorNew;
import ng.jiji.categories.ICategoryChosenListener;
import ng.jiji.categories.entities.Category;
import ng.jiji.categories.providers.ICategoryProvider;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;
import ng.jiji.views.fields.IFieldViewPickerDelegate;
import ng.jiji.views.fields.ValueState;
import ng.jiji.views.fields.select.singleselect.ISelectPickerFieldView;

public class CategoryField extends BaseFormField<ISelectPickerFieldView> implements IValueHolder<Integer>, IFieldViewPickerDelegate {

    /**
     * -1 means no fixed parent; showValue treats only positive values as a fixed parent.
     */
    private int fixedParentCategoryId = -1;

    private ICategoryProvider provider;
    private Category category;
    private IFormFieldPickerDelegate pickerDelegate;
    private ICategoryChosenListener listener;

    CategoryField(IFieldParams attribute) {
        super(attribute);
    }

    public void setProvider(ICategoryProvider provider) {
        this.provider = provider;
    }

    public void setPickerDelegate(IFormFieldPickerDelegate pickerDelegate) {
        this.pickerDelegate = pickerDelegate;
    }

    public void setListener(ICategoryChosenListener listener) {
        this.listener = listener;
    }

    @Override
    protected CharSequence getPlaceHolder() {
        String placeHolder = getAttribute().getPlaceholder();
        // Without an attribute placeholder, the text is built from the title, so the title
        // "Category" gives "Choose Category".
        return placeHolder == null ? String.format("Choose %s", getAttribute().getTitle()) : placeHolder;
    }

    @Override
    protected void setupView(@NonNull ISelectPickerFieldView fieldView) {
        super.setupView(fieldView);
        // Lets the view's picker requests reach openPicker on this field.
        fieldView.setDelegate(this);
    }

    @Override
    public String userReadableValue() {
        return category == null ? "" : category.name;
    }

    @Override
    public boolean readValidationError(Map<String, ? extends CharSequence> errors) {
        // special hack with parent_<attribute_name>
        final CharSequence parentFieldError = errors.get("parent_" + getName());
        // An error under "parent_" plus the field name wins: for the name "category", a
        // "parent_category" entry is shown and the inherited lookup is skipped.
        if(parentFieldError != null) {
            showFieldError(parentFieldError);
            return true;
        }
        return super.readValidationError(errors);
    }

    @Override
    public void showValue() {
        withView(v -> {
            // value is any category except the fixed parent category
            if(category == null || fixedParentCategoryId > 0 && category.id == fixedParentCategoryId) {
                // && binds tighter than ||, so the view is emptied when there is no category, or
                // when a positive fixed parent id equals the stored category's id; the stored
                // category itself is kept.
                v.clearValue();
                v.showFieldState(ValueState.UNKNOWN);
            } else {
                v.showValue(category.name);
                v.showFieldState(ValueState.OK);
            }
        });
    }

    /**
     * Unlike setCategory, this also redraws the view.
     */
    public void updateCategory(Category newCategory) {
        setCategory(newCategory);
        showValue();
    }

    @Override
    public void clearValue() {
        setCategory(null);
        withView(v -> {
            v.clearValue();
            v.showFieldState(ValueState.UNKNOWN);
        });
    }

    @Override
    public void openPicker() {
        // Drops any earlier error before the user picks again.
        showFieldError(null);
        pickerDelegate.openFieldValuePicker(this);
    }

    @IntRange(from = -1)
    public int getFixedParentCategoryId() {
        return fixedParentCategoryId;
    }

    public void setLoadingState(boolean isLoading) {
        withView(v -> v.showLoadingState(isLoading));
    }

    public void setFixedParentCategoryId(@IntRange(from = -1) int fixedParentCategoryId) {
        this.fixedParentCategoryId = fixedParentCategoryId;
    }

    @Override
    public CharSequence findFirstValidationError() {
        // Only the Required validator is checked, so any set category passes.
        if (category == null) {
            final Optional<ValidatorNew.Required> requiredValidator = findValidator(ValidatorNew.Required.class);
            if (requiredValidator.isPresent())
                return requiredValidator.get().getError();
        }
        return null;
    }

    public void setCategory(@Nullable Category category) {
        this.category = category;
    }

    @Nullable
    public Category getCategory() {
        return category;
    }

    @Override
    public void setValue(@Nullable Integer value) {
        // Zero and negative ids mean no category, which matches getValue: setValue(0) stores null,
        // and getValue then returns 0.
        if(value == null || value <= 0) {
            setCategory(null);
        } else {
            try {
                setCategory(provider.getCategory(value));
            } catch(Exception e) {
                e.printStackTrace();
                setCategory(null);
            }
        }
    }

    @Override
    public Integer getValue() {
        return category == null ? 0 : category.id;
    }

    @Override
    public FieldType getType() {
        return FieldType.CATEGORY;
    }

    /**
     * Callers pass ids from 1 upward.
     */
    public void chooseCategory(@IntRange(from = 1) int categoryId) {
        try {
            final Category chosenCategory = provider.getCategory(categoryId);
            updateCategory(chosenCategory);
            showFieldError(null);
            if(listener != null)
                listener.onCategoryChosen(chosenCategory);
        } catch(Exception e) {
            // If the provider throws, the stored category, the view, the error and the listener
            // are left as they were.
            e.printStackTrace();
        }
    }
}

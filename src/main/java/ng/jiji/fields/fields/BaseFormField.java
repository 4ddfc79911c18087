/*
 * Holds one form field's attribute parameters and validators, and pushes labels, values and errors
 * to whatever views are attached. attachView stores the view both in a SafeView, which detachView
 * and scrollIntoView read, and in a weak map of observers, which withView uses to broadcast errors
 * and visibility. detachView empties both. Validation runs through the subclass's
 * findFirstValidationError, and validateValue or readValidationError show the resulting error on
 * the views. Subclasses call notifyFieldValueChanged to reach the single registered listener.
 */
package ng.jiji.fields.fields;

import android.view.View;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IValidator;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.SafeView;
import ng.jiji.views.utils.ViewScroll;

public abstract class BaseFormField<FieldView extends IFieldView> implements IAttributedFormField {

    public interface IFieldChangedListener {
        void onFieldValueChanged(BaseFormField<?> field);
    }

    private final IFieldParams attribute;
    /**
     * Package-visible so subclasses here read it directly; it may be null, which findValidator and
     * BaseSingleValueField treat as having no validators.
     */
    List<? extends IValidator> validators;

    private IFieldChangedListener valueChangedListener;
    /**
     * Weak keys let an attached view be garbage-collected without detachView; the Integer value
     * carries nothing, so the map acts as a weak set.
     */
    private final WeakHashMap<FieldView, Integer> observers = new WeakHashMap<>();
    /**
     * Starts empty so detachView and scrollIntoView work before any view is attached.
     */
    private SafeView<FieldView> view = new SafeView<>(null);

    public BaseFormField(IFieldParams attribute) {
        this.attribute = attribute;
        // Validators are read once here and replaced only by updateAttribute.
        validators = attribute.getValidationList();
    }

    /**
     * For copy constructors. Does not copy data nor observers.
     * @param origin a field to copy from
     */
    public BaseFormField(BaseFormField<FieldView> origin) {
        // The attribute reference is shared with the origin, so updateAttribute on either field
        // changes the object both hold.
        this.attribute = origin.attribute;
        validators = origin.validators;

        valueChangedListener = null;
        view = new SafeView<>(null);
    }

    /**
     * Matches by class, so subclasses of the requested type count, and the first match in list
     * order wins; selection fields use this to fetch the Required validator's error.
     */
    public <T extends IValidator> Optional<T> findValidator(Class<T> validatorType) {
        if (validators == null) return Optional.empty();

        return Stream.of(validators)
                .filter(validatorType::isInstance)
                .map(validatorType::cast)
                .findFirst();
    }

    public void updateAttribute(IFieldParams newAttribute) {
        // The existing attribute object is updated in place, so the final field keeps its
        // identity, then the new attribute's validators replace the old list.
        getAttribute().setParamsFromAttribute(newAttribute);
        validators = newAttribute.getValidationList();
    }

    public String getName() {
        return getAttribute().getName();
    }

    @Override
    public IFieldParams getAttribute() { return attribute; }

    public void withView(SafeView.IViewTask<FieldView> task) {
        // A null key can only come from attachView(null).
        for (FieldView view : observers.keySet()) {
            if (view != null) task.run(view);
        }
    }

    @Override
    public String toString() {
        return String.format("%s = %s [%s]",
                getName(),
                userReadableValue(),
                getClass()
        );
    }

    @Override
    public boolean validateValue() {
        // On success nothing is sent to the views, so an error shown earlier stays until something
        // else clears it.
        CharSequence errorText = findFirstValidationError();
        if (errorText != null) {
            showFieldError(errorText);
            return false;
        } else {
            return true;
        }
    }

    // Only the first validation error is returned.
    public abstract CharSequence findFirstValidationError();

    protected CharSequence getLabel() {
        // With a unit the label reads, for example, "Area (sqm)"; without one it is just the
        // title.
        return getAttribute().getUnit() != null
                ? String.format("%s (%s)", getAttribute().getTitle(), getAttribute().getUnit())
                : getAttribute().getTitle();
    }

    protected CharSequence getPlaceHolder() {
        // A placeholder is run through TextUtils.html; without one the title is reused.
        return attribute.getPlaceholder() == null
                ? attribute.getTitle()
                : TextUtils.html(attribute.getPlaceholder());
    }

    protected void setupView(FieldView view) {

        // Subclasses that override setupView should call this so label, placeholder, read-only
        // state and name are set.
        view.showLabel(getLabel());
        view.showPlaceholder(getPlaceHolder());
        view.setViewReadOnly(attribute.isReadOnly());
        view.setFieldName(attribute.getName());
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void attachView(IFieldView view) throws ClassCastException {
        //noinspection unchecked
        this.view = new SafeView<>((FieldView) view);
        // The SafeView is replaced but the observers map only grows, so an earlier view that was
        // never detached keeps receiving withView broadcasts.
        this.observers.put((FieldView) view, 1);

        setupView((FieldView) view);
        // Setup runs first so the view is configured before the subclass renders the value into
        // it.
        showValue();
    }

    @Override
    public abstract void showValue();

    /**
     * Detach view if exists.
     */
    @Override
    public final FieldView detachView() {
        // Only the most recently attached view is returned; any others in observers are dropped
        // silently.
        IFieldView oldView = this.view.get();

        this.view.clear();
        this.observers.clear();

        //noinspection unchecked
        return (FieldView) oldView;
    }


    // Validation according backend error response
    @Override
    public boolean readValidationError(Map<String, ? extends CharSequence> errors) {
        // Errors are keyed by the attribute name; returning true lets the caller tell which fields
        // had backend errors.
        if (errors.containsKey(getName())) {
            showFieldError(errors.get(getName()));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void showFieldError(CharSequence errorText) {
        // Goes to every attached view, not just the latest one.
        withView(view -> view.showError(errorText));
    }

    /**
     * Hide or show the field's view.
     */
    public void setViewHidden(boolean hidden) {
        withView(view -> view.setHidden(hidden));
    }


    public boolean isValid() {
        // Unlike validateValue, this shows nothing on the views.
        return findFirstValidationError() == null;
    }


    public void setValueChangedListener(IFieldChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    @Override
    public boolean scrollIntoView() {
        IFieldView view = this.view.get();
        // Uses only the latest attached view and only if it is an Android View; returns false when
        // none is attached.
        if (view instanceof View) {
            ViewScroll.scrollIntoView((View) view);
            return true;
        }
        return false;
    }

    /**
     * Package-private hook that subclasses call after their value changes.
     */
    void notifyFieldValueChanged() {
        if (valueChangedListener != null) {
            valueChangedListener.onFieldValueChanged(this);
        }
    }


}

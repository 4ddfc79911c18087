package ng.jiji.views.fields;

/**
 * Receives the new value of a field view.
 */
public interface OnValueChangedListener<T> {

    void onValueChanged(T value);

}

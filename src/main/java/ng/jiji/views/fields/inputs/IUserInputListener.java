package ng.jiji.views.fields.inputs;

import ng.jiji.views.edittext.FocusHandler;
import ng.jiji.views.fields.OnValueChangedListener;

/**
 * Gets what the user types and when the input gains or loses focus.
 */
public interface IUserInputListener<T> extends OnValueChangedListener<T>, FocusHandler {
}

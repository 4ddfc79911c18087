package ng.jiji.utils.interfaces;

/**
 * Called once when a background job is done; success tells whether it did its work.
 */
public interface OnComplete {

    void onComplete(boolean success);
}

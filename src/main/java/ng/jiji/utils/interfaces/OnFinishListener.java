package ng.jiji.utils.interfaces;

/**
 * Called once when a task finishes, with its result code (for downloads, the HTTP status).
 */
public interface OnFinishListener {

    void onFinish(int result);
}

package ng.jiji.views.dialogs.monthyear;

/**
 * Receives a picked pair: year and zero-based month, or hours and minutes.
 */
public interface OnDateSetListener {

    void onDateSet(int first, int second);

}

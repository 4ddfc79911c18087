/*
 * Callback that receives the new min/max pair after a range field is edited.
 */
package ng.jiji.views.fields.ranges;

public interface ISliderListener {
    void onValuesChanged(int min, int max);
}

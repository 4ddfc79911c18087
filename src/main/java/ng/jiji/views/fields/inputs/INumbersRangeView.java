package ng.jiji.views.fields.inputs;

import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.ranges.ISliderListener;

public interface INumbersRangeView extends IFieldView {

    void setListener(ISliderListener listener);

    void setSliderVisible(boolean visible);

    void setSliderLimits(int min, int max);

    /**
     * A null bound means no bound on that side.
     */
    void showValues(Number min, Number max);

}

/*
 * Narrows the generic popup select view to SearchTimePeriod values and swaps in its own layout.
 * The three standard constructors let it be made in code or inflated from XML.
 */
package ng.jiji.app.pages.search.views;

import android.content.Context;
import android.util.AttributeSet;

import ng.jiji.app.pages.search.SearchTimePeriod;
import ng.jiji.views.R;
import ng.jiji.views.fields.select.popupselect.PopupSelectView;

public class TimePeriodPopupSelectView extends PopupSelectView<SearchTimePeriod> {
    public TimePeriodPopupSelectView(Context context) {super(context);}

    public TimePeriodPopupSelectView(Context context, AttributeSet attrs) {super(context, attrs);}

    public TimePeriodPopupSelectView(Context context, AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr);}

    @Override
    protected int layoutRes() {
        return R.layout.view_input_popup_select_time;
    }

    @Override
    public void showValue(String text) {
        // Only passes the text on to the base class, so values show the same way they do there.
        super.showValue(text);
    }
}

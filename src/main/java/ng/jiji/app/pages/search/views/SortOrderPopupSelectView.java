/*
 * Narrows the generic popup select view to SortOrder values, and keeps the three standard view
 * constructors so it can be made in code or inflated from XML.
 */
package ng.jiji.app.pages.search.views;

import android.content.Context;
import android.util.AttributeSet;

import ng.jiji.bl_entities.filters.SortOrder;
import ng.jiji.views.fields.select.popupselect.PopupSelectView;

public class SortOrderPopupSelectView extends PopupSelectView<SortOrder> {
    public SortOrderPopupSelectView(Context context) {super(context);}

    public SortOrderPopupSelectView(Context context, AttributeSet attrs) {super(context, attrs);}

    public SortOrderPopupSelectView(Context context, AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr);}
}

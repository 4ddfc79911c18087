package ng.jiji.views.fields.checkablelist.singleselect;

import ng.jiji.views.fields.select.popupselect.IPopupSelectView;

/**
 * A field of one item out of a list, whose rows come from an item view factory.
 */
public interface ISingleSelectItemView<Item> extends IPopupSelectView<Item> {
}

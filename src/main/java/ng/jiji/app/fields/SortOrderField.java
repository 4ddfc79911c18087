/*
 * Provides a popup selection field over sort orders whose value is the chosen order's slug. A null
 * or unmatched slug falls back to the first item, and clearing selects it too, so the item list
 * must hold at least one entry.
 */
package ng.jiji.app.fields;

import com.annimon.stream.Stream;

import java.util.List;

import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.filters.SortOrder;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;
import ng.jiji.fields.fields.CustomItemSelectionPopupField;
import ng.jiji.fields.fields.IValueHolder;
import ng.jiji.views.fields.select.OnItemSelectedListener;

public class SortOrderField
		extends CustomItemSelectionPopupField<SortOrder>
		implements IValueHolder<String> {

	public SortOrderField(IFieldParams params, List<SortOrder> items, OnItemSelectedListener<SortOrder> listener, IFormFieldPickerDelegate delegate) {
		super(params, items, listener, delegate);
	}

	@Override
	public void setValue(String value) {
		if (value == null) {
			item = items.get(0);
		} else {
			// Matches by slug; for example, a slug that appears in no item leaves item null and is
			// then replaced by the first order.
			item = Stream.of(items).filter(o -> o.getSlug().equals(value)).findFirst().orElse(null);
			if (item == null) {
				item = items.get(0);
			}
		}
	}

	@Override
	public void clearValue() {
		item = items.get(0);
		showValue();
	}

	@Override
	public String getValue() {
		return item == null ? null : item.getSlug();
	}

	@Override
	public void showValue() {
		if (item == null) {
			// Shows the first order's title without changing the selection, so getValue still
			// returns null.
			withView(view -> view.showValue(items.get(0).getTitle()));
		} else {
			super.showValue();
		}
	}

	@Override
	public CharSequence getDisplayableCount(SortOrder item) {
		// No count is shown next to sort options.
		return null;
	}

	@Override
	public String getTitle(SortOrder item) {
		return item.getTitle();
	}

	@Override
	public FieldType getType() {
		return FieldType.SORT_ORDER;
	}
}

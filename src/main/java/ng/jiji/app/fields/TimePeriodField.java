package ng.jiji.app.fields;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.pages.search.SearchTimePeriod;
import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;
import ng.jiji.fields.fields.CustomItemSelectionPopupField;
import ng.jiji.fields.fields.IValueHolder;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.fields.select.OnItemSelectedListener;

/**
 * Unlike SortOrderField, an unknown slug or clearValue leaves no period selected.
 */
public class TimePeriodField
		extends CustomItemSelectionPopupField<SearchTimePeriod>
		implements IValueHolder<String> {

	public TimePeriodField(IFieldParams params, List<SearchTimePeriod> items, OnItemSelectedListener<SearchTimePeriod> listener, IFormFieldPickerDelegate delegate) {
		super(params, items, listener, delegate);
	}

	@Override
	public void setValue(String value) {
		if (value == null) {
			item = items.get(0);
		} else {
			// Items whose slug is null never match. An unmatched slug sets item to null, and
			// getValue then returns null.
			item = Stream.of(items).filter(o -> o.getSlug() != null && o.getSlug().equals(value)).findFirst().orElse(null);
		}
	}

	@Override
	public void clearValue() {
		// Clearing selects nothing rather than the first item.
		item = null;
		showValue();
	}

	@Override
	public String getValue() {
		return item == null ? null : item.getSlug();
	}

	@Override
	public void showValue() {
		withView(view -> view.showValue(getTitle(item)));
	}

	@Override
	public FieldType getType() {
		return FieldType.TIME_PERIOD;
	}

	@Override
	public SearchTimePeriod getCurrentItem() {
		return super.getCurrentItem();
	}

	@Override
	public void onItemSelected(SearchTimePeriod item) {
		super.onItemSelected(item);
	}

	@Override
	public boolean isItemDisabled(SearchTimePeriod item) {
		// Periods with zero ads are shown but cannot be picked.
		return item.getAdsCount() == 0;
	}

	@Override
	public List<? extends SearchTimePeriod> getDisplayableItems() {
		// Returns a new list on each call, so changes to it do not touch items.
		List<SearchTimePeriod> list = new ArrayList<>();
		list.addAll(items);
		return list;
	}

	@Override
	public CharSequence getDisplayableCount(SearchTimePeriod item) {
		return item.getDisplayableCount();
	}

	@Override
	public String getTitle(SearchTimePeriod item) {
		return item == null ? "" : item.getDisplayableTitle();
	}

	@Override
	public CharSequence getDisplayableTitle(SearchTimePeriod item, boolean selected) {
		if (item == null) return "";

		// Zero-ad periods skip the base formatting and show only the title, in bold when selected.
		if (item.getAdsCount() == 0) {
			if (selected) {
				return TextUtils.htmlFormat("<b>%s</b>",
						item.getTitle()
				);
			} else {
				return TextUtils.html(item.getTitle());
			}
		} else {
			return super.getDisplayableTitle(item, selected);
		}
	}
}

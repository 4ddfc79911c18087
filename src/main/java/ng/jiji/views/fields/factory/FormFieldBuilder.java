/*
 * Static factory that maps each kind of form field to a concrete field view, building it from a
 * Context alone, with no attribute set or style. Every call creates a fresh view and the class
 * keeps no state, so callers own each result and may call the builders in any order. The declared
 * return type is the interface the caller gets to configure the field: some builders return a
 * narrower field interface, while others return only IFieldView, which exposes just the common
 * field contract.
 */
package ng.jiji.views.fields.factory;

import android.content.Context;

import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.address.AddressInputView;
import ng.jiji.views.fields.address.IAddressFieldView;
import ng.jiji.views.fields.address.MapFieldView;
import ng.jiji.views.fields.checkablelist.ICheckableItemViewFactory;
import ng.jiji.views.fields.checkablelist.singleselect.ISingleSelectItemView;
import ng.jiji.views.fields.checkablelist.singleselect.SingleSelectFieldView;
import ng.jiji.views.fields.checkboxes.CheckboxInputView;
import ng.jiji.views.fields.checkboxes.ICheckboxFieldView;
import ng.jiji.views.fields.file.AttachedDocumentView;
import ng.jiji.views.fields.file.AttachedFileView;
import ng.jiji.views.fields.group.GroupInlineInputView;
import ng.jiji.views.fields.group.GroupInputView;
import ng.jiji.views.fields.group.IGroupFieldView;
import ng.jiji.views.fields.group.IGroupInlineFieldView;
import ng.jiji.views.fields.inputs.EmailInputView;
import ng.jiji.views.fields.inputs.IInputFieldView;
import ng.jiji.views.fields.inputs.IInputNumberFieldView;
import ng.jiji.views.fields.inputs.NumberInputView;
import ng.jiji.views.fields.inputs.PhoneInputView;
import ng.jiji.views.fields.inputs.TextAreaInputView;
import ng.jiji.views.fields.inputs.TextInputView;
import ng.jiji.views.fields.inputs.TextInputWithStatusView;
import ng.jiji.views.fields.output.LabelFieldView;
import ng.jiji.views.fields.price.IPriceFieldView;
import ng.jiji.views.fields.price.PriceInputView;
import ng.jiji.views.fields.price.PriceRangeInputView;
import ng.jiji.views.fields.ranges.HoursRangeInputView;
import ng.jiji.views.fields.ranges.IDateRangeFieldView;
import ng.jiji.views.fields.ranges.RangeInputView;
import ng.jiji.views.fields.ranges.RangeSliderInputView;
import ng.jiji.views.fields.rentaltype.RentalTypeInputView;
import ng.jiji.views.fields.select.multiselect.IMultiSelectPickerFieldView;
import ng.jiji.views.fields.select.multiselect.MultiSelectInputView;
import ng.jiji.views.fields.select.radio.IRadioFieldView;
import ng.jiji.views.fields.select.radio.RadioGroupInputView;
import ng.jiji.views.fields.select.singleselect.ISelectPickerFieldView;
import ng.jiji.views.fields.select.singleselect.SelectInputView;
import ng.jiji.views.fields.time.DayTimeFieldView;
import ng.jiji.views.fields.time.IDayTimeFieldView;
import ng.jiji.views.fields.universal.UniversalSelectView;
import ng.jiji.views.fields.weekdays.DaysOfWeekFieldView;

/** Base set of fields for form */

public class FormFieldBuilder {

	//region primitives

	public static IAddressFieldView address(Context context) {
		return new AddressInputView(context);
	}

	public static IGroupFieldView group(Context context) {
		return new GroupInputView(context);
	}

	public static IGroupInlineFieldView<?> groupInline(Context context) {
		// Returned with a wildcard type argument, so callers get an inline group view without a
		// fixed element type.
		return new GroupInlineInputView<>(context);
	}

	public static ISelectPickerFieldView select(Context context) {
		return new SelectInputView(context);
	}

	public static IMultiSelectPickerFieldView multiSelect(Context context) {
		return new MultiSelectInputView(context);
	}

	public static IRadioFieldView radio(Context context) {
		return new RadioGroupInputView(context);
	}

	public static <Item> ISingleSelectItemView<Item> customItemPickerView(Context context,
																		  ICheckableItemViewFactory<Item> itemViewFactory) {
		// The only generic builder here: the caller's Item type flows into both the picker view
		// and its item view factory.
		SingleSelectFieldView<Item> itemPickerFieldView = new SingleSelectFieldView<>(context);
		// The item view factory is set before the view leaves this method, so a caller never
		// receives the picker without one.
		itemPickerFieldView.setViewFactory(itemViewFactory);
		return itemPickerFieldView;
	}

	public static IInputFieldView textInput(Context context) {
		return new TextInputView(context);
	}

	public static IInputFieldView multilineTextInput(Context context) {
		return new TextAreaInputView(context);
	}

	public static IInputNumberFieldView numberInput(Context context) {
		return new NumberInputView(context);
	}

	public static ICheckboxFieldView checkbox(Context context) {
		// Builds the CheckboxInputView, whose showLabel writes the text onto the box itself rather
		// than into a separate label.
		return new CheckboxInputView(context);
	}
	//endregion

	//region derivatives

	public static IPriceFieldView price(Context context) {
		return new PriceInputView(context);
	}

	public static IDateRangeFieldView dateRange(Context context) {
		// The date range is built from the generic RangeInputView class but is typed as
		// IDateRangeFieldView for the caller.
		return new RangeInputView(context);
	}

	public static IFieldView priceRange(Context context) {
		// Price range, email and phone are declared only as IFieldView, so the declared type
		// offers callers just the common field calls.
		return new PriceRangeInputView(context);
	}

	public static IFieldView email(Context context) {
		return new EmailInputView(context);
	}

	public static IFieldView phone(Context context) {
		return new PhoneInputView(context);
	}
	//endregion

	//region helpers

	public static IFieldView label(Context context) {
		return new LabelFieldView(context);
	}
	//endregion

	public static IFieldView file(Context context) {
		// File and document both build IAttachedFileView implementations but declare IFieldView.
		// The file view shows the file info's text in an edit field, while the document view shows
		// the label and swaps its icon once a file is attached.
		return new AttachedFileView(context);
	}

	public static IFieldView document(Context context) {
		return new AttachedDocumentView(context);
	}

	public static IFieldView daysOfWeek(Context context) {
		return new DaysOfWeekFieldView(context);
	}

	public static IFieldView hoursRange(Context context) {
		return new HoursRangeInputView(context);
	}

	public static IFieldView textInputWithStatus(Context context) {
		return new TextInputWithStatusView(context);
	}

	public static IFieldView slider(Context context) {
		// Method names here do not always match the class they build, so check the constructed
		// class before relying on a name.
		return new RangeSliderInputView(context);
	}

	public static IFieldView rentalType(Context context) {
		return new RentalTypeInputView(context);
	}

	public static IFieldView quickFilter(Context context) {
		// quickFilter builds a UniversalSelectView, and map builds a MapFieldView from the address
		// package.
		return new UniversalSelectView(context);
	}

	public static IFieldView map(Context context) {
		return new MapFieldView(context);
	}

	public static IDayTimeFieldView dateTime(Context context) {
		// dateTime builds a DayTimeFieldView and keeps its specific IDayTimeFieldView interface as
		// the return type.
		return new DayTimeFieldView(context);
	}
}

package ng.jiji.app.common.page.form.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.annimon.stream.Stream;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.app.common.page.form.presenter.BaseFormPresenter;
import ng.jiji.app.common.page.form.presenter.IFileChosenListener;
import ng.jiji.app.fields.DefaultFieldViewFactory;
import ng.jiji.app.pages.pickers.category.CategoryTreePickerActivity;
import ng.jiji.app.pages.pickers.region.RegionTreePickerActivity;
import ng.jiji.app.pages.pickers.select.AttributeMultipleValuesPickerActivity;
import ng.jiji.app.pages.pickers.select.AttributeValuePickerActivity;
import ng.jiji.bl_entities.fields.FieldChoice;
import ng.jiji.bl_entities.fields.FieldValue;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.fields.delegates.IFieldViewFactory;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;
import ng.jiji.fields.delegates.IGroupInlineEditorDelegate;
import ng.jiji.fields.delegates.ISelectPickerListener;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.BaseSelectionField;
import ng.jiji.fields.fields.CategoryField;
import ng.jiji.fields.fields.CustomItemSelectionPopupField;
import ng.jiji.fields.fields.DateRangeField;
import ng.jiji.fields.fields.IAttributedFormField;
import ng.jiji.fields.fields.MultiGroupField;
import ng.jiji.fields.fields.MultiSelectField;
import ng.jiji.fields.fields.PriceField;
import ng.jiji.fields.fields.RegionField;
import ng.jiji.fields.fields.SelectField;
import ng.jiji.fields.fields.StaticSelectField;
import ng.jiji.fields.fields.ZeroBasedStaticSelectField;
import ng.jiji.utils.files.FileUtils;
import ng.jiji.views.animations.AnimUtils;
import ng.jiji.views.dialogs.monthyear.MonthYearPickerButtonDialog;
import ng.jiji.views.dialogs.multiselect.MultiSelectDialog;
import ng.jiji.views.dialogs.singleselect.SingleSelectDialog;
import ng.jiji.views.fields.ICustomMarginView;
import ng.jiji.views.fields.checkablelist.factory.LightListItemViewFactory;
import ng.jiji.views.fields.price.IPriceFieldView;
import ng.jiji.views.page.IPageContext;
import ng.jiji.views.popups.PopupList;

/**
 * Opens the picker that matches each field's input type and sends the picked values to the
 * presenter, or to the field itself when there is no presenter. It also lays out field views and
 * routes activity results back from the picker screens.
 */
public class BaseFormView implements IFormFieldPickerDelegate, DialogInterface.OnDismissListener {

    protected final IPageContext context;
    /**
     * Left null by the short constructor; every result callback checks it and falls back to
     * updating the field directly.
     */
    protected BaseFormPresenter<?> presenter;
    private IFieldViewFactory viewFactory;
    private final FilePickerHelper filePickerHelper = new FilePickerHelper();

    /**
     * Weak, so a dismissed or discarded dialog is not kept alive. It is cleared in onDismiss and
     * onStop.
     */
    private WeakReference<Dialog> activeDialog;

    public BaseFormView(IPageContext context, BaseFormPresenter<?> presenter, IFieldViewFactory viewFactory) {
        this.context = context;
        this.presenter = presenter;
        this.viewFactory = viewFactory;
    }

    /**
     * The presenter and view factory stay null here; the factory is created lazily in
     * getFieldViewFactory.
     */
    public BaseFormView(IPageContext context) {
        this.context = context;
    }

    //region - State management -------------------------------------------------------------------
    public void saveToState(Bundle out) {
        filePickerHelper.saveState(out);
    }


    public void loadFromState(Bundle in) {
        filePickerHelper.loadState(in);
    }

    //endregion

    //region - IFormFieldPickerDelegate -----------------------------------------------------------------

    @Override
    public void openFieldValuePicker(BaseFormField<?> field) {
        // An unknown input type, or a field whose class does not match its type, opens nothing.
        switch (field.getAttribute().getInputType()) {
            case "single_select":
            case "select":
            case "single_select_extend":
                if (field instanceof SelectField) {
                    SelectField selectField = (SelectField) field;
                    openAttrPicker(selectField, selectField.getChosenAttrValue(), selectField);
                } else if (field instanceof StaticSelectField) {
                    StaticSelectField selectField = (StaticSelectField) field;
                    openAttrPicker(selectField, selectField.getValue(), selectField);
                } else if (field instanceof ZeroBasedStaticSelectField) {
                    ZeroBasedStaticSelectField selectField = (ZeroBasedStaticSelectField) field;
                    openAttrPicker(selectField, selectField.getValue(), selectField);
                }
                break;
            case "multi_select":
            case "multiselect":
                if (field instanceof MultiSelectField) {
                    MultiSelectField multiSelectField = (MultiSelectField) field;
                    List<? extends IFieldValue> possibleValues = multiSelectField.getPossibleValues();
                    // More than 6 choices go to a full-screen activity, 6 or fewer to a dialog. A
                    // null list goes to the dialog method, which returns without showing anything.
                    if (possibleValues != null && possibleValues.size() > 6) {
                        openMultiAttrActivityPicker(multiSelectField);
                    } else {
                        openAttrMultiDialogPicker(multiSelectField);
                    }
                }
                break;
            case "region":
                if (field instanceof RegionField)
                    openRegionPicker((RegionField) field);
                break;
            case "file":
            case "document":
                openFilePicker(field.getAttribute());
                break;
            case "category":
                if (field instanceof CategoryField)
                    openCategoryPicker((CategoryField) field);
                break;
            case "group":
                if (field instanceof MultiGroupField) {
                    showGroupInlinePicker((MultiGroupField) field);
                }
                break;
            case "date_range":
                if (field instanceof DateRangeField)
                    openDatePicker((DateRangeField) field);
                break;
            case "price":
                if (field instanceof PriceField)
                    openPricePeriodPicker((PriceField) field);
                break;
        }
    }

    protected void openRegionPicker(RegionField field) {
        // -1 is passed when no region is chosen yet.
        RegionTreePickerActivity.start(context,
                field.getValue() == null ? -1 : field.getValue(),
                field.getCategoryId(),
                true,
                null,
                null);
    }

    protected void openCategoryPicker(CategoryField field) {
        CategoryTreePickerActivity.start(
                context,
                field.getValue() == null ? -1 : field.getValue().intValue(),
                true,
                field.getFixedParentCategoryId(),
                0L
        );
    }

    /**
     * Dismisses any dialog still showing so it does not stay attached to a stopped page. Errors
     * from dismiss are only logged, so the reference is always cleared.
     */
    public void onStop() {
        if (activeDialog != null) {
            try {
                Dialog dialog = activeDialog.get();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            activeDialog = null;
        }
    }

    /**
     * Same threshold as multi-select: 7 or more values open the activity, up to 6 open the dialog.
     */
    private void openAttrPicker(BaseSelectionField<?> baseSelectionField, IFieldValue value, ISelectPickerListener listener) {
        if (baseSelectionField.getPossibleValues() == null) return;
        if (baseSelectionField.getPossibleValues().size() <= 6) {
            openAttrDialogPicker(baseSelectionField, value, listener);
        } else {
            openAttrActivityPicker(baseSelectionField, value);
        }
    }

    private void openFilePicker(IFieldParams attribute) {
        // Stored before launching because the chooser's result carries only a Uri. The name is
        // needed later to tell which field the file belongs to.
        filePickerHelper.setCurrentFileAttributeName(attribute.getName());
        context.runWithPermissions(
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                },
                1155,
                () -> chooseFile(attribute)
        );

    }

    private void chooseFile(IFieldParams attribute) {
        Intent chooser = Intent.createChooser(FileUtils.createGetContentIntent(), attribute.getTitle());
        context.startActivityForResult(chooser, FilePickerHelper.REQUEST_FILE_PICKER_APP_CHOOSER);
    }

    private void openDatePicker(DateRangeField dateField) {
        Pair<Integer, Integer> initValues = dateField.getPickerInitialValues(dateField.isPickFrom());
        // Missing picker values fall back to today. Calendar.MONTH is zero-based, so January is 0.
        int year = (initValues.first != null) ? initValues.first : GregorianCalendar.getInstance().get(Calendar.YEAR);
        int month = (initValues.second != null) ? initValues.second : GregorianCalendar.getInstance().get(Calendar.MONTH);
        showDialog(
            new MonthYearPickerButtonDialog(context.getActivityContext(), R.style.CompactDialogTheme, year, month, dateField)
        );
    }

    private void showDialog(Dialog dialog) {
        // The dismiss listener clears activeDialog, so onStop never dismisses a dialog twice.
        dialog.setOnDismissListener(this);
        activeDialog = new WeakReference<>(dialog);
        dialog.show();
    }

    //endregion

    //region Multiselect ---------------------------------------------------------------------------
    protected void openAttrMultiDialogPicker(final MultiSelectField field) {

        final List<? extends IFieldValue> possibleValues = field.getPossibleValues();
        if (possibleValues == null) return;
        final IFieldParams attribute = field.getAttribute();

        List<IFieldValue> values = new ArrayList<>(possibleValues);
        Set value = field.getValue();
        // "<b>%d</b>" is passed through as text so the dialog can fill in the live selection count
        // later. A null title gives an empty noun rather than a crash.
        String multiTmpl = attribute.getTitle() != null
                ? context.getApplicationContext().getString(R.string.choose_multiple_values_tmpl, "<b>%d</b>", attribute.getTitle().toLowerCase()) :
                context.getApplicationContext().getString(R.string.choose_multiple_values_tmpl, "<b>%d</b>", "");
        MultiSelectDialog<IFieldValue> dialog = new MultiSelectDialog<IFieldValue>(context.getActivityContext())
                .withListener((Set<IFieldValue> result) -> {
                    if (presenter != null) {
                        // Only the ids of the chosen values are reported, as a set.
                        presenter.onMultiSelectValuesPicked(attribute, new HashSet<>(Stream.of(result).map(IFieldValue::getId).toList()));
                    } else {
                        field.onMultiSelectValuesPicked(attribute, new HashSet<>(Stream.of(result).map(IFieldValue::getId).toList()));
                    }
                })
                .withItemViewFactory(new LightListItemViewFactory<IFieldValue>(context.getActivityContext()) {

                    @Override
                    public String getTitle(IFieldValue item) {
                        return item.getName();
                    }
                })
                .withDynamicButtonTitleTemplate(multiTmpl)
                .withTitle(attribute.getPlaceholder())
                .withValues(values, value);

        showDialog(dialog);
    }

    protected void openMultiAttrActivityPicker(MultiSelectField field) {
        IFieldParams attribute = field.getAttribute();
        // Request code 3427 must match the case in handleActivityResult.
        Intent intent = AttributeMultipleValuesPickerActivity.getIntent(
                context.getActivityContext(),
                attribute,
                field.getPossibleValues(),
                Stream.of(field.getValue()).map(IFieldValue::getId).toList()
        );
        context.startActivityForResult(
                intent,
                3427
        );
    }

    protected void openAttrActivityPicker(BaseSelectionField<?> baseSelectionField,
                                          IFieldValue value) {
        IFieldParams attribute = baseSelectionField.getAttribute();

        // A missing value is sent as id -1. Required fields pass null instead of the title.
        Intent intent = AttributeValuePickerActivity.getIntent(
                context.getActivityContext(),
                attribute,
                baseSelectionField.getPossibleValues(),
                value == null ? -1 : value.getId(),
                baseSelectionField.isRequired() ? null : attribute.getTitle()
        );
        // Request code 3426 must match the case in handleActivityResult.
        context.startActivityForResult(
                intent,
                3426
        );
    }

    protected void openPricePeriodPicker(final PriceField baseSelectionField) {

        final FieldChoice chosenItem = baseSelectionField.getPeriod();
        PopupList<FieldChoice> popup = PopupList.withItems(context.getActivityContext(), baseSelectionField.getPeriods())
                .customItemListAdapter(new PopupList.IItemListAdapter<FieldChoice>() {
                    @Override
                    public int getItemLayout(FieldChoice item, int position) {
                        return R.layout.popup_item_icon;
                    }

                    @Override
                    public void bind(View view, FieldChoice item, int position) {
                        ((TextView) view.findViewById(R.id.text)).setText(item.getTitle());
                        ImageView iconView = view.findViewById(R.id.icon);
                        if (iconView != null) {
                            // Reference equality: only the exact period object the field holds
                            // gets the check mark.
                            int iconRes = (item == chosenItem) ? R.drawable.checked : R.drawable.empty_px;
                            iconView.setVisibility((iconRes == 0) ? View.GONE : View.VISIBLE);
                            if (iconRes != 0) {
                                iconView.setImageResource(iconRes);
                            }
                        }
                    }
                })
                .listener(item -> {
                    if (presenter != null) {
                        presenter.onPricePeriodPicked(baseSelectionField, item);
                    } else {
                        baseSelectionField.setPeriod(item);
                    }
                })
                .matchAnchorWidth(true);

        // The popup needs the period view as its anchor, so it is shown only once the field's view
        // is available.
        baseSelectionField.withView((IPriceFieldView view) -> {
            // shift the popup 10dp to the left of the period view
            int dx = (int) (context.getApplicationContext().getResources().getDisplayMetrics().density * -10.0F);
            popup.show(view.getPeriodView(), dx, 0);
        });
    }

    protected void openAttrDialogPicker(BaseSelectionField<?> baseSelectionField,
                                        IFieldValue preselectedValue,
                                        ISelectPickerListener onSelected) {
        final IFieldParams attribute = baseSelectionField.getAttribute();
        final List<? extends IFieldValue> possibleValues = baseSelectionField.getPossibleValues();
        if (possibleValues == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();

        List<IFieldValue> values = new ArrayList<>(possibleValues);
        // Optional fields get a leading "nothing selected" entry with id -1. Its id is negative,
        // so picking it reports null and clears the field.
        if (!baseSelectionField.isRequired()) {
            // add "nothing selected" value to allow omit this field
            int count = 0;
            // The entry's count is the sum of all counts, but only if every value has one; for
            // example 3 + 5 gives 8. A single value without a count makes the total 0.
            for (IFieldValue v : values) {
                if (!v.hasCount()) {
                    count = 0;
                    break;
                } else {
                    count += v.getCount();
                }
            }
            FieldValue noVal = new FieldValue(-1, appContext.getString(R.string.nothing_selected_value));
            noVal.setCount(count);
            values.add(0, noVal);
            // With no current choice, the "nothing selected" entry is shown as selected.
            if (preselectedValue == null) {
                preselectedValue = noVal;
            }
        }
        String title = null;
        if (attribute.getPlaceholder() == null) {
            title = appContext.getString(R.string.select_picker_title_tmpl, attribute.getTitle());
        } else {
            title = attribute.getPlaceholder();
        }
        // A trailing "*" is dropped from the title.
        if (title != null && title.endsWith("*")) {
            title = title.substring(0, title.length() - 1);
        }

        SingleSelectDialog<IFieldValue> dialog = new SingleSelectDialog<IFieldValue>(context.getActivityContext())
                .withListener(result -> {
                    if (presenter != null) {
                        presenter.onSelectValuePicked(
                                attribute.getId(),
                                result == null || result.getId() < 0 ? null : result
                        );
                    } else {
                        onSelected.onSelectValuePicked(
                                attribute.getId(),
                                result == null || result.getId() < 0 ? null : result
                        );
                    }
                })
                .withItemViewFactory(new LightListItemViewFactory<IFieldValue>(context.getActivityContext()) {

                    private final String countTmpl = appContext.getString(R.string.select_item_count_ads_tmpl);

                    @Override
                    public CharSequence getTitle(IFieldValue item) {
                        return item.getName();
                    }

                    @Override
                    public boolean displayCounts() {
                        return true;
                    }

                    @Override
                    public CharSequence getCountText(IFieldValue item) {
                        // Any ',' or '.' that the US-locale formatting produces becomes a space,
                        // so 1,234 would show as "1 234". Values without a count show no count
                        // text.
                        return (item.hasCount()) ? String.format(Locale.US, countTmpl, item.getCount()).replace(',', ' ').replace('.', ' ') : null;
                    }
                })
                .withTitle(title)
                .withValues(values, preselectedValue);

        showDialog(dialog);
    }

    /**
     * Same dialog as openAttrDialogPicker, but the field itself supplies titles, counts and the
     * current item. There is no "nothing selected" entry, and the result always goes to the field.
     */
    protected <Item> void openAttrDialogPickerAdsShowOrder(final CustomItemSelectionPopupField<Item> field) {
        final IFieldParams attribute = field.getAttribute();
        final List<? extends Item> displayableItems = field.getDisplayableItems();
        if (displayableItems == null) {
            return;
        }
        Context appContext = context.getApplicationContext();

        List<Item> values = new ArrayList<>(displayableItems);

        String title = null;
        if (attribute.getPlaceholder() == null) {
            title = appContext.getString(R.string.select_picker_title_tmpl, attribute.getTitle());
        } else {
            title = attribute.getPlaceholder();
        }
        if (title != null && title.endsWith("*")) {
            title = title.substring(0, title.length() - 1);
        }

        SingleSelectDialog<Item> dialog = new SingleSelectDialog<Item>(context.getActivityContext())
                .withListener(result -> field.onItemSelected(result))
                .withItemViewFactory(new LightListItemViewFactory<Item>(context.getActivityContext()) {

                    @Override
                    public CharSequence getTitle(Item item) {
                        return field.getDisplayableTitle(item, false);
                    }

                    @Override
                    public boolean displayCounts() {
                        return true;
                    }

                    @Override
                    public CharSequence getCountText(Item item) {
                        return field.getDisplayableCount(item);
                    }
                })
                .withTitle(title)
                .withValues(values, field.getCurrentItem());

        showDialog(dialog);
    }

    //endregion


    //region Inline Group editors ------------------------------------------------------------------
    private void showGroupInlinePicker(IGroupInlineEditorDelegate field) {
        field.showInlineEditor(new DefaultFieldViewFactory(context.getActivityContext()));
    }
    //endregion


    //region Field views creation -----------------------------------------------------------------
    private IFieldViewFactory getFieldViewFactory() {
        // Created lazily so the short constructor works; it is reused after that.
        if (viewFactory == null) {
            viewFactory = new DefaultFieldViewFactory(context.getActivityContext());
        }
        return viewFactory;
    }

    public List<? extends View> createFieldViews(List<? extends IAttributedFormField> fields) {
        return getFieldViewFactory().createAndBindFieldViews(fields);
    }

    public List<? extends View> showFieldsInLayout(List<? extends IAttributedFormField> fields, LinearLayout layout, boolean animateAdded) {
        int hMargin = context.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.field_h_margin);
        int vMargin = context.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.field_v_margin);
        List<? extends View> fieldViews = createFieldViews(fields);
        // Counts the leading views whose class matches the child already at that position. Those
        // are treated as already shown and are not animated. For example, old [A,B,C] and new
        // [A,B,D,E] give 2, so only D and E animate.
        int firstNewIndex = 0;
        if (animateAdded) {
            for (int i = 0, n = Math.min(fieldViews.size(), layout.getChildCount()); i < n; ++i) {
                if (fieldViews.get(i) != null && layout.getChildAt(i).getClass() == fieldViews.get(i).getClass()) {
                    firstNewIndex = i + 1; // skip blocks that exist yet
                } else {
                    break;
                }
            }
        }
        // Must come after the comparison above, which reads the old children.
        layout.removeAllViews();
        for (View fieldView : fieldViews) {
            // The factory may return null for a field; such entries get no view but stay in the
            // returned list.
            if (fieldView == null) {
                continue;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = vMargin;
            params.leftMargin = hMargin;
            params.rightMargin = hMargin;
            // Default margins are set first so a custom-margin view can override them.
            if (fieldView instanceof ICustomMarginView) {
                ((ICustomMarginView) fieldView).setupMargins(params);
            }
            fieldView.setLayoutParams(params);
            layout.addView(fieldView);
            onFieldViewAdded(fieldView);
        }
        if (animateAdded) {
            if (firstNewIndex > 0) {
                // If every new view matched an old one, nothing is animated.
                if (firstNewIndex <= fieldViews.size() - 1) {
                    AnimUtils.animateBlocksLoaded(fieldViews.subList(firstNewIndex, fieldViews.size()));
                }
            } else {
                AnimUtils.animateBlocksLoaded(fieldViews);
            }
        }
        return fieldViews;
    }
    //endregion Field views creation

    protected void onFieldViewAdded(View fieldView) {
        // nothing to do yet
    }

    /**
     * Returns true for every request code it owns, even when the result was cancelled, so the
     * caller stops dispatching. Results go to the given presenter, not the field.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data, BaseFormPresenter<?> presenter) {
        switch (requestCode) {

            case 2915:
                if (resultCode == Activity.RESULT_OK) {
                    CategoryTreePickerActivity.parseIntent(data, presenter);
                }
                return true;

            case 3427:
                if (resultCode == Activity.RESULT_OK) {
                    AttributeMultipleValuesPickerActivity.parseResultIntent(data, presenter);
                }
                return true;

            case 3426:
                if (resultCode == Activity.RESULT_OK) {
                    AttributeValuePickerActivity.parseResultIntent(data, presenter);
                }
                return true;

            case FilePickerHelper.REQUEST_FILE_PICKER_APP_CHOOSER:
                if(resultCode == Activity.RESULT_OK) {
                    filePickerHelper.parseIntent(data, presenter);
                }
                return true;

            case 2938:
                if (resultCode == Activity.RESULT_OK) {
                    RegionTreePickerActivity.parseIntent(data, presenter);
                }
                return true;
        }
        return false;
    }

    // dialogs helper methods ------------------------------------------------


    @Override
    public void onDismiss(DialogInterface dialog) {
        activeDialog = null;
    }

    private static class FilePickerHelper {

        private static final String KEY = "last_file_attr_name";
        private static final int REQUEST_FILE_PICKER_APP_CHOOSER = 457;

        /**
         * Name of the file attribute waiting for the chooser result. It stays null until a file
         * picker is opened.
         */
        private String savedFileAttributeName = null;

        FilePickerHelper() {}

        void setCurrentFileAttributeName(String attrName) {
            savedFileAttributeName = attrName;
        }

        void saveState(Bundle out) {
            // Nothing is written while no file picker has been opened.
            if (savedFileAttributeName != null) {
                out.putString(KEY, savedFileAttributeName);
            }
        }

        void loadState(Bundle in) {
            // A null bundle leaves the current name unchanged.
            if (in != null) {
                savedFileAttributeName = in.getString(KEY);
            }
        }

        void parseIntent(Intent data, IFileChosenListener listener) {
            Uri uri = data.getData();
            // A result without a Uri is ignored, so the listener is never called with a null file.
            if (uri != null) {
                listener.onFileChosen(savedFileAttributeName, uri);
            }
        }
    }
}

/*
 * Routes the results of form pickers (multi-select, single-select, file and price period) to the
 * form field they belong to, which it finds in the stream from getFieldsStream that each subclass
 * provides. Fields are matched by attribute id, or by name for attached files, and only the first
 * match gets the value. The category, region and range callbacks do nothing at this level.
 */
package ng.jiji.app.common.page.form.presenter;

import android.net.Uri;

import com.annimon.stream.Stream;

import java.util.Set;

import ng.jiji.app.common.page.form.view.IBaseFormView;
import ng.jiji.app.pages.pickers.region.IRegionChosenListener;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.fields.FieldChoice;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.categories.ICategoryChosenListener;
import ng.jiji.categories.entities.Category;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;
import ng.jiji.fields.delegates.IMultiSelectPickerListener;
import ng.jiji.fields.delegates.IMultiSelectValuesPickerListener;
import ng.jiji.fields.delegates.ISelectPickerListener;
import ng.jiji.fields.fields.AttachedFileField;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.PriceField;
import ng.jiji.regions.entities.Region;
import ng.jiji.utils.files.FileUtils;

public abstract class BaseFormPresenter<IView extends IBaseFormView>
        extends BasePresenter<IView>
        implements IFormFieldPickerDelegate, IMultiSelectPickerListener, ISelectPickerListener, IFileChosenListener, ICategoryChosenListener, IRegionChosenListener, IMultiSelectValuesPickerListener {

    public BaseFormPresenter(IView view) {
        super(view);
    }

    @Override
    public void onMultiSelectValuesPicked(IFieldParams attribute, Set<Integer> values) {
        // The first field whose attribute id equals the picked attribute's id and which also
        // listens for multi-select picks gets the values. If no field matches, the pick is dropped
        // without notice.
        getFieldsStream()
                .filter(field -> field.getAttribute().getId() == attribute.getId()
                        && field instanceof IMultiSelectPickerListener)
                .findFirst()
                .executeIfPresent(field -> ((IMultiSelectPickerListener) field).onMultiSelectValuesPicked(attribute,values));
    }


    @Override
    public void onMultiSelectValuesPicked(int viewId, Set<Integer> values) {

        // This uses the same lookup, but the view id is compared against attribute ids. The
        // field's own attribute is passed on because the caller supplied only the id.
        getFieldsStream()
                .filter(field -> field.getAttribute().getId() == viewId
                        && field instanceof IMultiSelectPickerListener)
                .findFirst()
                .executeIfPresent(field -> ((IMultiSelectPickerListener) field).onMultiSelectValuesPicked(field.getAttribute(),values));
    }

    @Override
    public void onSelectValuePicked(int viewId, IFieldValue value) {
        // Single-select picks follow the same rule: the first field with a matching attribute id
        // that listens for single-select picks gets the value, and the original view id is passed
        // on to it.
        getFieldsStream()
                .filter(field -> field.getAttribute().getId() == viewId
                        && field instanceof ISelectPickerListener)
                .findFirst()
                .executeIfPresent(field -> ((ISelectPickerListener) field).onSelectValuePicked(viewId, value));
    }

    @Override
    public void onFileChosen(String fieldKey, Uri fileUri) {
        // File fields are matched by name, not by id. equals is called on fieldKey, so fieldKey
        // must not be null.
        getFieldsStream()
                .filter(field -> (field instanceof AttachedFileField) && fieldKey.equals(field.getName()))
                .map(field -> (AttachedFileField) field)
                .findFirst()
                .executeIfPresent(field -> {
                    // Reading the file info needs the view's application context, so the view must
                    // still be attached at this point. The value is validated straight away, so
                    // the field's state reflects the new file at once.
                    field.setFile(FileUtils.getFileInfo(view.getApplicationContext(), fileUri));
                    field.validateValue();
                });
    }

    @Override
    public void onCategoryChosen(Category category) {

    }

    @Override
    public void onRegionChosen(Region location) {

    }

    public void onRangeFieldPicked(IFieldParams range) {

    }

    public void onPricePeriodPicked(PriceField field, FieldChoice choice) {
        // The caller passes the target field directly, so the period is set on it without any
        // lookup.
        field.setPeriod(choice);
    }

    @Override
    public void openFieldValuePicker(BaseFormField<?> field) {
        view.openFieldValuePicker(field);
    }

    /**
     * Each callback calls this once and consumes the stream it returns, so every call must return
     * a new stream over the current fields.
     */
    protected abstract Stream<BaseFormField<?>> getFieldsStream();
}

/*
 * Turns form fields into Android views. For each field it reads the attribute's input type and
 * data type, picks a widget from FormFieldBuilder or a custom view class, attaches that view to
 * the field, and collects the root views. A field is dropped from the result, rather than failing
 * the whole form, when its input type is null or unknown or when attaching its view throws a
 * ClassCastException. Subclasses add input types by overriding createFieldView(String, String) and
 * falling back to this version.
 */
package ng.jiji.app.fields;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Collection;
import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.fields.images.FieldUploadImagesView;
import ng.jiji.fields.delegates.IFieldViewFactory;
import ng.jiji.fields.fields.IAttributedFormField;
import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.factory.FormFieldBuilder;

public class DefaultFieldViewFactory implements IFieldViewFactory {

    protected final Context context;

    public DefaultFieldViewFactory(Context context) {
        this.context = context;
    }

    protected IFieldView createFieldView(IAttributedFormField field) {
        String inputType = field.getAttribute().getInputType();
        // Guards the switch below, since switching on a null String throws NullPointerException.
        if (inputType == null)
            return null;

        String dataType = field.getAttribute().getDataType();
        return createFieldView(inputType, dataType);
    }

    @Override
    public List<? extends View> createAndBindFieldViews(Collection<? extends IAttributedFormField> fields) {
        // The result can be shorter than the input: three fields, one with an unknown input type,
        // give two views. The surviving fields keep their order.
        return Stream.of(fields)
                .map(field -> {
                    IFieldView fieldView = createFieldView(field);
                    if (fieldView == null) {
                        return null;
                    }

                    // A ClassCastException from attachView is recorded to Crashlytics and only
                    // that field is skipped, so the other fields still render.
                    try {
                        field.attachView(fieldView);
                    } catch (ClassCastException ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        return null;
                    }
                    return fieldView.getRootView();
                })
                .withoutNulls()
                .collect(Collectors.toList());
    }


    protected IFieldView createFieldView(String inputType, String dataType) {
        switch (inputType) {
            // Category and region pickers share the generic single-select view.
            case "single_select":
            case "single_select_extend":
            case "category":
            case "region":
                return FormFieldBuilder.select(context);
            case "multiselect":
            case "multi_select":
                return FormFieldBuilder.multiSelect(context);
            case "radio":
                return FormFieldBuilder.radio(context);
            case "price":
                return FormFieldBuilder.price(context);
            case "days_of_week":
                return FormFieldBuilder.daysOfWeek(context);
            case "address":
                return FormFieldBuilder.address(context);
            case "packages":
                return new PackagesFieldView(context);
            case "hours_range":
                return FormFieldBuilder.hoursRange(context);
            case "title":
                return FormFieldBuilder.textInput(context);
            case "description":
            case "textarea":
                return FormFieldBuilder.multilineTextInput(context);
            case "document":
                return FormFieldBuilder.document(context);
            case "images":
                return new FieldUploadImagesView(context);
            case "label":
                return FormFieldBuilder.label(context);
            case "date_range":
                return FormFieldBuilder.dateRange(context);
            case "file":
                return FormFieldBuilder.file(context);
            case "user_rating":
                // Inflated with no parent, and the cast relies on the layout's root view
                // implementing IFieldView.
                return (IFieldView) LayoutInflater.from(context).inflate(R.layout.view_segmented_button, null);
            case "input_status":
                return FormFieldBuilder.textInputWithStatus(context);
            case "input_extend":
                // input_extend is shown as a checkbox, the same widget as a bool input.
                return FormFieldBuilder.checkbox(context);
            case "group":
                return FormFieldBuilder.groupInline(context);

            case "input":
                // For plain input the data type chooses the widget, and a null data type counts as
                // str; for example, input/int gives a number input and input/str_phone a phone
                // input.
                String type = dataType != null ? dataType : "str";
                switch (type) {
                    case "integer":
                    case "int":

                    case "float":
                    case "real":
                    case "double":

                        return FormFieldBuilder.numberInput(context);
                    case "boolean":
                    case "bool":

                        return FormFieldBuilder.checkbox(context);
                    case "date_time":
                        return FormFieldBuilder.dateTime(context);
                    case "str_phone":
                        return FormFieldBuilder.phone(context);
                    case "str_email":
                        return FormFieldBuilder.email(context);
                    case "geo_coordinates":
                        return FormFieldBuilder.map(context);
                    case "str":
                    // Any data type not listed here falls back to a single-line text input.
                    default:
                        return FormFieldBuilder.textInput(context);
                }
        }

        // Reached only by an unknown input type; the null makes createAndBindFieldViews drop the
        // field.
        return null;
    }

}

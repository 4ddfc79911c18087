/*
 * Reports form validation results as analytics events through the app's events manager. One event
 * carries the names of the fields passed in and a success flag, and the other carries error field
 * names that the form could not match.
 */
package ng.jiji.app.fields;

import com.annimon.stream.Stream;

import java.util.Collection;
import java.util.List;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.form.IFieldsErrorTracker;

public class DefaultFieldsErrorTracker implements IFieldsErrorTracker {

    @Override
    public void trackValidationErrors(String form,
                                      List<? extends BaseFormField<?>> fields,
                                      boolean success) {
        // Only field names are sent, never the values entered.
        List<String> fieldNames = Stream.of(fields).map(BaseFormField::getName).toList();
        JijiApp.app().getEventsManager().log(
                new Event.ValidationFieldsError(form, success, fieldNames));
    }

    @Override
    public void trackUnknownValidationErrorFields(String form,
                                                  Collection<String> fieldNames) {
        JijiApp.app().getEventsManager().log(
                new Event.UnrecognizedValidationFieldsError(form, fieldNames));
    }
}

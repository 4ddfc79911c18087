package ng.jiji.fields.fields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.widget.NumberPicker;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import ng.jiji.bl_entities.fields.AttributeFieldParams;
import ng.jiji.bl_entities.fields.FieldValue;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.bl_entities.fields.UnknownFieldValue;
import ng.jiji.utils.files.FileUtils;
import ng.jiji.utils.json.JSON;
import ng.jiji.views.dialogs.monthyear.MonthYearPickerButtonDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormFieldsTest {

    private static AttributeFieldParams attribute(String json) throws Exception {
        return new AttributeFieldParams(new JSONObject(json));
    }

    private static final String REQUIRED = "{\"type\": \"DataRequired\", \"error_message\": \"Required\"}";

    @Test
    public void formValuesAreWrittenAndReadBackThroughTheMap() throws Exception {
        StaticSelectField<?> condition = new StaticSelectField<>(attribute(
                "{\"id\": 3, \"name\": \"condition\", \"title\": \"Condition\", \"input_type\": \"single_select\","
                        + " \"validation\": [" + REQUIRED + "]}"));
        List<IFieldValue> conditions = Arrays.asList(new FieldValue(1, "New"), new FieldValue(2, "Used"));
        condition.setPossibleValues(conditions);
        PriceField price = new PriceField(attribute(
                "{\"name\": \"price\", \"title\": \"Price\", \"input_type\": \"price\", \"validation\": [" + REQUIRED + "]}"),
                "NGN", "N ", null);
        price.setDependantPriceAttribute(attribute("{\"name\": \"price_period\", \"input_type\": \"price_period\","
                + " \"choices\": [{\"id\": 1, \"title\": \"per month\"}, {\"id\": 2, \"title\": \"per year\"}]}"));
        InputStringField<?> title = new InputStringField<>(attribute(
                "{\"name\": \"title\", \"input_type\": \"input\", \"data_type\": \"str\"}"));
        List<BaseFormField<?>> form = Arrays.asList(condition, price, title);

        // nothing filled in: the required fields fail
        assertEquals("Required", condition.findFirstValidationError());
        assertEquals("Required", price.findFirstValidationError());

        condition.onSelectValuePicked(3, conditions.get(1));
        price.setPrice(250000);
        price.setPeriod(price.getPeriods().get(1));
        title.setValue("Flat in Lekki");
        assertNull(condition.findFirstValidationError());
        assertNull(price.findFirstValidationError());
        assertEquals("N 250000 per year", price.userReadableValue());

        JSONObject sent = new JSONObject();
        new MapSnapshotStream(JSON.wrap(sent)).writeList(form);
        assertEquals(2, sent.getInt("condition"));
        assertEquals(250000L, sent.getLong("price"));
        assertEquals(2, sent.getInt("price_period"));
        assertEquals("Flat in Lekki", sent.getString("title"));

        // a cleared field removes its key
        title.clearValue();
        new MapSnapshotStream(JSON.wrap(sent)).writeList(form);
        assertFalse(sent.has("title"));

        // the saved values come back into fresh fields; a choice id finds its value
        StaticSelectField<?> restored = new StaticSelectField<>(condition.getAttribute());
        PriceField restoredPrice = new PriceField(price.getAttribute(), "NGN", "N ", null);
        restoredPrice.setDependantPriceAttribute(attribute("{\"name\": \"price_period\","
                + " \"choices\": [{\"id\": 1, \"title\": \"per month\"}, {\"id\": 2, \"title\": \"per year\"}]}"));
        new MapSnapshotStream(JSON.wrap(sent)).readList(Arrays.asList(restored, restoredPrice));
        restored.setPossibleValues(conditions);
        assertEquals("Used", restored.getValue().getName());
        assertEquals(Long.valueOf(250000), restoredPrice.getValue());
        assertEquals("per year", restoredPrice.getPeriod().getTitle());
    }

    @Test
    public void priceIsCheckedAgainstItsRange() throws Exception {
        PriceField price = new PriceField(attribute("{\"name\": \"price\", \"input_type\": \"price\", \"validation\": ["
                + "{\"type\": \"min_value\", \"value\": \"100\", \"error_message\": \"Too low\"},"
                + "{\"type\": \"max_value\", \"value\": \"1000\", \"error_message\": \"Too high\"}]}"), "NGN", null, null);

        assertNull(price.findFirstValidationError());
        price.setPrice(50);
        assertEquals("Too low", price.findFirstValidationError());
        price.setPrice(5000);
        assertEquals("Too high", price.findFirstValidationError());
        price.setPrice(500);
        assertNull(price.findFirstValidationError());
        assertEquals("NGN 500", price.userReadableValue());
    }

    @Test
    public void zeroBasedSelectTakesIdZeroAsAChoice() throws Exception {
        ZeroBasedStaticSelectField field = new ZeroBasedStaticSelectField(attribute(
                "{\"name\": \"doc_type\", \"input_type\": \"single_select\", \"validation\": [" + REQUIRED + "]}"));
        field.setPossibleValues(Arrays.asList(new FieldValue(0, "Passport"), new FieldValue(1, "ID card")));
        StaticSelectField<?> plain = new StaticSelectField<>(field.getAttribute());

        field.onSelectValuePicked(0, new FieldValue(0, "Passport"));
        plain.onSelectValuePicked(0, new FieldValue(0, "Passport"));

        assertNull(field.findFirstValidationError());
        assertEquals("Required", plain.findFirstValidationError());
        JSONObject sent = new JSONObject();
        new MapSnapshotStream(JSON.wrap(sent)).write(field);
        assertEquals(0, sent.getInt("doc_type"));
    }

    @Test
    public void anyOfPatternsCheckIsKeptWhenTheFieldIsSavedAndRead() throws Exception {
        AttributeFieldParams saved = attribute(attribute("{\"name\": \"code\", \"input_type\": \"input\","
                + " \"validation\": [{\"type\": \"AnyRegexp\", \"value\": [\"[0-9]+\", \"[a-z]+\"],"
                + " \"error_message\": \"Digits or letters\"}]}").toJSON().toString());
        InputStringField<?> code = new InputStringField<>(saved);

        code.setValue("ab12");
        assertEquals("Digits or letters", code.findFirstValidationError());
        code.setValue("1234");
        assertNull(code.findFirstValidationError());
    }

    @Test
    public void requiredFieldLabelsFallBackWithoutATitleOrPlaceholder() throws Exception {
        AttributeFieldParams vin = attribute("{\"name\": \"vin\", \"input_type\": \"input\", \"placeholder\": \"VIN\","
                + " \"validation\": [" + REQUIRED + "]}");
        InputStringField<?> make = new InputStringField<>(attribute("{\"name\": \"make\", \"title\": \"Make\","
                + " \"input_type\": \"input\", \"validation\": [" + REQUIRED + "]}"));

        assertEquals("VIN*", vin.getLabel(false));
        assertEquals("Make*", make.getPlaceHolder().toString());
    }

    @Test
    public void packagesFieldWithoutPackagesTakesThemOnUpdate() throws Exception {
        ng.jiji.app.fields.PackagesField field = new ng.jiji.app.fields.PackagesField(
                new ng.jiji.bl_entities.fields.PackagesAdFormAttribute(new JSONObject("{\"package_field_name\": \"package\"}")));

        field.updateAttribute(new ng.jiji.bl_entities.fields.PackagesAdFormAttribute(new JSONObject(
                "{\"package_field_name\": \"package\", \"packages\": [{\"slug\": \"top-7\", \"type\": \"top\", \"price\": 500}]}")));
        assertEquals("Please choose one of the packages", field.findFirstValidationError());
    }

    @Test
    public void multiSelectDropsAnEarlierChoiceWaitingForItsValues() throws Exception {
        MultiSelectField colours = new MultiSelectField(attribute("{\"name\": \"colour\", \"input_type\": \"multi_select\"}"));

        colours.setValue(new HashSet<>(Arrays.asList(new UnknownFieldValue(2))));
        colours.setValue(new HashSet<>());
        colours.setPossibleValues(Arrays.asList(new FieldValue(1, "Red"), new FieldValue(2, "Blue")));
        colours.withPossibleValues(response -> { });

        assertTrue(colours.getValue().isEmpty());
    }

    @Test
    public void attachedFileNeedsAFileOfAnAllowedType() throws Exception {
        AttachedFileField file = new AttachedFileField(attribute("{\"name\": \"document\", \"input_type\": \"file\","
                + " \"validation\": [" + REQUIRED + ", {\"type\": \"FileExt\", \"value\": \"[\\\"pdf\\\", \\\"jpg\\\"]\","
                + " \"error_message\": \"Only PDF or JPG\"}]}"));

        assertEquals("Required", file.findFirstValidationError());
        file.setFile(new FileUtils.FileUriInfo(Uri.parse("content://docs/1"), "scan.png", 100, "image/png"));
        assertEquals("Only PDF or JPG", file.findFirstValidationError());
        file.setFile(new FileUtils.FileUriInfo(Uri.parse("content://docs/2"), "scan.pdf", 100, "application/pdf"));
        assertNull(file.findFirstValidationError());
        assertEquals(Uri.parse("content://docs/2"), file.getUri());
        assertTrue(file.validateValue());
    }

    @Test
    public void monthYearDialogSetsTheEndOfTheDateRangeBeingPicked() throws Exception {
        DateRangeField range = new DateRangeField(attribute("{\"name\": \"experience\", \"input_type\": \"date_range\"}"), null);
        range.openPicker(true);
        // as the form view opens it for a date range field
        MonthYearPickerButtonDialog dialog = new MonthYearPickerButtonDialog(
                Robolectric.buildActivity(Activity.class).setup().get(), ng.jiji.app.R.style.CompactDialogTheme,
                2019, Calendar.MARCH, range);
        dialog.show();
        NumberPicker year = dialog.findViewById(ng.jiji.views.R.id.year);
        assertEquals(Calendar.MARCH, ((NumberPicker) dialog.findViewById(ng.jiji.views.R.id.month)).getValue());
        year.setValue(2020);
        dialog.findViewById(ng.jiji.views.R.id.button).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(2020, range.getValue().first.year);
        assertEquals(Calendar.MARCH, range.getValue().first.month);
        assertEquals(-1, range.getValue().second.year);
    }
}

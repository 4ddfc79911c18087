package ng.jiji.fields.fields;

import androidx.core.util.Pair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import ng.jiji.bl_entities.fields.FieldChoice;
import ng.jiji.bl_entities.fields.HoursMinutes;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.bl_entities.fields.IRangeAttribute;
import ng.jiji.bl_entities.fields.UnknownFieldValue;
import ng.jiji.utils.json.IMap;
import ng.jiji.utils.json.IReadableList;

import org.json.JSONArray;

/**
 * Field values in a map under the fields' names, the way the API takes them: a choice as its id,
 * several choices as an array of ids, a category or region as its id, a price as the amount (and
 * its period's id under "price_period"), a range as two numbers under its from/to names, text,
 * numbers and flags as they are. An empty value removes the key, unless writeEmptyValues is set:
 * then it is written as null.
 */
public class MapSnapshotStream extends BaseFieldSnapshotStream<IMap> {

    private final boolean writeEmptyValues;

    public MapSnapshotStream(IMap snapshot) {
        this(snapshot, false);
    }

    public MapSnapshotStream(IMap snapshot, boolean writeEmptyValues) {
        super(snapshot);
        this.writeEmptyValues = writeEmptyValues;
    }

    @Override
    public void read(IFieldParams field, BaseFormField<?> output) {
        String name = field.getName();
        switch (output.getType()) {
            case SELECT:
            case RADIO:
                if (snapshot.has(name)) {
                    setValue(output, readSelectValue(field));
                }
                break;
            case MULTI_SELECT:
                if (snapshot.has(name)) {
                    setValue(output, readMultiSelectValue(field));
                }
                break;
            case CATEGORY:
                if (snapshot.has(name)) {
                    setValue(output, readCategoryValue(field));
                }
                break;
            case REGION:
                if (snapshot.has(name)) {
                    setValue(output, readRegionValue(field));
                }
                break;
            case PRICE:
                if (snapshot.has(name)) {
                    long price = snapshot.getLong(name, 0);
                    setValue(output, price > 0 ? price : null);
                }
                if (output instanceof PriceField && snapshot.has("price_period")) {
                    int periodId = snapshot.getInt("price_period", 0);
                    for (FieldChoice choice : ((PriceField) output).getPeriods()) {
                        if (choice.getId() == periodId) {
                            ((PriceField) output).setPeriod(choice);
                        }
                    }
                }
                break;
            case NUMBER_RANGE: {
                String from = fromName(field);
                String to = toName(field);
                if (snapshot.has(from) || snapshot.has(to)) {
                    setValue(output, new Pair<Number, Number>(readNumber(from), readNumber(to)));
                }
                break;
            }
            case INPUT_NUMBER:
                if (snapshot.has(name)) {
                    setValue(output, readNumber(name));
                }
                break;
            case CHECKBOX:
                if (snapshot.has(name)) {
                    setValue(output, snapshot.getBoolean(name, false));
                }
                break;
            case INPUT_STRING:
            case INPUT_STRING_STATUS:
            case SORT_ORDER:
            case TIME_PERIOD:
                if (snapshot.has(name)) {
                    setValue(output, snapshot.getString(name));
                }
                // a field with a status shows the status the map holds under the status's name
                if (output instanceof InputStringWithStatusField) {
                    IFieldParams status = ((InputStringWithStatusField) output).getStatusAttribute();
                    if (status != null && snapshot.has(status.getName())) {
                        ((InputStringWithStatusField) output).setStatusString(snapshot.getString(status.getName()));
                    }
                }
                break;
            case HOURS_RANGE:
                if (snapshot.has(name)) {
                    setValue(output, readHours(snapshot.getString(name)));
                }
                break;
            default:
                if (snapshot.has(name)) {
                    // An array (the photos) reaches its field as a list.
                    Object value = snapshot.get(name);
                    setValue(output, value instanceof JSONArray ? snapshot.getList(name) : value);
                }
                break;
        }
    }

    @Override
    public void write(IFieldParams field, BaseFormField<?> input) {
        String name = field.getName();
        switch (input.getType()) {
            case SELECT:
            case RADIO:
                writeSelectValue(field, getValue(input));
                break;
            case MULTI_SELECT:
                writeMultiSelectValue(field, getValue(input));
                break;
            case CATEGORY:
            case REGION: {
                Integer id = getValue(input);
                put(name, id == null || id <= 0 ? null : id);
                break;
            }
            case PRICE:
                put(name, getValue(input));
                if (input instanceof PriceField) {
                    FieldChoice period = ((PriceField) input).getPeriod();
                    put("price_period", period == null ? null : period.getId());
                }
                break;
            case NUMBER_RANGE: {
                Pair<Number, Number> range = getValue(input);
                put(fromName(field), range == null ? null : range.first);
                put(toName(field), range == null ? null : range.second);
                break;
            }
            case INPUT_STRING:
            case INPUT_STRING_STATUS:
            case SORT_ORDER:
            case TIME_PERIOD: {
                Object text = getValue(input);
                put(name, text == null || text.toString().isEmpty() ? null : text.toString());
                break;
            }
            case HOURS_RANGE: {
                // as the field shows it, e.g. "09:00 AM - 06:00 PM", which readHours reads back
                String hours = input.userReadableValue();
                put(name, hours == null || hours.isEmpty() ? null : hours);
                break;
            }
            default:
                if (input instanceof IValueHolder) {
                    put(name, getValue(input));
                }
                break;
        }
    }

    private void put(String key, Object value) {
        if (value != null) {
            snapshot.put(key, value);
        } else if (writeEmptyValues) {
            snapshot.put(key, org.json.JSONObject.NULL);
        } else {
            snapshot.remove(key);
        }
    }

    private static String fromName(IFieldParams field) {
        String from = field instanceof IRangeAttribute ? ((IRangeAttribute) field).getFromFieldName() : null;
        return from != null ? from : field.getName() + "_min";
    }

    private static String toName(IFieldParams field) {
        String to = field instanceof IRangeAttribute ? ((IRangeAttribute) field).getToFieldName() : null;
        return to != null ? to : field.getName() + "_max";
    }

    /**
     * An hours range written as HoursRangeField shows it ("hh:mm aa - hh:mm aa"); an end that does
     * not parse stays unset.
     */
    private static Pair<HoursMinutes, HoursMinutes> readHours(String text) {
        String[] ends = (text == null ? "" : text).split(" - ", -1);
        return new Pair<>(readTime(ends[0]), readTime(ends.length > 1 ? ends[1] : ""));
    }

    private static HoursMinutes readTime(String text) {
        try {
            Calendar time = Calendar.getInstance();
            time.setTime(new SimpleDateFormat("hh:mm aa", Locale.US).parse(text.trim()));
            return new HoursMinutes(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        } catch (ParseException e) {
            return new HoursMinutes();
        }
    }

    /**
     * A number, or null for a missing key or a value that is not one.
     */
    private Number readNumber(String key) {
        Object value = snapshot.get(key);
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                return ((String) value).contains(".") ? (Number) Double.parseDouble((String) value)
                        : (Number) Long.parseLong((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    /**
     * A choice stored as its id, or as its name; resolved against the field's values later.
     */
    protected IFieldValue readSelectValue(IFieldParams field) {
        Object value = snapshot.get(field.getName());
        if (value instanceof Number) {
            return new UnknownFieldValue(((Number) value).intValue());
        }
        if (value instanceof String && !((String) value).isEmpty()) {
            try {
                return new UnknownFieldValue(Integer.parseInt((String) value));
            } catch (NumberFormatException e) {
                return new UnknownFieldValue((String) value);
            }
        }
        return null;
    }

    protected void writeSelectValue(IFieldParams field, IFieldValue value) {
        put(field.getName(), value == null || value.getId() < 0 ? null : value.getId());
    }

    protected Set<IFieldValue> readMultiSelectValue(IFieldParams field) {
        Set<IFieldValue> values = new HashSet<>();
        IReadableList list = snapshot.getList(field.getName());
        if (list != null) {
            for (Iterator<Object> it = list.iterator(); it.hasNext(); ) {
                Object id = it.next();
                if (id instanceof Number) {
                    values.add(new UnknownFieldValue(((Number) id).intValue()));
                } else if (id != null) {
                    values.add(new UnknownFieldValue(id.toString()));
                }
            }
        }
        return values;
    }

    protected void writeMultiSelectValue(IFieldParams field, Set<IFieldValue> values) {
        if (values == null || values.isEmpty()) {
            put(field.getName(), null);
            return;
        }
        JSONArray ids = new JSONArray();
        for (IFieldValue value : values) {
            ids.put(value.getId());
        }
        put(field.getName(), ids);
    }

    @Override
    protected Integer readCategoryValue(IFieldParams field) {
        return snapshot.getInt(field.getName(), 0);
    }

    @Override
    protected Integer readRegionValue(IFieldParams field) {
        return snapshot.getInt(field.getName(), 0);
    }
}

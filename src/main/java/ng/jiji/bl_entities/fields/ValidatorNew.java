package ng.jiji.bl_entities.fields;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.utils.json.JSON;
import ng.jiji.utils.numbers.NumbersUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class which helps to validate some data in fields
 */
public abstract class ValidatorNew implements IValidator {

    /**
     * Sentinel that Required treats as "not set" for numeric data.
     */
    static final int UNDEFINED_VALUE = -1;

    protected String error;
    protected String value;
    protected String type;

    private ValidatorNew(String type, String error, String value) {
        this.type = type;
        this.error = error;
        this.value = value;
    }

    @Override
    public String getError() {
        return error;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns null when the type is missing or unknown, so callers must skip null validators.
     * Aliases keep their own type string, so toJSON writes back the alias that was read.
     */
    public static ValidatorNew parse(JSONObject json) throws Exception {
        String type = JSON.optString(json, Params.TYPE);
        if (type == null) {
            return null;
        }

        String error = JSON.optString(json, Params.ERROR_MESSAGE);
        String value = JSON.optString(json, Params.VALUE);

        // The argument order differs per class: Min and Max take (type, value, error), while
        // RegExp and FileTypes take (type, error, value).
        switch (type) {
            case Min.TYPE:
            case "MinValue":
            case "Min":
            case "min_value":
            case "min_length":
            case "min_count":
            case "MinCount":
            case "min":
                return new Min(type, value, error);
            case Max.TYPE:
            case "MaxValue":
            case "Max":
            case "max_value":
            case "max_length":
            case "max_count":
            case "MaxCount":
            case "max":
            // A file size limit is checked as an ordinary upper bound.
            case "FileSize":
                return new Max(type, value, error);
            case RegExp.TYPE:
            case "PhoneRegexp":
            case "pattern":
                return new RegExp(type, error, value);
            case RegExpMulti.TYPE:
                // The value holds a JSON array of patterns. The type is always rewritten to
                // AnyRegexp, and the value is kept for toJSON.
                return new RegExpMulti(error, value);
            case Required.TYPE:
            case "required":
                return new Required(error);
            case "FileExt":
                return new FileTypes(type, error, value);
            default:
                return null;
        }
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject()
                .putOpt(Params.ERROR_MESSAGE, error)
                .putOpt(Params.VALUE, getValue())
                .putOpt(Params.TYPE, getType());
    }

    protected String getValue() {
        return value;
    }

    /**
     * JSON keys of a validator
     */
    private class Params {
        static final String TYPE = "type";
        static final String ERROR_MESSAGE = "error_message";
        static final String VALUE = "value";
    }

    /**
     * A class to check required (non null, not empty and not undefined) data
     */
    public static class Required extends ValidatorNew {

        static final String TYPE = "DataRequired";

        public Required(String error) {
            super(TYPE, error, null);
        }

        @Override
        public boolean validate(Object data) {
            // Strings must be non-empty. Numbers must not equal -1, so 0 passes. Any other type
            // passes once it is non-null.
            if (data == null) {
                return false;
            }
            if (data instanceof String) {
                return !((String) data).isEmpty();
            } else if (data instanceof Integer) {
                return (int)data != UNDEFINED_VALUE;
            } else if (data instanceof Long) {
                return (long)data != UNDEFINED_VALUE;
            } else if (data instanceof Float) {
                return (float)data != UNDEFINED_VALUE;
            } else if (data instanceof Double) {
                return (double)data != UNDEFINED_VALUE;
            }
            return true;
        }

    }

    /**
     * A class to check for a minimal value or a minimal length of a string data
     */
    public static class Min extends ValidatorNew {

        private final Number compareTo;
        static final String TYPE = "MinLength";

        Min(String type, String value, String message) throws Exception {
            super(type, message, value);
            compareTo = NumbersUtils.parseNumber(value);
        }

        public Min(String message, Number compareTo) {
            super(TYPE, message, compareTo.toString());
            this.compareTo = compareTo;
        }

        public Number getCompareTo() {
            return compareTo;
        }

        @Override
        public boolean validate(Object data) {
            // Null data or a null bound always passes, and so does an empty string. Emptiness is
            // Required's job.
            if (data == null || compareTo == null) {
                return true;
            }
            if (data instanceof Integer) {
                // The bound is converted to the data's type first. With a bound of 2.5, an Integer
                // is compared against 2, so 2 passes.
                return (int) data >= compareTo.intValue();
            } else if (data instanceof Long) {
                return (long) data >= compareTo.longValue();
            } else if (data instanceof Float) {
                return (float) data >= compareTo.floatValue();
            } else if (data instanceof Double) {
                return (double) data >= compareTo.doubleValue();
            } else if (data instanceof String) {
                String text = (String) data;
                if (text.isEmpty()) {
                    return true;
                }
                // Length is taken after trimming. For example, "  ab  " has length 2 and fails a
                // bound of 3.
                return text.trim().length() >= compareTo.longValue();
            }
            return true;
        }

    }

    /**
     * A class to check for a maximal value or a maximal length of a string data
     */
    public static class Max extends ValidatorNew {

        static final String TYPE = "MaxLength";
        private final Number compareTo;

        Max(String type, String value, String message) throws Exception {
            super(type, message, value);
            compareTo = NumbersUtils.parseNumber(value);
        }

        public Max(String message, Number compareTo) {
            super(TYPE, message, compareTo.toString());
            this.compareTo = compareTo;
        }

        public Number getCompareTo() {
            return compareTo;
        }

        @Override
        public boolean validate(Object data) {
            // Null data, a null bound and an empty string always pass, as in Min.
            if (data == null || compareTo == null) {
                return true;
            }
            if (data instanceof Integer) {
                return (int) data <= compareTo.intValue();
            } else if (data instanceof Long) {
                return (long) data <= compareTo.longValue();
            } else if (data instanceof Float) {
                return (float) data <= compareTo.floatValue();
            } else if (data instanceof Double) {
                return (double) data <= compareTo.doubleValue();
            } else if (data instanceof String) {
                String text = (String) data;
                if (text.isEmpty()) {
                    return true;
                }
                // Length is taken untrimmed here, so surrounding spaces count toward the limit.
                return text.length() <= compareTo.longValue();
            }
            return true;
        }

    }

    /**
     * A class to check data against regular expression
     */
    public static class RegExp extends ValidatorNew {

        static final String TYPE = "Pattern";

        RegExp(String type, String error, String value) {
            super(type, error, value);
        }

        public RegExp(String error, String regexp) {
            super(TYPE, error, regexp);
        }

        @Override
        public boolean validate(Object data) {
            if (data == null) {
                // Null data passes only if the pattern accepts an empty string. An empty string
                // always passes.
                return "".matches(value);
            }
            if (data instanceof String) {
                String text = (String) data;
                if (text.isEmpty()) {
                    return true;
                }
                // String.matches needs the whole text to match. For example, "\\d+" rejects "12a".
                return text.matches(value);
            }
            return true;
        }

    }

    /**
     * A class to check data against any of several regular expressions
     */
    public static class RegExpMulti extends ValidatorNew {

        static final String TYPE = "AnyRegexp";
        private List<String> patterns;

        /**
         * The regexps argument must be a JSON array of strings, otherwise a JSONException is
         * thrown.
         */
        RegExpMulti(String error, String regexps) throws JSONException {
            super(TYPE, error, regexps);
            JSONArray array = new JSONArray(regexps);
            patterns = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                patterns.add(array.getString(i));
            }
        }

        public RegExpMulti(String error, List<String> regexps) {
            super(TYPE, error, null);
            this.patterns = regexps;
        }

        @Override
        public boolean validate(Object data) {
            // With no patterns, everything passes. Otherwise a single matching pattern is enough.
            if (patterns == null || patterns.isEmpty()) {
                return true;
            }
            if (data == null) {
                for (String pattern : patterns) {
                    if ("".matches(pattern)) {
                        return true;
                    }
                }
                return false;
            }
            if (data instanceof String) {
                String text = (String) data;
                if (text.isEmpty()) {
                    return true;
                }
                for (String pattern : patterns) {
                    if (text.matches(pattern)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

    }

    /**
     * A class to check file types
     */
    public static class FileTypes extends ValidatorNew {

        private String fileTypes[];

        /**
         * The value must be a JSON array of suffixes, otherwise a JSONException is thrown.
         */
        FileTypes(String type, String error, String value) throws JSONException {
            super(type, error, value);
            JSONArray array = new JSONArray(value);
            fileTypes = new String[array.length()];
            for (int i = array.length() - 1; i >= 0; i--) {
                fileTypes[i] = array.getString(i);
            }
        }

        @Override
        public boolean validate(Object data) {
            // With no suffixes, everything passes. Otherwise null data fails.
            if (fileTypes == null || fileTypes.length == 0) {
                return true;
            }
            if (data == null) {
                return false;
            }
            String dataStr = data.toString();
            for (String fileType : fileTypes) {
                // This is a plain case-sensitive suffix test: "photo.JPG" fails "jpg", and "xjpg"
                // passes it.
                if (dataStr.endsWith(fileType)) {
                    return true;
                }
            }
            return false;
        }

    }

}

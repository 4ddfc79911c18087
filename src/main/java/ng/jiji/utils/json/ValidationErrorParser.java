package ng.jiji.utils.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads one field's validation error from an API error body into one text: a string stays as it
 * is, the messages of an array (or of an object's values) are joined with new lines.
 */
public class ValidationErrorParser {

    /** Null for null, a JSON null or an empty array. */
    public static String parse(Object error) {
        if (error == null || error == JSONObject.NULL) return null;
        StringBuilder builder = new StringBuilder();
        if (error instanceof JSONArray) {
            JSONArray array = (JSONArray) error;
            for (int i = 0; i < array.length(); i++) {
                appendLine(builder, parse(array.opt(i)));
            }
        } else if (error instanceof JSONObject) {
            JSONObject object = (JSONObject) error;
            java.util.Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                appendLine(builder, parse(object.opt(keys.next())));
            }
        } else {
            return error.toString();
        }
        return builder.length() == 0 ? null : builder.toString();
    }

    private static void appendLine(StringBuilder builder, String line) {
        if (line == null || line.isEmpty()) return;
        if (builder.length() > 0) builder.append('\n');
        builder.append(line);
    }
}

package ng.jiji.app.pages.agent;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;

import ng.jiji.app.R;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.utils.dates.DateUtils;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the sales agents' plain pages: they are all logged under the page name "Agent", and
 * show the figures the CRM sends as rows of a title and a value.
 */
public abstract class BaseAgentPage extends BasePage {

    @Override
    public String getPageName() {
        return "Agent";
    }

    /**
     * Adds a row of a title and a value to the container; returns the row.
     */
    protected View addRow(LinearLayout container, CharSequence title, CharSequence value) {
        View row = LayoutInflater.from(getContext())
                .inflate(R.layout.item_agent_car_company_event, container, false);
        ((TextView) row.findViewById(R.id.adTitle)).setText(title);
        ((TextView) row.findViewById(R.id.adDate)).setText(value);
        container.addView(row);
        return row;
    }

    /**
     * The first object of the request's data (the CRM's answer), unwrapped from its "result".
     */
    protected JSONObject requestFigures() {
        if (request == null || request.getData() == null || request.getData().isEmpty()) {
            return null;
        }
        JSONObject json = request.getData().get(0);
        JSONObject result = json.optJSONObject("result");
        return result != null ? result : json;
    }

    private static String label(String key) {
        return TextUtils.capitalizeString(key.replace('_', ' '));
    }

    /**
     * The value as text; a "date" given as a Unix time as the app shows a day ("today", "Mar 5").
     */
    private static String text(String key, Object value) {
        if ("date".equals(key) && value instanceof Number) {
            return DateUtils.niceTimeOrDay(((Number) value).longValue() * 1000L);
        }
        return String.valueOf(value);
    }

    /**
     * The plain values (texts, numbers, flags) of the object but its name, as "Key: value" parts
     * joined by commas.
     */
    protected static String describe(JSONObject json) {
        StringBuilder sb = new StringBuilder();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if ("name".equals(key) || "title".equals(key) || !isPlain(value)) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(label(key)).append(": ").append(text(key, value));
        }
        return sb.toString();
    }

    private static boolean isPlain(Object value) {
        return value != null && value != JSONObject.NULL
                && !(value instanceof JSONObject) && !(value instanceof JSONArray);
    }

    /**
     * A row for each value of the object but the answer's status, titled by its key: a plain value as it is (e.g.
     * "visits_count": 5 gives "Visits count  5"), a nested object as a titled group of its rows,
     * and each object of a list as its name with its other values.
     */
    protected void showFigures(LinearLayout container, JSONObject json) {
        if (json == null) return;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if ("status".equals(key)) {
                continue;
            } else if (isPlain(value)) {
                addRow(container, label(key), text(key, value));
            } else if (value instanceof JSONObject) {
                addRow(container, TextUtils.html("<b>" + label(key) + "</b>"), null);
                showFigures(container, (JSONObject) value);
            } else if (value instanceof JSONArray) {
                addRow(container, TextUtils.html("<b>" + label(key) + "</b>"), null);
                JSONArray items = (JSONArray) value;
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item != null) {
                        addRow(container, item.optString("name", item.optString("title", "")), describe(item));
                    } else {
                        addRow(container, items.optString(i), null);
                    }
                }
            }
        }
    }
}

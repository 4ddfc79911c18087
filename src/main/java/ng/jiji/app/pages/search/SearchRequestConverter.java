package ng.jiji.app.pages.search;

import android.net.Uri;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.bl_entities.filters.AdsListingSortParams;
import ng.jiji.bl_entities.filters.FilterParams;
import ng.jiji.bl_entities.filters.ITopSelectionViewModel;
import ng.jiji.bl_entities.filters.TopSelectionFilter;
import ng.jiji.bl_entities.search.SearchRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts a SearchRequest to and from its other forms: JSON (the saved state, notifications and
 * saved searches), a search page request, GET params of the listing API, a deep link
 * (jiji://content/search?...) and readable text. The plain params are "query", "category_id",
 * "region_id", "price_min", "price_max", "sort", "period", "start_date"; every other param is an
 * attribute filter, with several values joined by commas.
 */
public class SearchRequestConverter {

    public static final String QUERY = "query";
    public static final String CATEGORY_ID = "category_id";
    public static final String REGION_ID = "region_id";
    public static final String PRICE_MIN = "price_min";
    public static final String PRICE_MAX = "price_max";
    public static final String SORT = "sort";
    public static final String PERIOD = "period";
    public static final String START_DATE = "start_date";
    private static final String SUBSCRIPTION_ID = "subscription_id";
    private static final String PRICE_RANGE = "price_range";

    //region JSON

    /**
     * Reads the flat form written by toJSON, or a saved search of the API ({"id": .., "params":
     * {..}}), whose id becomes the subscription id. Null gives an empty request.
     */
    public SearchRequest fromJSON(JSONObject json) {
        final SearchRequest request = new SearchRequest();
        if (json == null) {
            return request;
        }
        JSONObject params = json.optJSONObject("params");
        if (params != null) {
            request.setSubscriptionId(json.optInt("id", 0));
        } else {
            params = json;
            request.setSubscriptionId(json.optInt(SUBSCRIPTION_ID, 0));
        }
        final Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            if (SUBSCRIPTION_ID.equals(key)) {
                continue;
            }
            final Object value = params.opt(key);
            if (value instanceof JSONArray) {
                final List<String> values = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    values.add(((JSONArray) value).optString(i));
                }
                request.getFilters().put(key, values);
            } else if (value != null && value != JSONObject.NULL) {
                applyFilter(request, key, String.valueOf(value));
            }
        }
        return request;
    }

    public JSONObject toJSON(SearchRequest request) {
        final JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> param : toFilterParams(request).entrySet()) {
                json.put(param.getKey(), param.getValue());
            }
            // A filter of several values stays a list, as fromJSON and the filters form read it.
            for (Map.Entry<String, Object> filter : request.getFilters().entrySet()) {
                if (json.has(filter.getKey()) && filter.getValue() instanceof Collection) {
                    json.put(filter.getKey(), new JSONArray((Collection<?>) filter.getValue()));
                } else if (json.has(filter.getKey()) && filter.getValue() instanceof JSONArray) {
                    json.put(filter.getKey(), filter.getValue());
                }
            }
            if (request.getSort() != null) json.put(SORT, request.getSort());
            if (request.getPeriod() != null) json.put(PERIOD, request.getPeriod());
            if (request.getStartDate() > 0) json.put(START_DATE, request.getStartDate());
            if (request.getSubscriptionId() > 0) json.put(SUBSCRIPTION_ID, request.getSubscriptionId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The body that saves the search: its params and a title.
     */
    public JSONObject toSubscriptionRequest(SearchRequest request) {
        final JSONObject json = new JSONObject();
        try {
            final JSONObject params = toJSON(request);
            params.remove(SUBSCRIPTION_ID);
            json.put("params", params);
            json.put("title", toUserReadableString(request));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    //endregion

    //region API params

    /**
     * The search params without sort and period: text, category, region, price and filters.
     */
    public Map<String, String> toFilterParams(SearchRequest request) {
        final Map<String, String> params = new LinkedHashMap<>();
        if (request.getText() != null && !request.getText().trim().isEmpty()) {
            params.put(QUERY, request.getText().trim());
        }
        if (request.getCategoryId() > 0) params.put(CATEGORY_ID, String.valueOf(request.getCategoryId()));
        if (request.getRegionId() > 0) params.put(REGION_ID, String.valueOf(request.getRegionId()));
        if (request.getPriceMin() > 0) params.put(PRICE_MIN, String.valueOf(request.getPriceMin()));
        if (request.getPriceMax() > 0) params.put(PRICE_MAX, String.valueOf(request.getPriceMax()));
        for (Map.Entry<String, Object> filter : request.getFilters().entrySet()) {
            final String value = valueToString(filter.getValue());
            if (value != null && !value.isEmpty()) {
                params.put(filter.getKey(), value);
            }
        }
        return params;
    }

    /**
     * The listing request's params: the filter params, then sort and period under the names the
     * sort params give (or "sort" and "period").
     */
    public List<Pair<String, String>> toGETParams(SearchRequest request, AdsListingSortParams sortParams) {
        final List<Pair<String, String>> params = new ArrayList<>();
        for (Map.Entry<String, String> param : toFilterParams(request).entrySet()) {
            params.add(new Pair<>(param.getKey(), param.getValue()));
        }
        if (request.getSort() != null && !request.getSort().isEmpty()) {
            final String name = sortParams != null && sortParams.getSortParamName() != null ? sortParams.getSortParamName() : SORT;
            params.add(new Pair<>(name, request.getSort()));
        }
        if (request.getPeriod() != null && !request.getPeriod().isEmpty()) {
            final String name = sortParams != null && sortParams.getPeriodParamName() != null ? sortParams.getPeriodParamName() : PERIOD;
            params.add(new Pair<>(name, request.getPeriod()));
        }
        return params;
    }

    /**
     * The context of the suggestions: category and region only.
     */
    public Map<String, String> toAutoCompleteParams(SearchRequest request) {
        final Map<String, String> params = new HashMap<>();
        if (request.getCategoryId() > 0) params.put(CATEGORY_ID, String.valueOf(request.getCategoryId()));
        if (request.getRegionId() > 0) params.put(REGION_ID, String.valueOf(request.getRegionId()));
        return params;
    }

    public Map<String, Object> toAnalyticsParams(SearchRequest request, AdsListingSortParams sortParams) {
        final Map<String, Object> params = new LinkedHashMap<>(toFilterParams(request));
        if (request.getSort() != null) params.put(SORT, request.getSort());
        if (request.getPeriod() != null) params.put(PERIOD, request.getPeriod());
        return params;
    }

    //endregion

    //region filters

    /**
     * Sets one param by its name: a plain param goes to its own field, any other to the filters.
     * A null or empty value clears it.
     */
    public void applyFilter(SearchRequest request, String name, String value) {
        final boolean empty = value == null || value.isEmpty();
        switch (name) {
            case QUERY:
            case "q":
                request.setText(empty ? null : value);
                break;
            case CATEGORY_ID:
                request.setCategoryId(empty ? 0 : parseInt(value));
                break;
            case REGION_ID:
                request.setRegionId(empty ? 0 : parseInt(value));
                break;
            case PRICE_MIN:
                request.setPriceMin(empty ? 0 : parseLong(value));
                break;
            case PRICE_MAX:
                request.setPriceMax(empty ? 0 : parseLong(value));
                break;
            case SORT:
                request.setSort(empty ? null : value);
                break;
            case PERIOD:
                request.setPeriod(empty ? null : value);
                break;
            case START_DATE:
                request.setStartDate(empty ? 0 : parseLong(value));
                break;
            default:
                if (empty) {
                    request.getFilters().remove(name);
                } else {
                    request.getFilters().put(name, value);
                }
        }
    }

    /**
     * Clears the named params; true when any of them was set.
     */
    public boolean removeFilterValues(SearchRequest request, Set<String> names) {
        boolean changed = false;
        for (String name : names) {
            if (PRICE_RANGE.equals(name)) {
                changed |= request.getPriceMin() > 0 || request.getPriceMax() > 0;
                request.setPriceMin(0);
                request.setPriceMax(0);
            } else {
                changed |= getParam(request, name) != null;
                applyFilter(request, name, null);
            }
        }
        return changed;
    }

    /**
     * The attribute filters and the price belong to the category; text and region stay.
     */
    public void clearCategoryRelatedFilters(SearchRequest request) {
        request.getFilters().clear();
        request.setPriceMin(0);
        request.setPriceMax(0);
    }

    /**
     * Sets (or, with remove, clears) every param of a top selection item.
     */
    public void applyTopSelectionFilters(SearchRequest request, JSONObject filters, boolean remove) {
        if (filters == null) {
            return;
        }
        final Iterator<String> keys = filters.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            applyFilter(request, key, remove ? null : filters.optString(key));
        }
    }

    /**
     * The first item of the group whose params all hold in the request, or null.
     */
    public ITopSelectionViewModel findSelectedValue(SearchRequest request, TopSelectionFilter filter) {
        for (ITopSelectionViewModel item : filter.getItems()) {
            final JSONObject filters = item.getFilters();
            if (filters == null || filters.length() == 0) {
                continue;
            }
            boolean all = true;
            final Iterator<String> keys = filters.keys();
            while (keys.hasNext() && all) {
                final String key = keys.next();
                all = filters.optString(key).equals(getParam(request, key));
            }
            if (all) {
                return item;
            }
        }
        return null;
    }

    /**
     * The request's values of the given filters, to show as chips: the price, ranges by their
     * bounds' names, and exact or multiple values labelled by the filter's value names.
     */
    public List<FilterValue> getFilterValues(SearchRequest request, List<? extends IFieldParams> params) {
        final List<FilterValue> values = new ArrayList<>();
        for (IFieldParams param : params) {
            final String name = param.getName();
            if (name == null) {
                continue;
            }
            if (PRICE_RANGE.equals(name)) {
                if (request.getPriceMin() > 0 || request.getPriceMax() > 0) {
                    values.add(new FilterValue.Range(name, null,
                            request.getPriceMin() > 0 ? request.getPriceMin() : null,
                            request.getPriceMax() > 0 ? request.getPriceMax() : null));
                }
                continue;
            }
            if (param instanceof FilterParams
                    && (((FilterParams) param).getMin() != null || ((FilterParams) param).getMax() != null)) {
                final FilterParams range = (FilterParams) param;
                final Long min = range.getMin() == null ? null : parseNumber(getParam(request, range.getMin().getFilterName()));
                final Long max = range.getMax() == null ? null : parseNumber(getParam(request, range.getMax().getFilterName()));
                if (min != null || max != null) {
                    values.add(new FilterValue.Range(name, null, min, max));
                }
                continue;
            }
            final Object value = request.getFilters().get(name);
            if (value == null) {
                continue;
            }
            final String joined = valueToString(value);
            if (joined == null || joined.isEmpty()) {
                continue;
            }
            final String[] parts = joined.split(",");
            if (parts.length > 1) {
                final List<String> list = new ArrayList<>();
                final List<String> labels = new ArrayList<>();
                for (String part : parts) {
                    list.add(part);
                    labels.add(valueName(param, part));
                }
                values.add(new FilterValue.Multi(name, android.text.TextUtils.join(", ", labels), list));
            } else {
                values.add(new FilterValue.Exact(name, valueName(param, joined), joined));
            }
        }
        return values;
    }

    //endregion

    //region pages and links

    /**
     * A search page request carries the category as id, the region, the text as extra and the
     * other params as its params.
     */
    public SearchRequest parsePageRequest(PageRequest pageRequest) {
        final SearchRequest request = fromJSON(pageRequest.getParams());
        if (pageRequest.getId() > 0) {
            request.setCategoryId(pageRequest.getId());
        }
        if (pageRequest.getRegionId() > 0) {
            request.setRegionId(pageRequest.getRegionId());
        }
        final String text = pageRequest.getUserExtra() != null ? pageRequest.getUserExtra() : pageRequest.getExtra();
        if (text != null && !text.trim().isEmpty()) {
            request.setText(text.trim());
        }
        return request;
    }

    public PageRequest toPageRequest(SearchRequest request) {
        final PageRequest pageRequest = new PageRequest(R.layout.fragment_adverts);
        pageRequest.setDataReady(true);
        updatePageRequest(request, pageRequest);
        return pageRequest;
    }

    public void updatePageRequest(SearchRequest request, PageRequest pageRequest) {
        pageRequest.setId(request.getCategoryId());
        pageRequest.setRegionId(request.getRegionId());
        pageRequest.setExtra(request.getText());
        pageRequest.setUserExtra(request.getText());
        final JSONObject params = toJSON(request);
        params.remove(QUERY);
        params.remove(CATEGORY_ID);
        params.remove(REGION_ID);
        pageRequest.setParams(params);
    }

    public String createDeepLink(SearchRequest request) {
        final Uri.Builder builder = new Uri.Builder().scheme("jiji").authority("content").appendPath("search");
        for (Map.Entry<String, Object> param : toJSONMap(request).entrySet()) {
            builder.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        return builder.build().toString();
    }

    /**
     * The search in a link's query params; null when the link holds none.
     */
    public SearchRequest parseDeepLink(Uri link) {
        final Set<String> names = link.getQueryParameterNames();
        final JSONObject json = new JSONObject();
        try {
            for (String name : names) {
                if (name.startsWith("utm_") || "event".equals(name) || "source".equals(name)
                        || "campaign".equals(name) || "medium".equals(name)) {
                    continue;
                }
                json.put(name, link.getQueryParameter(name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (json.length() == 0) {
            return null;
        }
        return fromJSON(json);
    }

    /**
     * For example "phone, Mobile Phones, Lagos, 2 filters"; empty for an empty request.
     */
    public String toUserReadableString(SearchRequest request) {
        final List<String> parts = new ArrayList<>();
        if (request.getText() != null && !request.getText().trim().isEmpty()) {
            parts.add(request.getText().trim());
        }
        if (request.getCategoryId() > 0) {
            try {
                parts.add(JijiApp.app().getCategoriesProvider().getCategoryTitle(request.getCategoryId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (request.getRegionId() > 0) {
            try {
                parts.add(JijiApp.app().getRegionsProvider().getRegion(request.getRegionId()).name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final int filters = request.filtersCount();
        if (filters > 0) {
            parts.add(filters == 1 ? "1 filter" : filters + " filters");
        }
        return android.text.TextUtils.join(", ", parts);
    }

    //endregion

    private Map<String, Object> toJSONMap(SearchRequest request) {
        final Map<String, Object> map = new LinkedHashMap<>();
        final JSONObject json = toJSON(request);
        final Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

    private String getParam(SearchRequest request, String name) {
        if (name == null) {
            return null;
        }
        switch (name) {
            case QUERY: return request.getText();
            case CATEGORY_ID: return request.getCategoryId() > 0 ? String.valueOf(request.getCategoryId()) : null;
            case REGION_ID: return request.getRegionId() > 0 ? String.valueOf(request.getRegionId()) : null;
            case PRICE_MIN: return request.getPriceMin() > 0 ? String.valueOf(request.getPriceMin()) : null;
            case PRICE_MAX: return request.getPriceMax() > 0 ? String.valueOf(request.getPriceMax()) : null;
            case SORT: return request.getSort();
            case PERIOD: return request.getPeriod();
            default: return valueToString(request.getFilters().get(name));
        }
    }

    private static String valueToString(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Collection) {
            return android.text.TextUtils.join(",", (Collection<?>) value);
        }
        if (value instanceof JSONArray) {
            final List<String> values = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                values.add(((JSONArray) value).optString(i));
            }
            return android.text.TextUtils.join(",", values);
        }
        return String.valueOf(value);
    }

    /**
     * The name of the filter's value with this id, else the value itself.
     */
    private static String valueName(IFieldParams param, String value) {
        final List<? extends IFieldValue> known = param.getValueList();
        if (known != null) {
            for (IFieldValue fieldValue : known) {
                if (String.valueOf(fieldValue.getId()).equals(value) || value.equals(fieldValue.getName())) {
                    return fieldValue.getName();
                }
            }
        }
        return value;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long parseLong(String value) {
        try {
            return (long) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Long parseNumber(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        final long number = parseLong(value);
        return number > 0 ? number : null;
    }
}

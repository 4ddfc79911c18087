/*
 * Builds FilterParams for search filters: category, region, job specialization, price range, sort
 * order, time period and the free-text query. Every builder calls the same positional FilterParams
 * constructor, changing only the titles, the filter name, the hint, the min flag and the input
 * type near the end. DefaultFilterViewFactory and DefaultFieldViewFactory map those input types to
 * views: category and region become selects, sort_order and time_period become popup selects, and
 * input becomes a text field. The category, region and job specialization builders take a Context
 * to read localized strings, while the rest use fixed English text.
 */
package ng.jiji.app.fields;

import android.content.Context;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.filters.FilterParams;

public class CustomFiltersProvider {

    public static IFieldParams jobSpecializartionFilterParams(Context context) {
        // Identical to categoryFilterParams, including the category_id name; only the title and
        // hint resources differ.
        return new FilterParams(
                0, context.getString(R.string.job_specialization_filter_title),
                0, null,
                "category_id",
                "str",
                "category_id",
                context.getString(R.string.job_specialization_filter_hint),
                "str",
                false, null,
                "category",
                null, null);
    }

    public static IFieldParams categoryFilterParams(Context context) {
        return new FilterParams(
                0, context.getString(R.string.category_title),
                0, null,
                "category_id",
                "str",
                "category_id",
                context.getString(R.string.category_filter_hint),
                "str",
                false, null,
                "category",
                null, null);
    }

    public static IFieldParams regionFilterParams(Context context) {
        return new FilterParams(
                0, context.getString(R.string.region_title),
                0, null,
                "region_id",
                "str",
                "region_id",
                context.getString(R.string.region_field_hint),
                "str",
                false, null,
                "region",
                null, null);
    }

    public static IFieldParams priceRangeFilterParams(String inputType, boolean hasMin) {
        // The title joins the currency abbreviation from config prefs after "Price, ". hasMin and
        // inputType pass straight through, so callers choose the range widget and whether a
        // minimum applies.
        String currencyAbbr = JijiApp.app().getConfigProvider().getPrefs().getCurrencyAbbr();
        return new FilterParams(
                0, "Price, " + currencyAbbr,
                0, null,
                "price_range",
                "str",
                "price_range",
                "Price",
                "str",
                hasMin, null,
                inputType,
                null, null);
    }

    public static IFieldParams sortOrderFilterParams(String filterName) {
        // filterName fills both name slots of the constructor, so one builder serves whichever
        // sort parameter the caller names.
        return new FilterParams(
                0, "Sort order",
                0, null,
                filterName,
                "str",
                filterName,
                "Sort order",
                "str",
                false, null,
                "sort_order",
                null, null);
    }

    public static IFieldParams timePeriodFilterParams(String filterName) {
        // Shows "Any time" as the title and "Show adverts posted" as the hint; the input type
        // time_period maps to TimePeriodPopupSelectView.
        return new FilterParams(
                0, "Any time",
                0, null,
                filterName,
                "str",
                filterName,
                "Show adverts posted",
                "str",
                false, null,
                "time_period",
                null, null);
    }

    public static IFieldParams searchQueryField() {
        // The input type input with data type str resolves to a plain text input.
        return new FilterParams(
                0, "Search",
                0, null,
                "query",
                "str",
                "query",
                "Search",
                "str",
                false, null,
                "input",
                null, null);
    }

}

/*
 * Models one time-period filter option from a search response, with its slug, title and ad count;
 * the nested Parser turns a JSON array into a list of them. getDisplayableTitle builds HTML with a
 * highlighted count unless a feature flag, read once in the constructor, is active.
 */
package ng.jiji.app.pages.search;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.config.Flags;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTimePeriod {

	private final String title;
    private final String slug;
    private final int found;
    private final boolean isDialogPickerActive;

	public SearchTimePeriod(String slug, String title, int found ) {
	    this.slug = slug;
		this.title = title;
        this.found = found;
        isDialogPickerActive = Flags.isActive("app_10774");
	}

	public String getTitle() {
	    return title;
    }

    public String getSlug() { return slug; }

	public int getAdsCount() {
	    return found;
    }

	public String getDisplayableCount() {
	    return "\u2022 " + found;
    }

    public String getDisplayableTitle() {
	   // With the flag off and a slug present, found 12 and title "Last week" give a bold green
	   // "+12" before "Last week"; a null slug or an active flag returns the bare title.
	   if (!isDialogPickerActive) return slug != null ? "<b><font color=\"#42A730\">+" + found + "</font></b> " + title : title;
        else return title;
    }


    public static class Parser {

        /**
         * "name" and "found" are required, since getString and getInt throw JSONException when
         * they are missing; "value" is read leniently, so the slug may be null.
         */
        SearchTimePeriod parseItem(JSONObject jPeriod) throws JSONException {
            return new SearchTimePeriod(
                JSON.optString(jPeriod, "value"),
                jPeriod.getString("name"),
                jPeriod.getInt("found")
            );

        }


		List<SearchTimePeriod> parseList(JSONArray jPeriods) {
            if (jPeriods == null || jPeriods.length() == 0) return null;
            List<SearchTimePeriod> periodFilterParams = new ArrayList<>();
            // A single bad entry discards the whole list: the exception is printed and null is
            // returned.
            try {
                for(int i=0; i < jPeriods.length(); i++)
                    periodFilterParams.add(parseItem(jPeriods.optJSONObject(i)));
                return periodFilterParams;
            } catch (Exception e) {
                e.printStackTrace();
            }
		    return null;
		}

	}
}

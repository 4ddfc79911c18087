/*
 * Caches personal recommendations in the "personal" prefs store as a JSON array string under
 * "recommendations", converting both ways with PersonalRecommendationsConverter. A missing or
 * empty array reads as null. Entries the converter returns null for are skipped, so the list can
 * be shorter than the array. Saving null or empty removes the key, so the next read returns null.
 */
package ng.jiji.app.pages.home;

import android.content.Context;
import android.content.SharedPreferences;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.config.BasePrefs;

import org.json.JSONArray;

public class PersonalRecommendationPrefs extends BasePrefs {
	
	public PersonalRecommendationPrefs(Context context) {
		super(context, "personal");
	}
	
	public List<PersonalRecommendation> getRecommendedPages() {
		JSONArray array = getJSONArray("recommendations");
		if (array == null || array.length() == 0) {
			return null;
		}
		
		PersonalRecommendationsConverter converter = new PersonalRecommendationsConverter();
		List<PersonalRecommendation> list = new ArrayList<>();
		for (int i = 0; i < array.length(); ++i) {
			PersonalRecommendation pr = converter.parseRecommendation(array.optJSONObject(i));
			if (pr != null) {
				list.add(pr);
			}
		}
		return list;
	}
	
	public void saveRecommendedPages(List<PersonalRecommendation> recommendations) {
		SharedPreferences.Editor editor = edit();
		if (recommendations == null || recommendations.isEmpty()) {
			editor.remove("recommendations");
		} else {
			PersonalRecommendationsConverter converter = new PersonalRecommendationsConverter();
			JSONArray array = new JSONArray();
			Stream.of(recommendations) .map(converter::toJSON) .forEach(array::put);
			editor.putString("recommendations", array.toString());
		}
		editor.apply();
	}
	
	@Override
	public void clear() {
		// Clears the whole "personal" store, not only the recommendations key.
		edit().clear().apply();
	}
}

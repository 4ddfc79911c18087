/*
 * Reads the sort and period query-parameter names and the list of available sort orders from a
 * content-params JSON object, falling back to fixed names when entries are absent. Nothing changes
 * after construction.
 */
package ng.jiji.bl_entities.filters;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsListingSortParams {

	private String sortParamName;
	private String periodParamName;
	private List<SortOrder> sortOrders;

	public AdsListingSortParams(JSONObject contentParams) {
		// Only a null argument yields the three built-in orders; a non-null object without sort
		// types yields an empty list instead.
		if (contentParams == null) {
			this.sortParamName = "sort";
			this.periodParamName = "period";

			this.sortOrders = new ArrayList<>();

			sortOrders.add(new SortOrder("rel", "Relevant"));
			sortOrders.add(new SortOrder("price", "Lowest price"));
			sortOrders.add(new SortOrder("price_desc", "Highest price"));
		} else {
			try {
				periodParamName = contentParams.getJSONObject("period").getString("key");
			} catch (Exception e) {
				periodParamName = "period";
			}
			JSONObject sortParams = contentParams.optJSONObject("sort");
			// If "sort" is missing, sortParams is null, so this lookup and the types lookup below
			// throw and are caught: the name becomes "sort" and sortOrders stays empty.
			try {
				sortParamName = sortParams.getString("key");
			} catch (Exception e) {
				sortParamName = "sort";
			}
			sortOrders = new ArrayList<>();
			try {
				JSONArray types = sortParams.getJSONArray("types");
				// A malformed entry stops the loop, and the orders parsed before it are kept.
				for (int i = 0; i < types.length(); ++i) {
					JSONObject type = types.getJSONObject(i);
					sortOrders.add(new SortOrder(
							type.getString("value"),
							type.getString("name")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getPeriodParamName() {
		return periodParamName;
	}

	public List<SortOrder> getSortOrders() {
		return sortOrders;
	}

	public String getSortParamName() {
		return sortParamName;
	}
}

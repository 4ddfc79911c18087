/*
 * Holds one premium package's id, name, money amount and money text, read from a JSON object in
 * the package-private constructor. asJSON writes them back under the same keys, so a stored value
 * can be parsed again.
 */
package ng.jiji.bl_entities.premium_services;

import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

public class RemainingPackageInfo {

	private final long id;
	private final String name;
	private final long money;
	private final String moneyText;

	RemainingPackageInfo(JSONObject json) {
		this.id = json.optLong("id");
		this.name = JSON.optString(json, "name");
		this.money = json.optLong("money");
		this.moneyText = JSON.optString(json, "money_text");
	}

	JSONObject asJSON() {
		JSONObject j = new JSONObject();
		try {
			j.put("id", id).putOpt("name", name).putOpt("money_text", moneyText);
			// Money is written only when positive. When the key is absent, the constructor's
			// optLong reads 0, so a zero amount still reads back as 0.
			if (money > 0)
				j.put("money", money);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return j;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getMoney() {
		return money;
	}

	public String getMoneyText() {
		return moneyText;
	}
}

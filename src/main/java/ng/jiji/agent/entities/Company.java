package ng.jiji.agent.entities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ng.jiji.utils.json.JSON;

/**
 * A company of a sales agent, as kept in AgentDB: the local (offline) id, the server (real) id,
 * the upload status (1 uploaded, 0 waiting, -1 failed with lastError) and the server's JSON.
 * The JSON keys read here: name, user_name, user_id, phone, email, region, address, image.url,
 * date_created, joined, is_activated, sms_status, discount (percent) with discount_info (title,
 * packages), give_discount (title, options), trials (info, boost_url, top_url), balance.
 */
public class Company {

    private int offlineId;
    private long realId;
    private int status;
    private String lastError;
    private JSONObject data;

    public Company(int status) {
        this(new JSONObject(), status);
    }

    public Company(JSONObject data, int status) {
        this.data = data == null ? new JSONObject() : data;
        this.status = status;
        this.realId = this.data.optLong("id", 0);
    }

    public int getOfflineId() {
        return offlineId;
    }

    public void setOfflineId(int offlineId) {
        this.offlineId = offlineId;
    }

    public long getRealId() {
        return realId;
    }

    public void setRealId(long realId) {
        this.realId = realId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLastError() {
        return lastError;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data == null ? new JSONObject() : data;
    }

    /**
     * Takes the server's answer for this company: every key it sends replaces the stored one,
     * and its id becomes the real id.
     */
    public void updateWithJSON(JSONObject json) {
        if (json == null) return;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                data.put(key, json.get(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (json.optLong("id", 0) > 0) {
            realId = json.optLong("id");
        }
    }

    public int getUserId() {
        return data.optInt("user_id", 0);
    }

    public String name() {
        return JSON.optString(data, "name", "");
    }

    /**
     * The company's details, a line each: name, owner, phones, email, region and address.
     */
    public String info() {
        StringBuilder sb = new StringBuilder(name());
        for (String key : new String[]{"user_name", "phone", "phone_additional", "email", "region", "address"}) {
            String value = JSON.optString(data, key);
            if (value != null && !value.isEmpty()) {
                sb.append('\n').append(value);
            }
        }
        return sb.toString();
    }

    public String imageUrl() {
        JSONObject image = data.optJSONObject("image");
        return image == null ? null : JSON.optString(image, "url");
    }

    /**
     * A picture picked on the device, shown until the server sends its own.
     */
    public void setNewImageUrl(String url) {
        try {
            data.put("image", new JSONObject().put("url", url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDateCreated() {
        return JSON.optString(data, "date_created", "");
    }

    public boolean isJoined() {
        return data.optBoolean("joined", false);
    }

    public boolean isActivated() {
        return data.optBoolean("is_activated", false);
    }

    public String getSMSStatus() {
        return JSON.optString(data, "sms_status", "Not activated");
    }

    public boolean hasDiscount() {
        return data.optInt("discount", 0) > 0;
    }

    public String getDiscountPercentText() {
        return "-" + data.optInt("discount", 0) + "%";
    }

    public boolean hasDiscountInfo() {
        return data.optJSONObject("discount_info") != null;
    }

    public String getDiscountTitle() {
        JSONObject info = data.optJSONObject("discount_info");
        return info == null ? null : JSON.optString(info, "title");
    }

    public JSONArray getDiscountPackages() {
        JSONObject info = data.optJSONObject("discount_info");
        return info == null ? null : info.optJSONArray("packages");
    }

    /**
     * The give-discount block's title (e.g. how many discounts are left), or null when the agent
     * can't give this company a discount.
     */
    public String getGiveDiscountLeftText() {
        JSONObject giveDiscount = data.optJSONObject("give_discount");
        return giveDiscount == null ? null : JSON.optString(giveDiscount, "title");
    }

    public List<GiveDiscountPackageInfo> getGiveDiscountOptions() {
        List<GiveDiscountPackageInfo> options = new ArrayList<>();
        JSONObject giveDiscount = data.optJSONObject("give_discount");
        if (giveDiscount != null) {
            for (JSONObject option : JSON.extractArray(giveDiscount.optJSONArray("options"))) {
                options.add(new GiveDiscountPackageInfo(option));
            }
        }
        return options;
    }

    /**
     * The trials text, empty when the server sent none.
     */
    public String trialsInfo() {
        JSONObject trials = data.optJSONObject("trials");
        return trials == null ? "" : JSON.optString(trials, "info", "");
    }

    public String getActivateTrialBoostUrl() {
        JSONObject trials = data.optJSONObject("trials");
        return trials == null ? null : JSON.optString(trials, "boost_url");
    }

    public String getActivateTrialTopUrl() {
        JSONObject trials = data.optJSONObject("trials");
        return trials == null ? null : JSON.optString(trials, "top_url");
    }

    public boolean canActivateTrialBoost() {
        return getActivateTrialBoostUrl() != null;
    }

    public boolean canActivateTrialTop() {
        return getActivateTrialTopUrl() != null;
    }

    public boolean canActivateTrial() {
        return realId > 0 && (canActivateTrialBoost() || canActivateTrialTop());
    }

    public boolean hasBalanceInfo() {
        return data.has("balance");
    }

    public boolean canSudoSu() {
        return getUserId() > 0;
    }

    public boolean canResendSMS() {
        return realId > 0 && !isActivated();
    }

    /**
     * The company's JSON, as saved and restored by the company form.
     */
    @Override
    public String toString() {
        return data.toString();
    }
}

package ng.jiji.app.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the router needs to open one page and to restore it later: the page's layout, the generic
 * slots that RequestBuilder fills (id, regionId, fetchRegion, extra, userExtra, extraUrl, params,
 * data, extraData) and the page's saved state (list position, paging, when its data was loaded).
 * The meaning of each slot depends on the page. asJSON and PageRequest(JSONObject) save and
 * restore everything but extraData, which is kept only when it is a JSONObject.
 */
public class PageRequest {

    /**
     * The page's layout resource, under both names the pages read it by.
     */
    public final int layout;
    public final int layout_2;

    private int id;
    private int regionId;
    private int fetchRegion;
    private String extra;
    private String userExtra;
    private String extraUrl;
    private JSONObject params;
    private List<JSONObject> data;
    private Object extraData;
    private int dataCount;
    private int page;
    private boolean canFetchMore = true;
    private boolean dataReady;
    private int selectedItemIndex = -1;
    private int pageAdapterPosition = -1;
    private int pageAdapterExtraOffset;
    private long creationTime = System.currentTimeMillis();
    private boolean dataExpired;
    private boolean demo;

    public PageRequest(int layout) {
        this.layout = layout;
        this.layout_2 = layout;
    }

    public PageRequest(int layout, boolean dataReady) {
        this(layout);
        this.dataReady = dataReady;
    }

    public PageRequest(JSONObject json) {
        this(json.optInt("layout"));
        id = json.optInt("id");
        regionId = json.optInt("region_id");
        fetchRegion = json.optInt("fetch_region");
        extra = optString(json, "extra");
        userExtra = optString(json, "user_extra");
        extraUrl = optString(json, "extra_url");
        params = json.optJSONObject("params");
        JSONArray array = json.optJSONArray("data");
        if (array != null) {
            data = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    data.add(item);
                }
            }
        }
        extraData = json.optJSONObject("extra_data");
        dataCount = json.optInt("data_count");
        page = json.optInt("page");
        canFetchMore = json.optBoolean("can_fetch_more", true);
        dataReady = json.optBoolean("data_ready");
        selectedItemIndex = json.optInt("selected_item_index", -1);
        pageAdapterPosition = json.optInt("page_adapter_position", -1);
        pageAdapterExtraOffset = json.optInt("page_adapter_extra_offset");
        creationTime = json.optLong("creation_time", creationTime);
        dataExpired = json.optBoolean("data_expired");
        demo = json.optBoolean("demo");
    }

    public JSONObject asJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("layout", layout);
            json.put("id", id);
            json.put("region_id", regionId);
            json.put("fetch_region", fetchRegion);
            json.putOpt("extra", extra);
            json.putOpt("user_extra", userExtra);
            json.putOpt("extra_url", extraUrl);
            json.putOpt("params", params);
            if (data != null) {
                json.put("data", new JSONArray(data));
            }
            if (extraData instanceof JSONObject) {
                json.put("extra_data", extraData);
            }
            json.put("data_count", dataCount);
            json.put("page", page);
            json.put("can_fetch_more", canFetchMore);
            json.put("data_ready", dataReady);
            json.put("selected_item_index", selectedItemIndex);
            json.put("page_adapter_position", pageAdapterPosition);
            json.put("page_adapter_extra_offset", pageAdapterExtraOffset);
            json.put("creation_time", creationTime);
            json.put("data_expired", dataExpired);
            json.put("demo", demo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * True while the page still has to load its data.
     */
    public boolean shouldDownload() {
        return !dataReady;
    }

    public void setDataReady(boolean dataReady) {
        this.dataReady = dataReady;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRegionId() {
        return regionId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public int getFetchRegion() {
        return fetchRegion;
    }

    public void setFetchRegion(int fetchRegion) {
        this.fetchRegion = fetchRegion;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getUserExtra() {
        return userExtra;
    }

    public void setUserExtra(String userExtra) {
        this.userExtra = userExtra;
    }

    public String getExtraUrl() {
        return extraUrl;
    }

    public void setExtraUrl(String extraUrl) {
        this.extraUrl = extraUrl;
    }

    public JSONObject getParams() {
        return params;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public List<JSONObject> getData() {
        return data;
    }

    public void setData(List<JSONObject> data) {
        this.data = data;
    }

    /**
     * A single object becomes the only item of the data list; null clears it.
     */
    public void setData(JSONObject item) {
        if (item == null) {
            this.data = null;
        } else {
            this.data = new ArrayList<>();
            this.data.add(item);
        }
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean canFetchMore() {
        return canFetchMore;
    }

    public boolean isCanFetchMore() {
        return canFetchMore;
    }

    public void setCanFetchMore(boolean canFetchMore) {
        this.canFetchMore = canFetchMore;
    }

    public int getSelectedItemIndex() {
        return selectedItemIndex;
    }

    public void setSelectedItemIndex(int selectedItemIndex) {
        this.selectedItemIndex = selectedItemIndex;
    }

    public int getPageAdapterPosition() {
        return pageAdapterPosition;
    }

    public void setPageAdapterPosition(int pageAdapterPosition) {
        this.pageAdapterPosition = pageAdapterPosition;
    }

    public int getPageAdapterExtraOffset() {
        return pageAdapterExtraOffset;
    }

    public void setPageAdapterExtraOffset(int pageAdapterExtraOffset) {
        this.pageAdapterExtraOffset = pageAdapterExtraOffset;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    /**
     * Marking the data fresh also restarts its age.
     */
    public void setDataExpired(boolean dataExpired) {
        this.dataExpired = dataExpired;
        if (!dataExpired) {
            creationTime = System.currentTimeMillis();
        }
    }

    /**
     * @return true when the data was marked expired or is older than maxAgeMillis
     */
    public boolean isDataExpired(long maxAgeMillis) {
        return dataExpired || System.currentTimeMillis() - creationTime > maxAgeMillis;
    }

    public boolean isDemo() {
        return demo;
    }

    public void setDemo(boolean demo) {
        this.demo = demo;
    }
}

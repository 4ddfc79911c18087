package ng.jiji.app.pages.lists.dynamic_ads;

import android.net.Uri;

import ng.jiji.networking.http.HttpMethod;

import org.json.JSONObject;

/**
 * Where a dynamic ad list comes from, in the JSON form that pages, deep links and pushes carry:
 * {"link": .., "method": "GET"|"POST", "data": {post body}, "title": .., "page_size": n,
 * "paged": bool, "style": .., "region_id": n, "allow_parent_region": bool}. A link holding "{page}"
 * is a template for each page; a paged link gets the page (and page size, when set) as query
 * params, and a positive region goes in as the region_id query param.
 */
public class DynamicAdsRequest {

    private static final String PAGE_PLACEHOLDER = "{page}";

    private final String link;
    private final HttpMethod method;
    private final JSONObject params;
    private final String title;
    private final int pageSize;
    private final boolean paged;
    private String style;
    private int regionId;
    private boolean allowParentRegion;

    public DynamicAdsRequest(String link, HttpMethod method, JSONObject params, String title, int pageSize, boolean paged) {
        this.link = link;
        this.method = method == null ? HttpMethod.GET : method;
        this.params = params;
        this.title = title;
        this.pageSize = pageSize;
        this.paged = paged;
    }

    /**
     * A null object gives a request without a link.
     */
    public DynamicAdsRequest(JSONObject json) {
        this(json == null ? null : json.optString("link", null),
                json != null && "POST".equalsIgnoreCase(json.optString("method")) ? HttpMethod.POST : HttpMethod.GET,
                json == null ? null : json.optJSONObject("data"),
                json == null ? null : json.optString("title", null),
                json == null ? 0 : json.optInt("page_size", 0),
                json != null && json.optBoolean("paged", false));
        if (json != null) {
            style = json.optString("style", null);
            regionId = json.optInt("region_id", 0);
            allowParentRegion = json.optBoolean("allow_parent_region", false);
        }
    }

    public String getLink() {
        return withRegion(link);
    }

    public String getStyle() {
        return style;
    }

    public int getRegionId() {
        return regionId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public boolean isAllowParentRegion() {
        return allowParentRegion;
    }

    private String withRegion(String url) {
        if (url == null || regionId <= 0) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!"region_id".equals(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.appendQueryParameter("region_id", String.valueOf(regionId)).build().toString();
    }

    public HttpMethod getMethod() {
        return method;
    }

    public JSONObject getParams() {
        return params;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPageTemplate() {
        return paged || (link != null && link.contains(PAGE_PLACEHOLDER));
    }

    public String getLinkForPage(int page) {
        String url = link.replace(PAGE_PLACEHOLDER, String.valueOf(page));
        if (paged) {
            Uri.Builder builder = Uri.parse(url).buildUpon().appendQueryParameter("page", String.valueOf(page));
            if (pageSize > 0) {
                builder.appendQueryParameter("size", String.valueOf(pageSize));
            }
            url = builder.build().toString();
        }
        return withRegion(url);
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("link", link);
            json.put("method", method.name());
            json.putOpt("data", params);
            json.putOpt("title", title);
            if (pageSize > 0) json.put("page_size", pageSize);
            if (paged) json.put("paged", true);
            json.putOpt("style", style);
            if (regionId > 0) json.put("region_id", regionId);
            if (allowParentRegion) json.put("allow_parent_region", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}

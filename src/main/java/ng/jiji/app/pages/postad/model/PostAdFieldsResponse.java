/*
 * Parsed form description for one category and advert: the attribute params plus an optional
 * packages attribute, stamped with a time used for cache expiry. Parser builds it from a raw API
 * body and stamps the current time. The public constructor rebuilds it from toJSON output and
 * restores the stored mod_time, category_id and advert_id. matches and isExpired let a caller
 * decide whether a stored copy still fits the current category and advert and is fresh enough.
 */
package ng.jiji.app.pages.postad.model;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.bl_entities.fields.AttributeFieldParams;
import ng.jiji.bl_entities.fields.PackagesAdFormAttribute;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;

import org.json.JSONArray;
import org.json.JSONObject;

/** ответ на API-вызов формы для создания/редактирования объявления */
public class PostAdFieldsResponse {

    private final long modTime;
    private final int categoryId;
    private final int advertId;

    private final List<AttributeFieldParams> attributes;
    private PackagesAdFormAttribute packages;

    /**
     * Missing ids default to -1 and a missing mod_time to 0, which makes isExpired true for any
     * duration shorter than the current clock value.
     */
    public PostAdFieldsResponse(JSONObject jo) throws Exception {
        this(jo.optInt(Param.CATEGORY_ID, -1), jo.optInt(Param.ADVERT_ID, -1),
                jo.optLong(Param.MOD_TIME, 0), jo);
    }

    /**
     * Used by Parser: the ids come from the request rather than the body, and modTime is the
     * moment of parsing.
     */
    private PostAdFieldsResponse(int categoryId, int advertId, JSONObject jo) throws Exception {
        this(categoryId, advertId, System.currentTimeMillis(), jo);
    }

    private PostAdFieldsResponse(int categoryId, int advertId, long modTime, JSONObject jo) {
        this.modTime = modTime;
        this.categoryId = categoryId;
        this.advertId = advertId;

        attributes = parseAttributes(jo.optJSONArray(Param.FORM_FIELDS));
        packages = new PackagesAdFormAttribute(jo);
        // Packages are kept only if the list is non-empty; otherwise the field is null,
        // getPackagesAttribute returns null, and toJSON starts from an empty object.
        if(packages.getPackages() == null || packages.getPackages().isEmpty()) {
            packages = null;
        }

        // Only a missing form_fields array throws; an empty array is accepted and gives an empty
        // attribute list.
        if (attributes == null) {
            throw new RuntimeException("No attributes for category: " + categoryId);
        }
    }

    private List<AttributeFieldParams> parseAttributes(JSONArray jsonArray) {
        if (jsonArray == null) return null;

        List<AttributeFieldParams> attributes = new ArrayList<>();

        JSONObject jo;

        for (int i = 0; i < jsonArray.length(); i++) {
            jo = jsonArray.optJSONObject(i);
            // Entries that are not JSON objects are skipped silently.
            if (jo != null) {
                attributes.add(new AttributeFieldParams(jo));
            }
        }

        return attributes;
    }

    public List<AttributeFieldParams> getFieldAttributes() {
        return attributes;
    }

    public PackagesAdFormAttribute getPackagesAttribute() {
        return packages;
    }

    public JSONObject toJSON() {
        // The packages JSON is the base object, so its keys are stored next to the form data; the
        // four keys written below overwrite any same-named keys it has.
        JSONObject jo = packages == null ? new JSONObject() : packages.toJSON();

        JSONArray jsonArray = new JSONArray();
        Stream.of(attributes).forEach(attr -> jsonArray.put(attr.toJSON()));

        try {
            jo.putOpt(Param.MOD_TIME, modTime);
            jo.putOpt(Param.FORM_FIELDS, jsonArray);

            jo.putOpt(Param.ADVERT_ID, advertId);
            jo.putOpt(Param.CATEGORY_ID, categoryId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jo;
    }

    public boolean matches(int catId, int advertId) {
        return categoryId == catId && this.advertId == advertId;
    }

    /**
     * Example: modTime 1000 with duration 500 is expired once the clock passes 1500.
     */
    public boolean isExpired(long duration) {
        return System.currentTimeMillis() > (this.modTime + duration);
    }

    private static class Param {

        static final String MOD_TIME = "mod_time";
        static final String CATEGORY_ID = "category_id";
        static final String ADVERT_ID = "advert_id";
        static final String FORM_FIELDS = "form_fields";

    }

    /** парсер ответа от API-метода формы для атрибутов */
    public static class Parser implements IObjectParser<PostAdFieldsResponse> {

        private final int advertId, categoryId;

        public Parser(int categoryId, int advertId) {
            this.advertId = advertId;
            this.categoryId = categoryId;
        }

        @Override
        public PostAdFieldsResponse parse(String rawData, List<HttpHeader> headers) throws Exception {
            return new PostAdFieldsResponse(categoryId, advertId, new JSONObject(rawData));
        }

    }

}

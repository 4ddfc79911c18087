/*
 * Describes one ad image (URL, id, pixel size and an error list), built from a JSONObject, a
 * readable map or plain values, and written back with asJSON using the same Param keys. parseList
 * turns a JSON array into a list in array order, copy gives an independent instance through the
 * protected copy constructor, and equalsTo decides image identity first by id and then by URL.
 */
package ng.jiji.bl_entities.ad.image;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.utils.json.IReadableMap;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdImageInfo implements IImageInfo {

    public String imageUrl;
    private final int w, h;
    public long  id;
    private List<String> errors;

    /**
     * The error list is copied into a new list so later edits on either instance stay separate; a
     * null list stays null.
     */
    protected AdImageInfo(AdImageInfo copied){
        imageUrl = copied.imageUrl;
        w        = copied.w;
        h        = copied.h;
        id       = copied.id;
        errors   = copied.errors == null ? null : new ArrayList<>(copied.errors);
    }


    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    @Override
    public List<String> getErrors(){
        return errors;
    }

    public AdImageInfo(long id, String img_url) {
        imageUrl = img_url;
        w = 0;
        h = 0;
        this.id = id;
    }

    /**
     * Absent keys fall back to id -1 and size 0, values that asJSON later drops, so such an image
     * round-trips without those keys.
     */
    public AdImageInfo(JSONObject img) {
        imageUrl = JSON.optString(img, Param.URL);
        id = img.optLong(Param.IMAGE_ID, -1);
        w  = img.optInt(Param.WIDTH, 0);
        h  = img.optInt(Param.HEIGHT, 0);
    }

    public AdImageInfo(IReadableMap img) {
        imageUrl = img.getString(Param.URL);
        id = img.getLong(Param.IMAGE_ID, -1);
        w  = img.getInt(Param.WIDTH, 0);
        h  = img.getInt(Param.HEIGHT, 0);
    }

    public AdImageInfo(long id, String img_url, int w, int h, boolean is_main) {
        imageUrl = img_url;
        this.w = w;
        this.h = h;
        this.id = id;
    }


    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }


    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    /**
     * One entry per array index, in order; the list is presized to the array length.
     */
    public static ArrayList<AdImageInfo> parseList(JSONArray imgList) {
        ArrayList<AdImageInfo> list = new ArrayList<>(imgList.length());
        for (int i = 0; i < imgList.length(); i++) {
            AdImageInfo img = new AdImageInfo(imgList.optJSONObject(i));
            list.add(img);
        }
        return list;
    }


    /**
     * Width, height and id are written only when positive, and putOpt skips a null URL, so an
     * image read with defaults serializes to at most its URL.
     */
    public JSONObject asJSON() {
        JSONObject object = new JSONObject();
        try {
            object.putOpt(Param.URL, imageUrl);
            if (w > 0) {
                object.put(Param.WIDTH, w);
            }
            if (h > 0) {
                object.put(Param.HEIGHT, h);
            }
            if (id > 0) {
                object.put(Param.IMAGE_ID, id);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }


    @Override
    public boolean equalsTo(IImageInfo other) {
        if (other == this) {
            return true;
        }

        // Ids decide only when both sides have a positive id; for example ids 5 and 5 give true
        // even with different URLs, while ids 5 and -1 fall back to comparing URLs.
        boolean byId = other.getId() > 0 && getId() > 0;
        if (byId) {
            return other.getId() == getId();
        }

        return other.getImageUrl().equals(getImageUrl());
    }


    public AdImageInfo copy(){
        return new AdImageInfo(this);
    }


    private static final class Param {
        static final String URL       = "url";
        static final String IMAGE_ID  = "id";
        static final String WIDTH     = "width";
        static final String HEIGHT    = "height";
        static final String IS_MAIN   = "is_main";
    }
}

package ng.jiji.app.common.entities.adlist;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.parsers.IListParser;
import ng.jiji.bl_entities.ad_list.BaseAdList;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the parsers of advert list answers: the subclass reads its object from the JSON body,
 * and parseAdList reads the adverts with the given list parser, marking each with its place in
 * the list (position on the page from 1, page, and the hash of the answer). The page size is
 * the one the request asked for.
 */
public abstract class BaseAdListResponseParser<T extends BaseAdList> implements IObjectParser<T> {

    private final IListParser<? extends AdItem> adListParser;
    private final int page;
    private int listHash;

    protected BaseAdListResponseParser(IListParser<? extends AdItem> adListParser, int page, int pageSize) {
        this.adListParser = adListParser;
        this.page = page;
    }

    @Override
    public T parse(String body, List<HttpHeader> headers) throws Exception {
        listHash = body.hashCode();
        return parse(new JSONObject(body));
    }

    protected abstract T parse(JSONObject json) throws Exception;

    /**
     * A missing array gives an empty list.
     */
    protected List<AdItem> parseAdList(JSONArray array) {
        List<AdItem> ads = new ArrayList<>();
        if (array != null) {
            adListParser.parseList(array, ads);
        }
        for (int i = 0; i < ads.size(); i++) {
            ads.get(i).setSourceListParams(i + 1, page, listHash);
        }
        return ads;
    }
}

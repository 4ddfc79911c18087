package ng.jiji.bl_entities.ad;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ng.jiji.bl_entities.ad.attributes.AdAttribute;
import ng.jiji.bl_entities.ad.attributes.AdGeoAttribute;
import ng.jiji.bl_entities.ad.attributes.AdGroupAttribute;
import ng.jiji.bl_entities.ad.badge.Badge;
import ng.jiji.bl_entities.ad.contact_buttons.AdButton;
import ng.jiji.bl_entities.ad_editable.AdEditableItem;
import ng.jiji.bl_entities.opinion.OpinionListConverter;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts ad JSON into Ad and back, and copies an Ad into list and editable items. The output of
 * toJSON is meant to be read back by parse, so keys and defaults on both sides must match.
 */
public class AdParser {

	private final String currencySymbol;

	/**
	 * currencySymbol is used only to build the price text when formatted_price is null.
	 */
	public AdParser(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	/**
	 * Returns null for null input. Every key is optional, and a missing key takes the default
	 * given at its read.
	 */
	public Ad parse(JSONObject json) {
		if (json == null)
			return null;

		Ad ad = new Ad();

		ad.id = json.optInt("id");
		ad.userId = json.optInt("user_id");
		ad.images = json.optJSONArray("images");
		// Some payloads carry only img_url. It is wrapped into a one-element images array so image
		// handling sees a single shape. If this fails, images stays null.
		if (ad.images == null && !json.isNull("img_url")) {
			try {
				ad.images = new JSONArray().put(new JSONObject().put("url", JSON.optString(json, "img_url")));
			} catch (Exception e) {
				// if it crashes, there's nothing to do here anyway
			}
		}
		ad.rating = json.optJSONObject("rating_info");
		ad.sellerInfo = json.optJSONObject("seller_info");
		ad.feedbacks = new OpinionListConverter().parseList(json.optJSONArray("feedbacks"));
		ad.longestTag = JSON.optString(json, "longest_tag");
		ad.regionId = json.optInt("region_id");
		ad.region = JSON.optString(json, "region");
		ad.categoryId = json.optInt("category_id");
		ad.publishDate = JSON.optString(json, "published");
		ad.deliveryInfo = json.optJSONObject("delivery_info");
		ad.storeAddress = JSON.optString(json, "seller_address");
		ad.favCount = json.optInt("fav_count", 0);
		// seller_address wins over store_address. toJSON writes the same value under both keys.
		if (ad.storeAddress == null) {
			ad.storeAddress = JSON.optString(json, "store_address");
		}
		JSONObject makeOfferRange = json.optJSONObject("make_offer_range");
		if (makeOfferRange != null) {
			// Missing min or max becomes -1. If the whole object is absent, the range is null.
			ad.makeOfferRange = new Pair<>(makeOfferRange.optLong("min", -1L), makeOfferRange.optLong("max", -1L));
		} else {
			ad.makeOfferRange = null;
		}
		ad.lastSeen = JSON.optString(json, "last_seen");
		ad.pageViews = JSON.optString(json, "page_views");
		ad.userName = JSON.optString(json, "user_name");
		ad.isUserVerified = json.optBoolean("verified", false);
		ad.userAvatarUrl = JSON.optString(json, "user_avatar_url");
		ad.userPhone = JSON.optString(json, "user_phone");
		ad.userRegistered = JSON.optString(json, "user_registered");
		ad.priceText = JSON.optString(json, "formatted_price");
		ad.priceType = JSON.optString(json, "price_type");
		ad.price = JSON.optString(json, "price");
		// formatted_price wins. Otherwise currencySymbol and the raw price are joined with no
		// space, so "$" and "5000" give "$5000".
		if (ad.priceText == null) {
			if (ad.price != null && !ad.price.isEmpty()) {
				ad.priceText = currencySymbol + ad.price;
			} else {
				ad.priceText = "Negotiable";
			}
		}
		JSONObject userResponseTime = json.optJSONObject("user_response_time");
		ad.userResponseTime = userResponseTime != null ? JSON.optString(userResponseTime, "message") : null;

		ad.title = JSON.optString(json, "title", "");

		ad.attributes = parseAttributes(json.optJSONArray("attributes"));

		ad.iconAttributes = parseIconAttributes(json.optJSONArray("icon_attributes"));

		// is_full - false if item is not full (has only some main fields)
		ad.description = JSON.optString(json, "description");
		// Must run before the details fallback below. That fallback defaults to "", so checking
		// afterwards would mark every ad as full.
		if (json.has("is_full")) {
			ad.isFullData = json.optBoolean("is_full", true);
		} else {
			ad.isFullData = ad.description != null;
		}
		if (ad.description == null) {
			ad.description = JSON.optString(json, "details", "");
		}

		// is_open - true if allowed to display
		ad.isAllowedToDisplay = json.optBoolean("is_open", true);

		// true if status ad is TOP
		ad.isTop = json.optBoolean("is_top", false);

		ad.isBoost = json.optBoolean("is_boost", false);

		// Defaults to 1, not 0.
		ad.topsCount = json.optInt("tops_count", 1);

		// Make offer
		ad.canMakeOffer = json.optBoolean("can_make_offer", false);

		ad.hasJijiDelivery = json.optBoolean("has_delivery", false);
		ad.status = JSON.optString(json, "advert_status");
		// can_renew and appropriate_status_for_top default to true when absent.
		ad.canRenew = json.optBoolean("can_renew", true);
		ad.appropriateStatusForTop = json.optBoolean("appropriate_status_for_top", true);

		ad.isUserAd = json.optBoolean("is_user_ad", false);

		// most_ctr_ad is preferred over is_most_ctr_ad. A null value counts as absent for both
		// keys.
		if (!json.isNull("most_ctr_ad")) {
			ad.isMostCtrAd = json.optBoolean("most_ctr_ad", false);
		} else if (!json.isNull("is_most_ctr_ad")) {
			ad.isMostCtrAd = json.optBoolean("is_most_ctr_ad", false);
		} else {
			ad.isMostCtrAd = false;
		}

		ad.isSentCV = json.optBoolean("is_sent_cv", false);

		JSONObject badgeObject = json.optJSONObject("badge");
		if (badgeObject != null) {
			ad.badge = new Badge(badgeObject);
		}

		JSONObject paidInfoObject = json.optJSONObject("paid_info");
		if (paidInfoObject != null) {
			ad.paidInfo = new AdvertPaidInfo(paidInfoObject);
		}

		ad.xListingID = JSON.optString(json, "X-Listing-ID");

		ad.titleLabels = parseTitleLabels(json.optJSONArray("title_labels"));

		ad.canDownloadPdf = json.optBoolean("can_download_pdf");

		ad.canViewContacts = json.optBoolean("can_view_contacts", true);

		ad.userEmail = JSON.optString(json, "user_email");

		ad.showEmail = json.optBoolean("show_email", false);

		ad.shareLink = JSON.optString(json, "share_link");

		ad.guid = JSON.optString(json, "guid");

		JSONObject priceValuation = json.optJSONObject("price_valuation");
		if (priceValuation != null) {
			ad.priceValuation = parseValuation(priceValuation);
		}

		ad.hasPriceHistory = json.optBoolean("price_history", false);

		// Non-object entries and buttons the parser rejects are dropped. The list is null when the
		// key is absent and empty when the array is empty.
		JSONArray buttonsJson = json.optJSONArray("contact_buttons");
		if (buttonsJson != null) {
			ad.contactButtons = new ArrayList<>();
			for (int i = 0; i < buttonsJson.length(); i++) {
				JSONObject obj = buttonsJson.optJSONObject(i);
				if (obj != null) {
					AdButton button = AdButtonParser.parse(obj);
					if (button != null) {
						ad.contactButtons.add(button);
					}
				}
			}
		}

		JSONObject blocks = json.optJSONObject("blocks");
		if (blocks != null) {
			ad.blocksMap = new HashMap<>();
			Iterator<String> iterator = blocks.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// Non-boolean values are stored as true.
				boolean val = blocks.optBoolean(key, true);
				ad.blocksMap.put(key, val);
			}
		}

		// Only a present, non-null value overwrites the field. Otherwise the value Ad starts with
		// is kept.
		if (!json.isNull("is_fav")) {
			ad.isFavorite = json.optBoolean("is_fav", false);
		}

		ad.trackingParams = TrackingParams.parse(json.optJSONObject("tracking_params"));

		return ad;
	}

	private AdValuationInfo parseValuation(JSONObject priceValuation) {
		return new AdValuationInfo(priceValuation);
	}

	/**
	 * Flags are written only when they differ from parse's default; has_delivery, is_sent_cv,
	 * is_open and price_history are examples. Any exception stops writing, and the fields written
	 * so far are returned.
	 */
	public JSONObject toJSON(Ad ad) {
		JSONObject json = new JSONObject();

		try {
			json.put("id", ad.id);
			json.put("user_id", ad.userId);
			json.put("is_user_ad", ad.isUserAd);
			json.putOpt("images", ad.images);
			json.putOpt("rating_info", ad.rating);
			json.putOpt("seller_info", ad.sellerInfo);
			json.putOpt("feedbacks", OpinionListConverter.toJSON(ad.feedbacks));
			json.putOpt("longest_tag", ad.longestTag);
			json.put("region_id", ad.regionId);
			json.putOpt("region", ad.region);
			json.put("category_id", ad.categoryId);
			json.putOpt("published", ad.publishDate);
			json.putOpt("delivery_info", ad.deliveryInfo);
			json.putOpt("seller_address", ad.storeAddress);
			json.putOpt("store_address", ad.storeAddress);
			json.putOpt("last_seen", ad.lastSeen);
			json.putOpt("page_views", ad.pageViews);
			json.putOpt("user_name", ad.userName);
			json.put("verified", ad.isUserVerified);
			json.putOpt("user_avatar_url", ad.userAvatarUrl);
			json.putOpt("user_phone", ad.userPhone);
			json.putOpt("user_registered", ad.userRegistered);
			json.putOpt("price_type", ad.priceType);
			json.putOpt("price", ad.price);
			json.putOpt("formatted_price", ad.priceText);
			json.putOpt("title", ad.title);
			json.putOpt("attributes", attributesToJSON(ad.attributes));
			json.putOpt("icon_attributes", iconAttributesToJSON(ad.iconAttributes));
			json.putOpt("description", ad.description);
			json.put("is_top", ad.isTop);
			json.put("is_boost", ad.isBoost);
			json.put("tops_count", ad.topsCount);
			json.put("can_make_offer", ad.canMakeOffer);
			if (ad.badge != null) {
				json.put("badge", ad.badge.getAsJson());
			}
			if (ad.paidInfo != null) {
				json.put("paid_info", ad.paidInfo.toJSON());
			}
			if(ad.titleLabels != null) {
				json.put("title_labels", saveTitleLabels(ad.titleLabels));
			}
			json.put("can_download_pdf", ad.canDownloadPdf);
			json.put("can_view_contacts", ad.canViewContacts);
			json.putOpt("user_email", ad.userEmail);
			json.put("show_email", ad.showEmail);
			if (ad.hasJijiDelivery) {
				json.put("has_delivery", true);
			}
			// Written explicitly because description is never null after parse, so re-deriving it
			// would always give true.
			json.put("is_full", ad.isFullData);
			json.putOpt("advert_status", ad.status);
			json.put("can_renew", ad.canRenew);
			json.put("appropriate_status_for_top", ad.appropriateStatusForTop);
			json.putOpt("X-Listing-ID", ad.xListingID);
			json.putOpt("share_link", ad.shareLink);
            json.putOpt("guid", ad.guid);

			if (ad.isSentCV) {
				json.put("is_sent_cv", true);
			}

			if (ad.contactButtons != null && !ad.contactButtons.isEmpty()) {
				JSONArray buttons = new JSONArray();
				for (AdButton b : ad.contactButtons) {
					buttons.put(AdButtonParser.toJSON(b));
				}
				json.put("contact_buttons", buttons);
			}

			if (!ad.isAllowedToDisplay) {
				json.put("is_open", false);
			}

			if (ad.blocksMap != null) {
				// An empty map is not written, so after a round trip it reads back as null.
				if (!ad.blocksMap.isEmpty()) {
					JSONObject blocks = new JSONObject();
					for (Map.Entry<String, Boolean> e : ad.blocksMap.entrySet()) {
						blocks.put(e.getKey(), e.getValue());
					}
					json.put("blocks", blocks);
				}
			}

			if (ad.userResponseTime != null) {
				json.put("user_response_time", new JSONObject().put("message", ad.userResponseTime));
			}

			if (ad.priceValuation != null) {
				json.putOpt("price_valuation", ad.priceValuation.toJSON());
			}

			if (ad.hasPriceHistory) {
				json.put("price_history", true);
			}

			if (ad.trackingParams != null) {
				json.put("tracking_params", ad.trackingParams.asJSON());
			}

			json.put("fav_count", ad.favCount);
			json.put("is_fav", ad.isFavorite);

			if (ad.makeOfferRange != null) {
				json.put("make_offer_range",
						new JSONObject()
								.put("min", ad.makeOfferRange.first)
								.put("max", ad.makeOfferRange.second)
				);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

    /**
     * Wraps each label as {"title": label}, the shape parseTitleLabels reads.
     */
    private JSONArray saveTitleLabels(List<String> titleLabels) {
		if(titleLabels == null)
			return null;

		JSONArray result = new JSONArray();
		try {
			for (String s : titleLabels) {
				result.put(new JSONObject().put("title",s));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Null input gives null, so an absent array and an empty one stay distinct. Entries that are
	 * not objects or have no title are skipped.
	 */
	private List<String> parseTitleLabels(JSONArray jArr) {
		if(jArr == null)
			return null;

		List<String> result = new ArrayList<>();
		try {
			for (int i = 0; i < jArr.length(); i++) {
                JSONObject object = jArr.optJSONObject(i);
				if(object != null) {
					String s = JSON.optString(object, "title");
					if (s != null) {
						result.add(s);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null for an empty list. This matches parseIconAttributes, which also turns an empty
	 * array into null.
	 */
	private JSONArray iconAttributesToJSON(List<AdIconAttribute> attributes) throws JSONException {
		if (attributes == null || attributes.isEmpty()) {
			return null;
		}

		JSONArray answer = new JSONArray();

		for (AdIconAttribute iconAttribute : attributes) {
			answer.put(iconAttribute.toJSON());
		}

		return answer;
	}

	public AdItem toAdItem(Ad ad) {
		AdItem item = new AdItem();
		copyParams(ad, item);
		return item;
	}

	/**
	 * copyParams sets isUserAd to false. setUserAd(true) here must come after it.
	 */
	public AdEditableItem toAdEditableItem(Ad ad) {
		AdEditableItem item = new AdEditableItem();
		copyParams(ad, item);
		item.setUserAd(true);
		item.setCanRenew(ad.canRenew);
		return item;
	}

	/**
	 * List-position, offline and badgeParams fields are reset because Ad has no such data. The
	 * attributes list is copied, but images, badge and contactButtons are shared with the Ad.
	 */
	private void copyParams(Ad ad, AdItem item) {
		item.id = ad.id;
		item.title = ad.title;
		item.hasJijiDelivery = ad.hasJijiDelivery;
		item.originalPrice = ad.price;
		item.priceText = ad.priceText;
		item.attributes = ad.attributes == null ? null : new ArrayList<>(ad.attributes);
		item.priceType = ad.priceType;
		item.categoryId = ad.categoryId;
		item.parentCategoryId = 0;
		item.isUserAd = false;
		item.status = ad.status;
		item.imgUrl = ad.hasImages() ? (String) ad.getImageUrls().get(0) : null;
		item.images = ad.images;
		item.regionId = ad.regionId;
		item.region = ad.getRegion();
		// Uses the images count when images exist. Otherwise it is 1 if there is an imgUrl and 0
		// if not.
		item.photoCount = item.images != null ? item.images.length() : (item.imgUrl != null ? 1 : 0);
		item.published = ad.publishDate;
		item.userPhone = ad.userPhone;
		item.userId = ad.userId;
		item.description = ad.description;
		item.isTop = ad.isTop;
		item.isBoost = ad.isBoost;
		item.topsCount = ad.topsCount;
		item.isOffline = false;
		item.badge = ad.badge;
		item.badgeParams = null;
		item.paidInfo = ad.paidInfo;
		item.titleLabels = ad.titleLabels;
		item.isNew = false;
		item.xListingID = ad.xListingID;
		item.listPageNum = 0;
		item.listHash = 0;
		item.listPosition = 0;
		item.contactButtons = ad.contactButtons;
		item.userAvatarUrl = ad.userAvatarUrl;
        item.guid = ad.guid;
	}

	/**
	 * Entries lacking a name or value are skipped. An empty or absent array gives null.
	 */
	private List<AdIconAttribute> parseIconAttributes(JSONArray icon_attributes) {
		if (icon_attributes == null || icon_attributes.length() == 0) {
			return null;
		}

		List<AdIconAttribute> iconAttributes = new ArrayList<>();

		for (int i = 0; i < icon_attributes.length(); i++) {
			JSONObject iconAttr = icon_attributes.optJSONObject(i);
			if (iconAttr == null)
				continue;

			AdIconAttribute apiModel = new AdIconAttribute(iconAttr);
			if (apiModel.getName() == null || apiModel.getValue() == null)
				continue;

			iconAttributes.add(apiModel);
		}
		return iconAttributes;
	}

	/**
	 * Entries may be objects or arrays. Unparseable entries are dropped, and an empty or absent
	 * array gives null.
	 */
	private List<AdAttribute> parseAttributes(JSONArray attributes) {
		if (attributes == null || attributes.length() == 0)
			return null;

		List<AdAttribute> list = new ArrayList<>();

		for (int i = 0; i < attributes.length(); i++) {
			Object o = attributes.opt(i);

			AdAttribute attribute = parseAttribute(o);
			if (attribute != null) {
				list.add(attribute);
			}
		}

		return list;
	}

	/**
	 * Returns null when the name, value or type is missing, or the type is not listed below. In
	 * the object form the value is always a String, so geo and other attributes only come from the
	 * array form.
	 */
	private AdAttribute parseAttribute(Object o) {

		String name = null;
		Object value = null;
		// This default applies only to arrays shorter than three elements. The object form
		// overwrites it.
		String numberType = "str";

		if (o instanceof JSONObject) {
			JSONObject attr = (JSONObject) o;

			numberType = JSON.optString(attr, "data_type");
			name = JSON.optString(attr, "attr_name");
			value = JSON.optString(attr, "attr_value");

		} else if (o instanceof JSONArray) {
			JSONArray array = (JSONArray) o;

			try {
				// expected format: [0] name, [1] value, [2] type, [3] appended to value
				if (array.length() > 0) name = array.getString(0);
				if (array.length() > 1) value = array.opt(1);
				if (array.length() > 2) numberType = array.optString(2);
				// For example, ["Area", 120, "int", "sqm"] gives the value "120 sqm".
				if (array.length() > 3 && !array.isNull(3)) value = value + " " + array.optString(3);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (name == null || value == null || numberType == null)
			return null;

		// formatting - depends on the value type
		switch (numberType) {
			// All scalar types are kept as text. An empty string falls through to break, and the
			// attribute is dropped.
			case "int":
			case "integer":
			case "float":
			case "real":
			case "double":
			case "bool":
			case "boolean":
			case "str": {
				String strValue = value.toString();
				if (!strValue.isEmpty()) {
					AdAttribute at = new AdAttribute(name, strValue, numberType);
					switch (name) {
                        // These named sections always show separately. Any other value shows
                        // separately when longer than 36 characters, so 37 characters is enough.
                        case "Skills":
                        case "Requirements and Skills":
                        case "Responsibilities":
                            at.setDisplayedSeparately(true);
                            break;
                        default:
                            if (strValue.length() > 36) {
                                at.setDisplayedSeparately(true);
                            }
					}
					return at;
				}
			}
			break;

			case "geo": {
				if (value instanceof JSONObject) {
					JSONObject geoVal = (JSONObject) value;
					String address = JSON.optString(geoVal, "address");
					if (address != null) {
						// Coordinates are used only when both are present. Only then is the
						// attribute shown separately.
						if (!geoVal.isNull("latitude") && !geoVal.isNull("longitude")) {
							AdGeoAttribute geo = new AdGeoAttribute(name, address, numberType,
									geoVal.optDouble("latitude", 0d), geoVal.optDouble("longitude", 0d)
							);
							geo.setDisplayedSeparately(true);
							return geo;

						} else {
							return new AdGeoAttribute(name, address, numberType);
						}
					}
				}
			}
			break;

			// The value is a list of lines, and each line is a list of [key, value] pairs. For
			// example, [[["a","1"],["b","2"]],[["c","3"]]] gives the summary "1, 2<br>3".
			case "other": {
				if (value instanceof JSONArray) {
					List<LinkedHashMap<String, String>> values = new ArrayList<>();
					StringBuilder sumVal = new StringBuilder();
					// stays null if no non-empty line is found
					String summary = null;

					JSONArray otherValue = (JSONArray) value;

					for (int cInd = 0; cInd < otherValue.length(); cInd++) {
						JSONArray curLine = otherValue.optJSONArray(cInd);

						if (curLine != null && curLine.length() != 0) {
							// The separator is added only between non-empty lines.
							if (sumVal.length() > 0)
								sumVal.append("<br>");

							LinkedHashMap<String, String> line = new LinkedHashMap<>();

							for (int i = 0; i < curLine.length(); i++) {
								JSONArray curValue = curLine.optJSONArray(i);
								String optionKey = curValue.optString(0);
								String optionValue = curValue.optString(1);
								// A repeated key within one line keeps only its last value, but
								// the summary still lists both values.
								line.put(optionKey, optionValue);
								if (i > 0) sumVal.append(", ");
								sumVal.append(optionValue); // keys are not used
							}

							summary = sumVal.toString();
							values.add(line);
						}
					}

					AdAttribute at = new AdGroupAttribute(name, summary, numberType, values);
					return at;
				}
			}
			break;

		}

		return null;

	}

	/**
	 * Always writes the array form [name, value, type], which parseAttribute reads back. A failure
	 * skips only that attribute.
	 */
	private JSONArray attributesToJSON(List<AdAttribute> attributes) {
		if (attributes == null)
			return null;

		JSONArray array = new JSONArray();

		for (AdAttribute at : attributes) {
			try {
				if (at instanceof AdGeoAttribute) {
					AdGeoAttribute gat = (AdGeoAttribute) at;
					JSONObject addr = new JSONObject();
					// Coordinates are written only when present, matching the check in
					// parseAttribute.
					addr.putOpt("address", gat.getValue());
					if (gat.hasCoordinates()) {
						addr.put("latitude", gat.getLatitude());
						addr.put("longitude", gat.getLongitude());
					}
					array.put(new JSONArray().put(at.getName()).put(addr).put(at.getDataType()));
				}
                else if (at instanceof AdGroupAttribute) {
                    AdGroupAttribute gat = (AdGroupAttribute) at;
                    List<LinkedHashMap<String, String>> otherJArr = gat.getChildValues();
					JSONArray otherValue = new JSONArray();
					if (otherJArr != null) {
						for (LinkedHashMap<String, String> lineMap : otherJArr) {
							JSONArray linesArr = new JSONArray();
							// LinkedHashMap keeps the pairs in their parsed order.
							for (Map.Entry<String, String> lineMapEl : lineMap.entrySet()) {
								JSONArray elArr = new JSONArray();
								elArr.put(lineMapEl.getKey());
								elArr.put(lineMapEl.getValue());
								linesArr.put(elArr);
							}
							otherValue.put(linesArr);
						}
					}
					array.put(new JSONArray().put(at.getName()).put(otherValue).put(at.getDataType()));
				}
				else {
					array.put(new JSONArray().put(at.getName()).put(at.getValue()).put(at.getDataType()));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return array;
	}

}

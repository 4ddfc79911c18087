/*
 * Parses an owner's ad from server JSON and writes it back. parseItem first lets the shared
 * AdItemParser fill the common ad fields into a fresh AdEditableItem, then adds the owner-only
 * fields: status fallback, renewal data, view statistics with ready-made display lines, allowed
 * actions, decline and draft reasons, dates and top count. jsonify runs the base serializer and
 * then adds the same keys under the shared Param names, so output from jsonify can be fed back
 * into parseItem. Missing stat blocks stay at -1 and are skipped both when building display lines
 * and when serializing.
 */
package ng.jiji.bl_entities.ad_editable;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ng.jiji.bl_entities.ad.AdItemParser;
import ng.jiji.bl_entities.ad.parsers.IItemStream;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdEditableItemParser implements IItemStream<AdEditableItem> {

    /**
     * The static base URL is handed only to the wrapped AdItemParser, which handles the common ad
     * fields.
     */
    public AdEditableItemParser(String staticBaseUrl) {
        adItemParser = new AdItemParser(staticBaseUrl);
    }

    private final AdItemParser adItemParser;


    @Override
    public AdEditableItem parseItem(JSONObject item) {
        AdEditableItem adItem = new AdEditableItem();
        // The base parser must run first because the status fallback and the top-count check below
        // read values it has set.
        adItemParser.parseItem(item, adItem);

        adItem.setUserAd(true);

        // An explicit JSON null is checked first so it becomes null rather than whatever optString
        // returns for it.
        adItem.topExpireDate = item.isNull(Param.TOP_EXPIRE_DATE) ? null: JSON.optString(item,  Param.TOP_EXPIRE_DATE,  null);
        // The base status wins; advert_status is used only when that is null or empty, and "on
        // hold" when both are missing.
        if (adItem.getStatus() == null || adItem.getStatus().isEmpty()) {
            adItem.setStatus(JSON.optString(item,  Param.ADVERT_STATUS,  "on hold"));
        }

        // A missing can_renew key means the ad may be renewed.
        adItem.canRenew = item.optBoolean(Param.CAN_RENEW, true);
        adItem.lastRenewTime = item.optLong(Param.LAST_RENEW_TIME, 0);

        // Null when the JSON has none of the four statistics objects.
        adItem.stats = parseViewsStats(item);
        adItem.boostersCount = item.optInt(Param.BOOSTERS, 0);

        adItem.originalAdvertId = item.optLong(Param.ORIGINAL_ADVERT_ID, 0);
        adItem.availableActions = parseAvailableActions(item.optJSONArray(Param.ACTIONS));
        adItem.declineReasons = JSON.parseStringList(item.optJSONArray(Param.DECLINE_REASONS));
        // Only the "text" field of the draft_reason object is kept; a non-object value leaves
        // draftReason null.
        JSONObject reason = item.optJSONObject(Param.DRAFT_REASON);
        if (reason != null) {
            adItem.draftReason = JSON.optString(reason, "text");
        }

        adItem.dateCreated = JSON.optString(item, Param.DATE_CREATED);
        adItem.dateEdited = JSON.optString(item, Param.DATE_EDITED);

        // A positive top count forces the top flag on, but a count of 0 never clears a flag the
        // base parser already set.
        if (!item.isNull(Param.TOP_COUNT)) {
            adItem.setTopsCount(item.optInt(Param.TOP_COUNT));
            if (adItem.getTopsCount() > 0 && !adItem.isTop()) {
                adItem.setTop(true);
            }
        }

        return adItem;
    }


    /**
     * Reads up to four {total, today} blocks; any block that is present overwrites the -1 defaults
     * with its values, or 0 where a key is missing.
     */
    private AdViewStats parseViewsStats(JSONObject advertJson) {
        AdViewStats stats = new AdViewStats();

        boolean hasStats = false;

        JSONObject statsObj = advertJson.optJSONObject(Param.STATS_VIEWS);
        if (statsObj != null) {
            stats.pageViewsTotal = statsObj.optInt(Param.STATS_TOTAL, 0);
            stats.pageViewsDay = statsObj.optInt(Param.STATS_TODAY, 0);
            hasStats = true;
        }

        statsObj = advertJson.optJSONObject(Param.STATS_CONTACTS);
        if (statsObj != null) {
            stats.contactViewsTotal = statsObj.optInt(Param.STATS_TOTAL, 0);
            stats.contactViewsDay = statsObj.optInt(Param.STATS_TODAY, 0);
            hasStats = true;
        }

        statsObj = advertJson.optJSONObject(Param.STATS_CHATS);
        if (statsObj != null) {
            stats.chatsTotal = statsObj.optInt(Param.STATS_TOTAL, 0);
            stats.chatsDay = statsObj.optInt(Param.STATS_TODAY, 0);
            hasStats = true;
        }

        statsObj = advertJson.optJSONObject(Param.STATS_CVs);
        if (statsObj != null) {
            stats.appliedCVsTotal = statsObj.optInt(Param.STATS_TOTAL, 0);
            stats.appliedCVsDay = statsObj.optInt(Param.STATS_TODAY, 0);
            hasStats = true;
        }

        // Display lines come in the order views, chats, contacts, CVs, whatever order the blocks
        // were read in.
        if (hasStats) {
            List<CharSequence> lines = new ArrayList<>();
            // Only a block missing from the JSON keeps total -1; for example, with no chat_count
            // object the chats line is left out and three lines remain.
            if (stats.pageViewsTotal >= 0) {
                lines.add(composeStatsText(stats.pageViewsTotal,
                        stats.pageViewsDay, "%d&nbsp;ad&nbsp;views",
                        " (+%d&nbsp;today)"));
            }
            if (stats.chatsTotal >= 0) {
                lines.add(composeStatsText(stats.chatsTotal,
                        stats.chatsDay, "%d&nbsp;chats",
                        " (+%d&nbsp;today)"));
            }
            if (stats.contactViewsTotal >= 0) {
                lines.add(composeStatsText(stats.contactViewsTotal,
                        stats.contactViewsDay, "%d&nbsp;contact&nbsp;views",
                        " (+%d&nbsp;today)"));
            }
            if (stats.appliedCVsTotal >= 0) {
                lines.add(composeStatsText(stats.appliedCVsTotal,
                        stats.appliedCVsDay, "%d&nbsp;applied&nbsp;CVs",
                        " (+%d&nbsp;today)"));
            }

            // The formatted lines are stored on the stats object, so readers of getCache get text
            // without formatting it again.
            stats.cache = lines;
        }

        // Returning null rather than an empty object lets jsonify skip all stats keys for ads
        // without statistics.
        return hasStats ? stats : null;
    }

    /**
     * With total 120 and day 3 the text is "120&nbsp;ad&nbsp;views (+3&nbsp;today)" before HTML
     * conversion; with day 0 or less the "today" part is dropped.
     */
    private CharSequence composeStatsText(int total, int day, String totalFormat, String dayFormat) {
        if (day > 0) {
            return TextUtils.html(
                    String.format(totalFormat, total) +
                            String.format(dayFormat, day));
        } else {
            return TextUtils.html(String.format(totalFormat, total));
        }
    }

    /**
     * Accepts either a flat array of slugs or an array whose first element is itself an array,
     * e.g. [["close","renew"]]; in the nested form only that first inner array is read.
     */
    private Set<AdOwnerAction> parseAvailableActions(JSONArray actions) {
        if(actions == null)
            return Collections.emptySet();

        Set<AdOwnerAction> availabeActionsSet = new HashSet<>();

        JSONArray actionsArray = actions;
        if (actions.length() > 0 && actions.opt(0) instanceof JSONArray) {
            actionsArray = actions.optJSONArray(0);
        }

        for (int i = 0; i < actionsArray.length(); i++) {
            String actionSlug = actionsArray.optString(i);
            if (actionSlug != null) {
                // Slugs that match no AdOwnerAction are dropped, and repeated slugs collapse into
                // one set entry.
                AdOwnerAction action = AdOwnerAction.parseSlug(actionSlug);
                if (action != null) {
                    availabeActionsSet.add(action);
                }
            }
        }
        return availabeActionsSet;
    }


    @Override
    public boolean shouldJsonify(Object o) {
        return adItemParser.shouldJsonify(o);
    }

    @Override
    public JSONObject jsonify(Object o) {
        // The base JSON is always returned; owner fields are added only when the object is an
        // AdEditableItem.
        JSONObject serialized = adItemParser.jsonify(o);

        if (o instanceof AdEditableItem) {
            AdEditableItem item = (AdEditableItem) o;

            // A failure while adding fields is printed and swallowed, so the result may hold only
            // the fields written before the failure.
            try {
                serialized.put(Param.CAN_RENEW, item.canRenew);
                serialized.put(Param.LAST_RENEW_TIME, item.lastRenewTime);
                if (item.topExpireDate != null) {
                    serialized.put(Param.TOP_EXPIRE_DATE, item.topExpireDate);
                }

                if (item.stats != null) {
                    // Each stats block is written only when its total is at least 0, the same test
                    // used for display lines, so blocks that were absent on input stay absent on
                    // output.
                    if (item.stats.pageViewsTotal >= 0) {
                        serialized.put(Param.STATS_VIEWS, new JSONObject()
                                .put(Param.STATS_TODAY, item.stats.pageViewsDay)
                                .put(Param.STATS_TOTAL, item.stats.pageViewsTotal));
                    }
                    if (item.stats.contactViewsTotal >= 0) {
                        serialized.put(Param.STATS_CONTACTS, new JSONObject()
                                .put(Param.STATS_TODAY, item.stats.contactViewsDay)
                                .put(Param.STATS_TOTAL, item.stats.contactViewsTotal));
                    }
                    if (item.stats.chatsTotal >= 0) {
                        serialized.put(Param.STATS_CHATS, new JSONObject()
                                .put(Param.STATS_TODAY, item.stats.chatsDay)
                                .put(Param.STATS_TOTAL, item.stats.chatsTotal));
                    }
                    if (item.stats.appliedCVsTotal >= 0) {
                        serialized.put(Param.STATS_CVs, new JSONObject()
                                .put(Param.STATS_TODAY, item.stats.appliedCVsDay)
                                .put(Param.STATS_TOTAL, item.stats.appliedCVsTotal));
                    }
                }

                // Zero boosters and a zero original id are left out; parseItem reads a missing key
                // back as 0, so the round trip keeps the value.
                if (item.boostersCount > 0) {
                    serialized.put(Param.BOOSTERS, item.boostersCount);
                }
                if (item.originalAdvertId > 0) {
                    serialized.put(Param.ORIGINAL_ADVERT_ID, item.originalAdvertId);
                }
                if (item.availableActions != null && !item.availableActions.isEmpty()) {
                    // Slugs come from a HashSet, so their order in the array is not fixed.
                    serialized.put(Param.ACTIONS, new JSONArray(Stream.of(item.availableActions)
                            .map(AdOwnerAction::getSlug)
                            .toList()));
                }
                if (item.declineReasons != null && !item.declineReasons.isEmpty()) {
                    serialized.put(Param.DECLINE_REASONS, new JSONArray(item.declineReasons));
                }
                if (item.draftReason != null && !item.draftReason.isEmpty()) {
                    serialized.put(Param.DRAFT_REASON, new JSONObject().put("text", item.draftReason));
                }

                // putOpt skips null dates instead of writing them.
                serialized.putOpt(Param.DATE_EDITED, item.dateEdited);
                serialized.putOpt(Param.DATE_CREATED, item.dateCreated);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return serialized;
    }


    /**
     * Keys shared by parseItem and jsonify, so reading and writing use the same names.
     */
    public static final class Param {
        static final String CAN_RENEW    = "can_renew";
        static final String TOP_EXPIRE_DATE = "top_expire_date";
        static final String LAST_RENEW_TIME = "last_renew_time";
        static final String ORIGINAL_ADVERT_ID = "original_advert_id";
        static final String BOOSTERS     = "boosters_count";
        static final String STATS_VIEWS  = "count_views";
        static final String STATS_CONTACTS = "count_contacts";
        static final String STATS_CHATS  = "chat_count";
        static final String STATS_CVs    = "applied_cvs_count";
        static final String STATS_TODAY  = "today";
        static final String STATS_TOTAL  = "total";
        static final String ACTIONS      = "actions";
        static final String ADVERT_STATUS = "advert_status";
        static final String DECLINE_REASONS = "decline_reasons";
        static final String DRAFT_REASON = "draft_reason";
        static final String TOP_COUNT = "top_count";

        static final String DATE_CREATED = "date_created";
        static final String DATE_EDITED = "date_edited";
    }
}

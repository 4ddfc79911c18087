/*
 * Implements the seller advert page's data operations: a feature-flag check, a preference check,
 * clipboard copy, and chat and contact bookkeeping. Database work and the chat send task run on
 * the inherited executor service. Only the advert store reports back, through a Handler on the
 * calling thread; the other background jobs give no completion signal. CV and price-history
 * requests go straight to the app API, each with a parser that builds its result.
 */
package ng.jiji.app.pages.advert.model;

import android.content.Context;
import android.os.Handler;

import java.util.Collections;
import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.config.Flags;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.pages.lists.dynamic_ads.DynamicAdListParser;
import ng.jiji.app.storage.dbs.ChatsDBOperable;
import ng.jiji.app.storage.dbs.DBHelper;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.AdPriceHistoryData;
import ng.jiji.bl_entities.ad.parsers.IListParser;
import ng.jiji.bl_entities.ad_list.BaseAdList;
import ng.jiji.bl_entities.chat.ChatSendResponse;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;
import ng.jiji.networking.tasks.BaseNetworkRequestTask;
import ng.jiji.utils.clipboard.ClipboardUtils;
import ng.jiji.utils.interfaces.BaseResponse;
import ng.jiji.utils.interfaces.IBaseRequestCallback;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONObject;

public class SellerAdvertModel extends AdvertRelatedAdsModel implements ISellerAdvertModel {

    public SellerAdvertModel(Context ctx) {
        super(ctx);
    }

    @Override
    public boolean isDeliveryFlagActive() {
        return Flags.isActive("app_delivery");
    }

    @Override
    public void storeAdItemForChat(Ad ad, IBaseRequestCallback<Boolean> callback) {
        // The Handler is created before moving to the background, so it binds to the caller's
        // Looper and the callback later runs on that thread. The calling thread must have a
        // Looper, or this constructor throws.
        Handler handler = new Handler();
        getExecutorService().execute(() -> {
            try {
                ChatsDBOperable dbOperable = new ChatsDBOperable(appContext);
                dbOperable.write(db -> db.replaceAds(
                        Collections.singletonList(Parsers.forAd().toAdItem(ad))));
            } catch (Exception e) {
                // Failures are printed and swallowed, so the callback below still receives true
                // with S_OK either way.
                e.printStackTrace();
            }
            handler.post(() -> callback.onResult(
                    new BaseResponse<>(true, Status.S_OK)));
        });
    }

    @Override
    public boolean isGuestBuyForbidden() {
        return Prefs.isNonLoginActionsLimited(appContext);
    }

    @Override
    public void copyTextToClipboard(String tag, String text) {
        ClipboardUtils.copyTextToClipboard(appContext, tag, text);
    }

    @Override
    public void chatSend(
            int advertId,
            JSONObject command,
            String text,
            INetworkRequestCallback<ChatSendResponse> callback) {
        // The parameters advertId, command and text fill the interface's chatId, action and sender
        // slots in that order. A fresh ChatSendResponse receives the parsed reply.
        BaseNetworkRequestTask task = JijiApp.app().getApi().createSendChatMessageTask(
                advertId,
                command,
                text,
                new ChatSendResponse(),
                callback);
        // The task is only built above; nothing is sent until the executor runs it.
        getExecutorService().execute(task);
    }

    @Override
    public void invalidateAdvertChatCache(int contactId, int advertId) {
        // This runs off the calling thread with no completion signal, and errors are only printed.
        getExecutorService().execute(() -> {
            try {
                ChatsDBOperable dbOperable = new ChatsDBOperable(appContext);
                dbOperable.write(db -> db.removeAdvertRelatedData(contactId, advertId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void storeAdvertContactView(int advertId) {
        getExecutorService().execute(() -> {
            try {
                // A new helper is opened for each call and closed after the write.
                DBHelper dbHelper = new DBHelper(appContext);
                dbHelper.adContactViewed(advertId);
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void geMyCVsForJob(
            int advertId,
            IListParser<? extends AdItem> itemsParser,
            INetworkRequestCallback<BaseAdList> callback) {
        // The call is made on the caller's thread rather than the executor, with the item parser
        // wrapped in a DynamicAdListParser.
        JijiApp.app().getApi().getMyCVs(
                advertId,
                new DynamicAdListParser(itemsParser, 1, 0),
                callback);
    }

    @Override
    public void loadPriceHistory(int advertId, INetworkRequestCallback<AdPriceHistoryData> callback) {
        JijiApp.app().getApi().getPriceHistory(advertId, new AdPriceHistoryDataParser(), callback);
    }

    /**
     * Builds AdPriceHistoryData by parsing the raw response body as a JSON object. Headers are
     * ignored, and malformed JSON makes parse throw.
     */
    private static class AdPriceHistoryDataParser implements IObjectParser<AdPriceHistoryData> {

        @Override
        public AdPriceHistoryData parse(String response, List<HttpHeader> headers) throws Exception {
            return new AdPriceHistoryData(new JSONObject(response));
        }
    }

}

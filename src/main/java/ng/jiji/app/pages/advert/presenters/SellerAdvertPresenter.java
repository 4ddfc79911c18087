package ng.jiji.app.pages.advert.presenters;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ng.jiji.analytics.events.Event;
import ng.jiji.analytics.impressions.IListingCTRTracker;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.UserAction;
import ng.jiji.app.api.CustomPageRequest;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.config.Flags;
import ng.jiji.app.managers.AdvertManager;
import ng.jiji.app.managers.BaseContactButtonsManager;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.managers.ProfileManager;
import ng.jiji.app.managers.adcontacts.AdItemListInfo;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.pages.advert.AdSection;
import ng.jiji.app.pages.advert.interfaces.AdvertAction;
import ng.jiji.app.pages.advert.interfaces.ISellerAdvertView;
import ng.jiji.app.pages.advert.model.ISellerAdvertModel;
import ng.jiji.app.pages.chat.view.ChatSuggestionsDelegate;
import ng.jiji.app.pages.lists.dynamic_ads.DynamicAdListParser;
import ng.jiji.app.pages.opinions.base.OpinionLikeResponse;
import ng.jiji.app.pages.opinions.base.OpinionsModel;
import ng.jiji.app.storage.dbs.ChatsDBOperable;
import ng.jiji.app.utils.AttrUtils;
import ng.jiji.app.utils.SafeDataProvider;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.AdPriceHistoryData;
import ng.jiji.bl_entities.ad.contact_buttons.AdBlockType;
import ng.jiji.bl_entities.ad.contact_buttons.AdButton;
import ng.jiji.bl_entities.ad.parsers.IListParser;
import ng.jiji.bl_entities.ad_list.BaseAdList;
import ng.jiji.bl_entities.ad_list.UniqueAdItemListParser;
import ng.jiji.bl_entities.ad_visited.MyCVAdItem;
import ng.jiji.bl_entities.chat.ChatMessageItem;
import ng.jiji.bl_entities.chat.ChatMessageSuggestion;
import ng.jiji.bl_entities.filters.PropertyRentalType;
import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.bl_entities.opinion.SellerOpinionsListResponse;
import ng.jiji.datasets.CategoriesCache;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.base.ResultCallback;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.interfaces.ICancellable;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.numbers.Numbers;

import org.json.JSONArray;
import org.json.JSONObject;

public class SellerAdvertPresenter extends BaseAdvertRelatedAdsPresenter<ISellerAdvertView, ISellerAdvertModel>
        implements ChatSuggestionsDelegate.IQuickMessageReadyListener {

    private AdvertManager manager;
    private boolean isPhoneShown = false;
    private boolean checkingCVAvailability = false;

    private String popupAction;
    private int myOpinionId;
    private ChatMessageSuggestion quickMessage;
    private JSONObject quickMessageParams;

    private boolean isLoadingRating = false;
    private JSONObject sellerInfo;
    private OpinionsModel opinionsModel;
    private AdPriceHistoryData priceHistory;

    private List<AdItem> sellerAds;
    private boolean isLoadingSellerAds = false;
    private int sellerAdsCount = 0;

    public SellerAdvertPresenter(ISellerAdvertView view, ISellerAdvertModel model, IListingCTRTracker ctrTracker) {
        super(view, model, ctrTracker);
    }

    /**
     * Created on first use; the view must be attached at that moment.
     */
    public AdvertManager manager() {
        if (manager == null) {
            manager = new AdvertManager(view.callbacks());
        }
        return manager;
    }

    @Override
    public void setInitialData(PageRequest request, Bundle savedState, Bundle resultFromPrev) {
        super.setInitialData(request, savedState, resultFromPrev);

        // The extra is consumed once: it is cleared on the request and shown as a popup after the
        // full advert appears.
        popupAction = (request != null) ? request.getExtra() : null;
        if (popupAction != null) {
            request.setExtra(null);
        }
    }

    @NonNull
    @Override
    protected List<AdSection> getOrderedAdvertSections() {
        final List<AdSection> orderedAdvertSections = Lists.newArrayList(
                AdSection.TOP_BANNER,
                AdSection.ALREADY_APPLIED,
                AdSection.ADVERT_INFO,
                AdSection.JIJI_DELIVERY,
                AdSection.SELLER_CONTACT_BUTTONS,
                AdSection.BUYER_ATTENTION,
                AdSection.PRICE_VALUATION_HISTORY,
                AdSection.DOWNLOAD_CV,
                AdSection.ATTRIBUTES,
                AdSection.DESCRIPTION,
                AdSection.DELIVERY,
                AdSection.REQUEST_CALLBACK,
                AdSection.SELLER_INFO,
                AdSection.INPAGE_CHAT,
                AdSection.REPORT_ABUSE,
                AdSection.POST_SIMILAR,
                AdSection.SIMILAR_ADS_HEADER
        );

        // The chat section moves to just before ATTRIBUTES. It is removed first so it appears once
        // and the index is taken from the shortened list.
        if (Flags.isActive("app_9368")) {
            orderedAdvertSections.remove(AdSection.INPAGE_CHAT);
            int indexAttrs = orderedAdvertSections.indexOf(AdSection.ATTRIBUTES);
            orderedAdvertSections.add(indexAttrs, AdSection.INPAGE_CHAT);
        }

        return orderedAdvertSections;
    }

    @Override
    protected boolean isSectionHiddenWhileLoading(AdSection section) {
        switch (section) {
            case TOP_BANNER:
            case ADVERT_INFO:
                return false;
            // everything else stays hidden until the ad is loaded
            default:
                return true;
        }
    }

    @Override
    public boolean shouldDisplaySection(AdSection section) {
        // CV ads hide the contact buttons, and seller info is always shown.
        switch (section) {
            case TOP_BANNER:
                return Flags.isActive("app_admob_advert_banner");
            case JIJI_DELIVERY:
                return model.isDeliveryFlagActive() && ad.hasJijiDelivery();
            case PRICE_VALUATION_HISTORY:
                return (ad.getPriceValuation() != null && Flags.isActive("app_price_valuation")) ||
                        (ad.hasPriceHistory() && Flags.isActive("app_price_history"));
            case DELIVERY:
                return !isJob() && !isCV() && ad.hasDeliveryOrStoreAddressInfo();
            case REQUEST_CALLBACK:
                return isAdBlockVisible(AdBlockType.REQUEST_CALL_BACK, false);
            case SELLER_CONTACT_BUTTONS:
                return !isCV();
            case INPAGE_CHAT:
                // The chat-dialog flag's interaction is logged on every call that finds the chat
                // block visible.
                boolean isShowInpageChat = isAdBlockVisible(AdBlockType.START_CHAT, true);
                if (isShowInpageChat) {
                    Flags.logInteraction("app_10315");
                }
                return isShowInpageChat;
            case ALREADY_APPLIED:
                return isJob() && ad.isSentCV();
            case SELLER_INFO:
                return true;
            case REPORT_ABUSE:
            case POST_SIMILAR:
            case SIMILAR_ADS_HEADER:
            case BUYER_ATTENTION:
            default:
                return super.shouldDisplaySection(section);
        }
    }

    /**
     * A missing blocks map or a missing key falls back to byDef. REQUEST_CALL_BACK defaults to
     * hidden; START_CHAT and OPINIONS default to shown.
     */
    private boolean isAdBlockVisible(AdBlockType type, boolean byDef) {
        Map<String, Boolean> blocksMap = ad.getBlocksMap();
        if (blocksMap != null) {
            Boolean value = blocksMap.get(type.getType());
            return value != null ? value : byDef;
        }
        return byDef;
    }

    @Override
    protected void onFullAdvertShown() {
        super.onFullAdvertShown();

        if (shouldDisplaySection(AdSection.SELLER_CONTACT_BUTTONS)) {
            final List<AdButton> buttons = getContactButtonList();
            ((ISellerAdvertView) view).showContactButtons(buttons);
        }

        if (shouldDisplaySection(AdSection.SELLER_INFO)) {
            if (isAdBlockVisible(AdBlockType.OPINIONS, true)) {
                if (ad.hasRatingInfo()) {
                    view.showAdvertRatingInfo(ad.getRatingInfo());
                    ((ISellerAdvertView) view).showFeedback(ad.getFeedbacks(),
                            (ad.getFeedbacks() != null));
                    // sellerInfo feeds getCanLeaveOpinion. On this cached path myOpinionId is not
                    // updated.
                    sellerInfo = ad.getSellerInfo();
                } else {
                    getRatingInfoFromServer();
                }
            } else {
                view.hideFeedbackAndRating();
            }

            // seller's other ads
            if (Flags.isActive("app_8652")) {
                // A non-null list means seller ads were already fetched, including the empty list
                // set on not-found, so they are re-shown without a request.
                if (sellerAds == null) {
                    // The seller id is taken from the ad when not yet positive. Ads load only for
                    // a positive id.
                    if (userId <= 0) {
                        userId = ad.getUserId();
                    }
                    if (userId > 0) {
                        loadSellerAds();
                    }
                } else {
                    showSellerAds();
                }
            }
        }

        if (shouldDisplaySection(AdSection.INPAGE_CHAT)) {
            //request suggestions for non-job ads only
            if (!isJob()) {
                getInpageChatMessageSuggestions();
            }
            if (useChatDialog()) {
                view.setupViewForChatDialog();
            }
        }

        // A pending popup takes the place of startPresentation and is cleared so it shows only
        // once.
        if (popupAction != null) {
            view.showPopupWithAction(popupAction);
            popupAction = null;
        } else {
            view.startPresentation();
        }
    }

    private List<AdButton> getContactButtonList() {
        List<AdButton> buttons = ad.getContactButtons();
        // Server-provided buttons win. An empty list is treated like a missing one and falls back
        // to defaults.
        if (buttons != null && !buttons.isEmpty()) {
            return buttons;
        }

        if (isJob()) {
            boolean hasProfile = JijiApp.app().getProfileManager().hasProfile();
            return BaseContactButtonsManager.getDefaultButtonTypesForJobAdvert(hasProfile);
        } else {
            return BaseContactButtonsManager.getDefaultButtonTypesForAdvert(canMakeOffer());
        }
    }

    private void getInpageChatMessageSuggestions() {
        // Falls back to the top category when no positive subcategory is set.
        final int cat = (category > 0) ? category : topCategory;

        JijiApp.app().getApi().suggestFirstChatMessage(cat, (result, status) -> {
            if (view == null || view.handleError(status, result)) {
                return;
            }

            // A null result shows nothing. A missing "results" array shows suggestions with a null
            // list. Non-object entries are skipped.
            if (result != null) {
                JSONArray results = result.optJSONArray("results");
                if (results != null) {
                    List<ChatMessageSuggestion> suggestions = new ArrayList<>();
                    for (int i = 0; i < results.length(); i ++) {
                        JSONObject message = results.optJSONObject(i);
                        if (message != null) {
                            suggestions.add(new ChatMessageSuggestion(message));
                        }
                    }

                    ((ISellerAdvertView) view).showFirstChatMessageSuggestions(ad, suggestions);

                } else {
                    ((ISellerAdvertView) view).showFirstChatMessageSuggestions(ad, null);
                }
            }
        });
    }

    public boolean canMakeOffer() {
        return ad != null && ad.canMakeOffer() && !isJob();
    }

    private OpinionsModel getOpinionsModel() {
        if (opinionsModel == null) {
            opinionsModel = new OpinionsModel(JijiApp.app().getApiService());
        }
        return opinionsModel;
    }

    private void getRatingInfoFromServer() {
        // The loading flag blocks duplicate requests and is cleared first in the callback, so an
        // error still allows a retry.
        if (ad == null || isLoadingRating) return;
        isLoadingRating = true;
        getOpinionsModel().getSellerOpinions(ad.getUserId(), 1, 2, 1, (response) -> {
            isLoadingRating = false;
            if (view == null || view.handleError(response.getStatus(), response.getErrorBody())) {
                return;
            }

            try {
                if (response.getStatus() == Status.S_OK) {
                    SellerOpinionsListResponse data = response.getResult();
                    if (data != null) {
                        // Results are stored on the ad as well as shown, and seller info and my
                        // opinion id are kept for leaving feedback.
                        ad.setRatingInfo(data.getStats());
                        ad.setFeedbacks(data.getOpinionsList());
                        ad.setSellerInfo(data.getUserInfo());
                        view.showAdvertRatingInfo(ad.getRatingInfo());
                        ((ISellerAdvertView) view).showFeedback(data.getOpinionsList(), true);
                        this.myOpinionId = data.getMyOpinionId();
                        this.sellerInfo = data.getUserInfo();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private boolean isRent() {
        return PropertyRentalType.isRent(category);
    }

    public void makeAnOffer(String price) {
        long priceAsNumber = Numbers.parseLong(price);
        // The template is chosen in this order: CV (salary offer), then rent, then a general
        // offer.
        int messageTemplateId = isCV() ? R.string.make_salary_offer_text_tmpl
                : isRent() ? R.string.make_rent_offer_text_tmpl : R.string.make_an_offer_text_tmpl;
        String text = model.getString(messageTemplateId, AttrUtils.formatCurrencyPrice(priceAsNumber));
        // Passing the parsed price marks the message as an offer when it is positive.
        sendMessage(text, priceAsNumber);
    }

    public void sendMessage(String messageText, long price) {
        // Hide Keyboard
        try {
            view.callbacks().hideSoftKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // CV contacts are gated on payment. When the payments check reports a paid employer
        // (callback value true), the same call is repeated with the same arguments, and the status
        // saved by checkRestrictedCV lets the repeat pass. Any other answer shows the
        // unpaid-access screen.
        if (cannotViewCVsContact()) {
            checkRestrictedCV((unpaid) -> {
                if (unpaid) {
                    sendMessage(messageText, price);
                } else {
                    ((ISellerAdvertView) view).showCVContactsUnpaidAccess(AdvertAction.CHAT);
                }
            });
            return;
        }

        // A blank or whitespace-only text sends nothing and only opens the chat or chat dialog.
        if (messageText == null || messageText.trim().isEmpty()) {
            if (useChatDialog()) {
                showChatDialog(null, null);
            }
            else {
                openChat();
            }
            return;
        }

        try {
            if (userId <= 0) {
                userId = ad.getUserId();
            }
            view.callbacks().progressShow(R.string.loading);

            ChatMessageItem chatMessage = new ChatMessageItem(advertId, userId, messageText);
            // A positive price takes priority over a pending quick message. The offer type comes
            // from prefs, defaulting to "make_an_offer", and the fields hold just the price.
            if (price > 0) {
                String type = JijiApp.app().getConfigProvider().getPrefs()
                        .getString("make_offer_message_type", "make_an_offer");
                chatMessage.setQuickMessageType(type);
                JSONObject fields = new JSONObject().put("price", price);
                chatMessage.setQuickMessageFields(fields);
            }
            else if (quickMessage != null) {
                chatMessage.setQuickMessageType(quickMessage.getType());
                chatMessage.setQuickMessageFields(quickMessage.getValues());
            }

            // putOpt leaves out null values, so a message without subject, type or fields sends
            // only the keys that are set.
            final JSONObject dataToSend = new JSONObject();
            try {
                dataToSend.put("advert_id", advertId);
                dataToSend.putOpt("text", chatMessage.getMessage());
                dataToSend.putOpt("subject", chatMessage.getSubject());
                dataToSend.putOpt("type", chatMessage.getQuickMessageType());
                dataToSend.putOpt("fields", chatMessage.getQuickMessageFields());
            } catch (Exception e) {
                e.printStackTrace();
            }

            JijiApp.app().getApi().chatSend(userId, dataToSend, ad.getXListingID(), (result, status) -> {

                //report "make an offer" and "send message" events
                if (status == Status.S_OK) {
                    if (price > 0) {
                        JijiApp.app().getGlobalViewsTracker().trackAdvertMakeOffer(advertId, ad, getReferrals());
                    }
                    JijiApp.app().getGlobalViewsTracker().trackAdvertSendMessage(advertId, ad);
                }

                // The view may already be gone here. The exception is caught so the null check
                // below still runs.
                try {
                    ((ISellerAdvertView) view).callbacks().progressHide();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (view == null || ((ISellerAdvertView) view).handleError(status, result)) {
                    return;
                }

                //remove stored advert-related chat data
                try {
                    // Stored advert-related chat data for this advert and seller is cleared only
                    // after a successful send, before the chat opens.
                    new ChatsDBOperable(((ISellerAdvertView) view).getApplicationContext())
                            .write(db -> db.removeAdvertRelatedData(advertId, userId));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                openChat();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean useChatDialog() {
        return Flags.isActive("app_10315");
    }

    public void showChatDialog(ChatMessageSuggestion quickMessageItem, String text) {
        // Without a profile only the login prompt is shown. Otherwise the contact view and the ad
        // are stored before the dialog opens, and the dialog opens only if the page is still
        // alive.
        if (!JijiApp.app().getProfileManager().hasProfile()) {
            view.showLoginRequired(UserAction.CHAT);
        }
        else {
            model.storeAdvertContactView(advertId);
            model.storeAdItemForChat(ad, (response) -> {
                if (!isFinishing()) {
                    ((ISellerAdvertView)view).showChatDialog(quickMessageItem, text);
                }
            });
        }
    }

    public PageRequest createChatRequest() {
        return RequestBuilder.makeAdvertChat(ad.getId(), ad.getUserId(), ad.getUserName(),
                ad.getUserAvatarUrl(), ad.getUserPhone());
    }

    private boolean cannotViewCVsContact() {
        return isCV() && !ad.canViewContacts();
    }

    private void openChat() {
        // The ad is stored before the chat page opens, and the chat page opens only if this page
        // is still alive.
        model.storeAdvertContactView(advertId);
        model.storeAdItemForChat(ad, (response) -> {
            if (!isFinishing()) {
                ((ISellerAdvertView) view).open(createChatRequest());
            }
        });
    }

    public void applyClick() {
        view.callbacks().progressShow(R.string.loading);
        model.geMyCVsForJob(advertId, Parsers.forMyCVList(), (response) -> {
            try {
                view.callbacks().progressHide();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (view == null || view.isFinishing() ||
                    view.handleError(response.getStatus(), response.getErrorBody())) {
                return;
            }

            try {
                // Only CV items that report they can apply are offered.
                List<AdItem> cvs = Stream.of(response.getResult().getItems())
                        .filter(item -> (item instanceof MyCVAdItem) && ((MyCVAdItem)item).canApply())
                        .toList();

                ((ISellerAdvertView) view).showCVsForApply(cvs);

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Only one check runs at a time. A call made while a check is in flight is dropped without
     * invoking its callback. The callback is also never invoked on a handled error, a non-OK
     * status or a null result. It gets true only when "is_paid_employer" is true.
     */
    private void checkRestrictedCV(ResultCallback<Boolean> callback) {
        if (checkingCVAvailability) return;

        checkingCVAvailability = true;
        JijiApp.app().getApi().profilePaymentsHistory((result, status) -> {
            // The guard is reset before any early return, so a failed check can be retried.
            checkingCVAvailability = false;

            if (view == null || ((ISellerAdvertView) view).handleError(status, result)) {
                return;
            }

            if (status != Status.S_OK || result == null) {
                return;
            }

            if (result.optBoolean("is_paid_employer", false)) {
                JijiApp.app().getProfileManager().setEmployerStatus(ProfileManager.EmployerStatus.PAID);
                callback.onResult(true);
            } else {
                callback.onResult(false);
            }
        });
    }

    private void trackApplyCV(long cvId) {
        Pair<String, String> referrals = getReferrals();
        AdItem cv = new AdItem(cvId);
        JijiApp.app().getGlobalViewsTracker().trackAdvertAppliedCV(cv, ad, referrals);
    }

    private void trackCallContact() {
        Pair<String, String> referrals = getReferrals();
        JijiApp.app().getGlobalViewsTracker().trackAdvertContactsCall(ad, referrals);
    }

    private void trackShowContact() {
        Pair<String, String> referrals = getReferrals();
        JijiApp.app().getGlobalViewsTracker().trackAdvertContactsView(ad, referrals);
    }

    /**
     * The first tap reveals the number and tracks a contact view. Later taps call the first
     * number.
     */
    public void phoneClick() {
        if (!isPhoneShown) {
            if (cannotViewCVsContact()) {
                checkRestrictedCV((unpaid) -> {
                    if (unpaid) {
                        phoneClick();
                    } else {
                        ((ISellerAdvertView) view).showCVContactsUnpaidAccess(AdvertAction.SHOW_PHONE);
                    }
                });
            } else {
                // guests may be required to log in first
                if (model.isGuestBuyForbidden()) {
                    view.showLoginRequired(UserAction.SHOW_PHONE);
                } else {
                    // reveal the phone number
                    isPhoneShown = true;
                    trackShowContact();
                    view.showPhoneNumber(ad);
                    view.showBuyerAttention(topCategory);
                }
            }
        } else {
            // phone already shown: call the first number
            trackCallContact();

            try {
                String phone = ad.getUserPhone();
                // Only the part before the first comma is dialled: "111,222" becomes "tel:111". A
                // null phone throws, which is caught, so nothing is dialled.
                if (phone.contains(",")) {
                    phone = phone.substring(0, phone.indexOf(','));
                }
                view.call(Uri.parse("tel:" + phone));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void chatOrApplyOrMakeAnOfferClick() {

        // Without a profile, a request for this advert with a DIRECT referral and the saved state
        // is handed to auth resolution. The action is APPLY for jobs, MAKE_OFFER when an offer is
        // possible, and CHAT otherwise.
        if (!JijiApp.app().getProfileManager().hasProfile()) {
            CustomPageRequest request = RequestBuilder.makeAdvert(advertId, ad.getXListingID(),
                    new AdItemListInfo(AdItemReferral.DIRECT, 0));
            saveStateToRequest(request);
            view.callbacks().resolveAuthErrorForRequest(
                    isJob() ? UserAction.APPLY :
                            (canMakeOffer() ? UserAction.MAKE_OFFER : UserAction.CHAT),
                    request);
            return;
        }

        if (isJob()) {
            applyClick();
            return;
        }

        if (cannotViewCVsContact()) {
            checkRestrictedCV((unpaid) -> {
                if (unpaid) {
                    chatOrApplyOrMakeAnOfferClick();
                } else {
                    ((ISellerAdvertView) view).showCVContactsUnpaidAccess(AdvertAction.CHAT);
                }
            });
            return;
        }

        if (canMakeOffer()) {
            // The default offer range is half to one and a half times the parsed price, rounded
            // down by integer division: a price of 1001 gives 500 to 1501. A server range replaces
            // each bound on its own, and only when that bound is zero or more.
            long priceNum = Numbers.parseLong(ad.getPrice());
            long minPrice = priceNum / 2;
            long maxPrice = (priceNum * 3) / 2;
            if (ad.getMakeOfferRange() != null) {
                if (ad.getMakeOfferRange().first >= 0) {
                    minPrice = ad.getMakeOfferRange().first;
                }
                if (ad.getMakeOfferRange().second >= 0) {
                    maxPrice = ad.getMakeOfferRange().second;
                }
            }

            view.showMakeAnOfferDialog(ad, getMakeOfferDialogTitle(),
                    minPrice, maxPrice);
        } else {
            openChat();
        }
    }

    /**
     * The salary title is chosen from the top category, not the subcategory.
     */
    private String getMakeOfferDialogTitle() {
        if (CategoriesCache.isCV(getTopCategoryId())) {
            return model.getString(R.string.make_an_offer_salary,
                    JijiApp.app().getConfigProvider().getPrefs().getCurrencyAbbr());
        }

        return model.getString(R.string.make_an_offer);
    }

    public void openProfile() {
        try {
            PageRequest request = RequestBuilder.makeProfileAds(
                    ad.getUserId(),
                    ad.getProfileInfo()
            );
            view.callbacks().getRouter().open(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyForJob(long cvId) {
        if (view != null && !view.isFinishing()) {
            // The advert id is captured when the request starts.
            int advertId = this.advertId;
            view.callbacks().progressShow(R.string.applying_cv);
            JijiApp.app().getApi().userApplyForJob(advertId, cvId, ad.getXListingID(), (result, status) -> {
                try {
                    ((ISellerAdvertView) view).callbacks().progressHide();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (view == null || ((ISellerAdvertView) view).handleError(status, result)) {
                    return;
                }

                try {
                    // Success is a "status" of "ok" in any case, or a true "result". An error
                    // message is shown only when an "error" key is present; any other reply shows
                    // nothing.
                    if (result.has("status") && result.getString("status").equalsIgnoreCase("ok")
                            || result.optBoolean("result")) {

                        trackApplyCV(cvId);
                        ((ISellerAdvertView) view).showCVApplied();

                    } else if (result.has("error")) {
                        ((ISellerAdvertView) view).showCVApplyError(JSON.optString(result, "error",
                                model.getString(R.string.default_cv_apply_error)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    public void editMyCV(long cvId) {
        Ad ad = this.ad;
        view.callbacks().getRouter().open(RequestBuilder.makeEditCV((int) cvId,
                Parsers.forAd().toJSON(ad)));
    }

    public void requestSellerCallBack() {
        // Uses a non-positive user id as the logged-out check.
        if (JijiApp.app().getProfileManager().getJijiUserId() <= 0) {
            view.showLoginRequired(UserAction.SELLER_CALLBACK);
        }
        else {
            RequestSellerCallBackDialogPresenter presenter = new RequestSellerCallBackDialogPresenter(view);
            presenter.setInitialData(ad);
            presenter.present();
        }
    }

    @Override
    public void present() {
        super.present();
    }

    @Override
    public void phoneLinkClick(Uri uri) {
        // The first tap goes through phoneClick with all its gates. Later taps call the tapped uri
        // directly.
        if (!isPhoneShown) {
            phoneClick();
        } else {
            trackCallContact();
            view.call(uri);
        }
    }

    @Override
    protected void showNoMoreAds() {
        if (!hasAds()) {
            // there are no ads at all
            view.showNoMoreAds(true,
                    model.getString(R.string.show_similar_ads));
        } else if (ad.getLongestTag() != null) {
            // there are ads by tag, but no more
            view.showNoMoreAds(false,
                    model.getString(R.string.find_more_similar));
        } else {
            // there are ads by category, but no more
            StringBuilder text = new StringBuilder(model.getString(R.string.find_more_similar_ads));
            String catTitle = SafeDataProvider.provide(() ->
                    JijiApp.app().getCategoriesProvider().getCategoryTitle(ad.getCategoryId()));
            if (catTitle != null) {
                text.append(" ").append(catTitle);
            }

            String regionTitle = SafeDataProvider.provide(() ->
                    JijiApp.app().getRegionsProvider().getRegionTitle(ad.getRegionId(), null));
            // Falls back to the country name when the region title is unavailable.
            text.append(" in ").append(regionTitle != null ? regionTitle
                    : JijiApp.app().getConfigProvider().getCountry());

            view.showNoMoreAds(false, text.toString());
        }
    }

    public int getMyOpinionId() {
        return myOpinionId;
    }

    /**
     * False until seller info is loaded, from the ad or the server.
     */
    public boolean getCanLeaveOpinion() {
        return (sellerInfo != null) && sellerInfo.optBoolean("can_leave_opinion", false);
    }

    @NonNull
    @Override
    protected Set<AdvertAction> getAllowedAdvertActions() {
        // no advert actions are allowed here
        return new HashSet<>();
    }

    @Override
    public void onQuickMessageReady(ChatMessageSuggestion quickMessageItem, String text, JSONObject fields) {
        quickMessage = quickMessageItem;
        quickMessageParams = fields;
        if (quickMessage != null) {
            quickMessage.setFieldValues(fields);
        }

        if (useChatDialog()) {
            showChatDialog(quickMessage, text);
        }
        else {
            view.applyChatSuggestion(quickMessage, text);
        }
    }

    @Override
    protected ICancellable loadAds(int adsPage, INetworkRequestCallback<BaseAdList> callback) {
        // Page 1 loads similar ads. Page 2 loads category ads filtered by the ad's longest tag and
        // region, passing adsPage - 1, which is 1. Any later page returns null and loads nothing.
        if (adsPage == 1) {
            return model.getSimilarAds(advertId, 1, 0, getAdvertListParser(), callback);

        } else if (adsPage == 2) {
            return model.getCategoryAds(category, (ad != null) ? ad.getLongestTag() : null,
                    (ad == null) ? 0 : ad.getRegionId(),
                    adsPage-1, adsCount, getAdvertListParser(), callback);
        }
        else {
            return null;
        }
    }

    @Override
    protected void onFirstAdsPageShown() {
        super.onFirstAdsPageShown();
        // The listing name records which source the first shown page came from.
        listingName = (this.adsPage <= 1) ? "similars" : "similar_tag";
    }

    @Override
    protected IListParser<AdItem> getAdvertListParser() {
        // The parser is built once. It is seeded with this advert's id and the ids of ads already
        // held, so similar-ad pages skip those ads.
        if (parser == null) {
            Set<Long> uniqueIds = new HashSet<>();
            uniqueIds.add((long)advertId);
            if (ads != null) {
                uniqueIds.addAll(Stream.of(ads)
                        .map((adItem) -> adItem.getId())
                        .toList());
            }
            parser = new UniqueAdItemListParser(uniqueIds, Parsers.forAdItem());
        }
        return parser;
    }

    public void openPriceHistory() {
        if (priceHistory == null) {
            view.callbacks().progressShow(R.string.loading);
            model.loadPriceHistory(advertId, (response) -> {
                // The progress is hidden only while the page is still alive.
                if (!isFinishing()) {
                    try {
                        view.callbacks().progressHide();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (response.isSuccess()) {
                    priceHistory = response.getResult();
                    // Fewer than two points cannot form a history. It is not kept, this is logged as
                    // non-fatal and a message is shown instead of the dialog.
                    if (priceHistory.getInfo().size() < 2) {
                        priceHistory = null;
                        JijiApp.app().getEventsManager().log(
                                new Event.NonFatal(new RuntimeException("price history: <2 points for ad: " + advertId))
                        );
                        view.showInstantMessage(2000,
                                "This advert's price history is currently unavailable. Try again later");
                        return;
                    }
                    if (!isFinishing()) {
                        view.showPriceHistoryDialog(priceHistory);
                    }

                } else if (!isFinishing()) {
                    view.handleError(response.getStatus(), response.getErrorBody());
                }
            });

        } else {
            view.showPriceHistoryDialog(priceHistory);
        }
    }

    public void toggleFollowPriceChange() {
        if (!JijiApp.app().getProfileManager().hasProfile()) {
            PageRequest request = view.callbacks().getRouter().currentRequest();
            view.callbacks().loginRequest(UserAction.TAB_FAV, request);

        } else {
            toggleFav();
        }
    }

    public void toggleLikeOpinion(OpinionItem opinion) {
        if (!JijiApp.app().getProfileManager().hasProfile()) {
            view.updateOpinion(opinion);
            view.handleError(Status.S_UNAUTHORIZED, null);
            return;
        }

        // The like state and count change only after the server confirms; the count moves by one.
        // The view is refreshed in every case, so a failed toggle redraws the unchanged opinion.
        boolean nowLiked = !opinion.getLiked();
        getOpinionsModel().setOpinionLiked(opinion.getId(), opinion.getType() == 2,
                nowLiked, (response) -> {
                    if (isFinishing()) {
                        return;
                    }

                    if (!view.handleError(response.getStatus(), response.getErrorBody())) {
                        if (response.getResult() != null && response.getResult().isStatusOk()) {
                            // ok
                            opinion.setLiked(nowLiked);
                            opinion.setLikesCount( opinion.getLikesCount() + (nowLiked ? 1 : -1) );
                        }
                    }

                    view.updateOpinion(opinion);
        });
    }

    public void editFeedbackClicked(OpinionItem opinion) {
        if (opinion.getCanEdit()) {
            if (opinion.getType() == 2) {
                view.showEditReply(opinion);
            }
            else {
                view.callbacks().getRouter().open(
                        RequestBuilder.makeLeaveOpinionEdit(opinion.getUserId(),
                                opinion.getAdvertId(), opinion.getId())
                );
            }
        }
    }

    /**
     * Success redraws the ad's feedback list, so the edited reply has to be the instance held in
     * that list.
     */
    public void editOpinionReply(OpinionItem reply, String text) {
        getOpinionsModel().editReply(reply, text, (response) -> {
            //handle errors
            if (!response.isSuccess() || !response.getResult().isStatusOk()) {
                if (isFinishing()) return;

                if (view.handleError(response.getStatus(), response.getErrorBody()))
                    return;

                if (response.getResult() != null && response.getResult().getErrorMessage() != null) {
                    view.showInstantMessage(2000, response.getResult().getErrorMessage());
                }
                return;
            }

            //handle success and reflect
            if (!isFinishing()) {
                ((ISellerAdvertView) view).showFeedback(ad.getFeedbacks(), true);
            }
        });
    }

    public void createOpinionReply(OpinionItem feedback, String text) {
        getOpinionsModel().replyOpinion(feedback, text, (response) -> {
            //handle errors
            if (!response.isSuccess() || !response.getResult().isStatusOk()) {
                if (isFinishing()) return;

                if (view.handleError(response.getStatus(), response.getErrorBody()))
                    return;

                if (response.getResult() != null && response.getResult().getErrorMessage() != null) {
                    view.showInstantMessage(2000, response.getResult().getErrorMessage());
                }
                return;
            }

            //parse reply
            OpinionItem reply = response.getResult().getReply();
            if (reply == null) {
                return;
            }
            reply.setType(2);
            reply.setMy(true);
            // A new reply is inserted first. A reply to a reply, type 2, keeps the parent reply id
            // and the thread's opinion id. A reply to an opinion points at that opinion.
            if (feedback.getReplies() == null) {
                feedback.setReplies(Lists.newArrayList(reply));

            } else {
                feedback.getReplies().add(0, reply);
            }
            if (feedback.getType() == 2) {
                reply.setParentReplyId(feedback.getId());
                reply.setReplyOpinionId(feedback.getReplyOpinionId());
            } else {
                reply.setReplyOpinionId(feedback.getId());
            }
            // The reply count is updated locally so the view matches without reloading.
            feedback.setReplyCount(feedback.getReplyCount() + 1);

            //refresh feedback
            if (!isFinishing()) {
                ((ISellerAdvertView) view).showFeedback(ad.getFeedbacks(), true);
            }
        });
    }

    public void openOpinionMoreReplies(OpinionItem feedback) {
        int feedbackId = 0;
        try {
            // The loop walks back from the item to the nearest type 1 entry, the opinion that owns
            // it. The id stays 0 when none is found or the item is absent, because indexOf returns
            // -1 and the loop is skipped.
            int index = ad.getFeedbacks().indexOf(feedback);
            while (index >= 0) {
                if (ad.getFeedbacks().get(index).getType() == 1) {
                    feedbackId = ad.getFeedbacks().get(index).getId();
                    break;
                }
                index--;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.open( RequestBuilder.makeSellerOpinions(getUserId(), getAdvertId(), feedbackId,
                getAd().getUserName(), getAd().getRatingInfo()) );
    }

    private void loadSellerAds() {
        if (isLoadingSellerAds) {
            return;
        }
        isLoadingSellerAds = true;

        JijiApp.app().getApi().advertSellerOtherAds(advertId,
                new DynamicAdListParser(1, 0), (response)-> {
            // The loading flag is reset before the finishing check so a later call can load again.
            isLoadingSellerAds = false;
            if (isFinishing()) return;

            // A not-found response is shown as an empty list with a count of 0.
            if (response.getStatus() == Status.S_NOT_FOUND) {
                sellerAds = new ArrayList<>();
                sellerAdsCount = 0;
                showSellerAds();
            }
            if (!view.handleError(response.getStatus(), response.getErrorBody())
                    && response.getResult() != null) {
                sellerAds = response.getResult().getItems();
                sellerAdsCount = response.getResult().getFound();
                showSellerAds();
            }
        });
    }

    private void showSellerAds() {
        String viewAllTitle = null;
        if (isJob()) {
            // The view-all title is set only for a non-zero count. The view gets "more" only when
            // the count is above 3.
            if (sellerAdsCount != 0) {
                viewAllTitle = model.getString(R.string.view_all_job_ads_tmpl,
                        String.valueOf(sellerAdsCount));
            }
        } else {
            if (sellerAdsCount != 0) {
                viewAllTitle = model.getString(R.string.view_all_seller_ads_tmpl,
                        String.valueOf(sellerAdsCount));
            }
        }
        if (sellerAdsCount > 0) {
            Flags.logInteraction("app_8652");
        }
        ((ISellerAdvertView) view).showSellerAds(sellerAds, (sellerAdsCount > 3), viewAllTitle);
    }

    public void leaveFeedback() {
        if (!JijiApp.app().getProfileManager().hasProfile()) {
            view.showLoginRequired(UserAction.LEAVE_OPINION);
            return;
        }
        // The feedback alert is shown whenever seller info is not loaded or does not allow an
        // opinion.
        if (!getCanLeaveOpinion()) {
            view.showCantLeaveFeedbackAlert();
            return;
        }

        int sellerId = getUserId();
        int advertId = getAdvertId();
        int myOpinionId = getMyOpinionId();
        // An existing opinion, with a positive id, is edited; otherwise a new one is created.
        if (myOpinionId > 0) {
            view.open(RequestBuilder.makeLeaveOpinionEdit(sellerId, advertId, myOpinionId));
        } else {
            view.open(RequestBuilder.makeLeaveOpinionCreate(sellerId, advertId));
        }
    }

    public void quickMessageClick(ChatMessageSuggestion quickMessage, ChatSuggestionsDelegate sender) {
        if (!JijiApp.app().getProfileManager().hasProfile()) {
            view.showLoginRequired(UserAction.CHAT);
        }
        else {
            sender.onQuickMessageClicked(quickMessage);
        }
    }

}

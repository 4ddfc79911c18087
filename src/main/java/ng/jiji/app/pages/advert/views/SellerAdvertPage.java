package ng.jiji.app.pages.advert.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import ng.jiji.analytics.events.Event;
import ng.jiji.analytics.impressions.ListingCTRTracker;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.adapters.AdvertAdapter;
import ng.jiji.app.api.DeepLinkSource;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.config.Flags;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.managers.adcontacts.AdItemListInfo;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.pages.advert.AdSection;
import ng.jiji.app.pages.advert.interfaces.ISellerAdvertView;
import ng.jiji.app.pages.advert.model.SellerAdvertModel;
import ng.jiji.app.pages.advert.presenters.RequestSellerCallBackDialogPresenter;
import ng.jiji.app.pages.advert.presenters.SellerAdvertPresenter;
import ng.jiji.app.pages.advert.presenters.ValidatePriceAndSetTagTask;
import ng.jiji.app.pages.advert.sections.AdDescriptionViewHolder;
import ng.jiji.app.pages.advert.sections.AdSellerContactButtonsViewHolder;
import ng.jiji.app.pages.advert.sections.IAdSellerInfoView;
import ng.jiji.app.pages.advert.sections.InpageChatViewHolder;
import ng.jiji.app.pages.chat.dialog.ChatDialogFragment;
import ng.jiji.app.pages.chat.dialog.IChatDialogDelegate;
import ng.jiji.app.pages.chat.view.ChatSuggestionsDelegate;
import ng.jiji.app.pages.opinions.base.OpinionDialogs;
import ng.jiji.app.presentation.AppHint;
import ng.jiji.app.presentation.HintsPageHelper;
import ng.jiji.app.windows.SmallDialogs;
import ng.jiji.app.windows.dialogs.BaseDialogFragment;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.AdPriceHistoryData;
import ng.jiji.bl_entities.ad.AdValuationInfo;
import ng.jiji.bl_entities.ad.contact_buttons.AdButtonType;
import ng.jiji.bl_entities.chat.ChatMessageSuggestion;
import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.fields.inputs.PhoneInputView;
import ng.jiji.views.fields.inputs.TextInputView;
import ng.jiji.views.fields.price.PriceTextWatcher;

/**
 * Advert page that sends its clicks to SellerAdvertPresenter. It also shows the offer, call-back,
 * valuation and price-history dialogs and the CV popup.
 */
public class SellerAdvertPage extends BaseAdvertPage implements ISellerAdvertView, IChatDialogDelegate {

    private SellerAdvertPresenter presenter;
    /**
     * Lazily built on first call, with the application context, so the presenter, model and CTR
     * tracker never hold this page's context. Members that read the presenter field directly
     * rather than calling presenter() rely on it having been created already.
     */
    @Override public SellerAdvertPresenter presenter() {
        if (presenter == null) {
            Context appContext = getApplicationContext();
            presenter = new SellerAdvertPresenter(this,
                    new SellerAdvertModel(appContext),
                    new ListingCTRTracker(
                            // using Application-context
                            appContext,
                            JijiApp.app().getImpressionsStorage()));
        }
        return presenter;
    }

    @Override public void showMessageSent(boolean isCallback) {
    }

    @Override
    public void showPopupWithAction(String action) {
        // Only the "apply" action is handled; any other action is ignored.
        if ("apply".equals(action)) {
            presenter().applyClick();
        }
    }

    @Override
    public AdItemReferral getAdvertReferral() {
        return AdItemReferral.SIMILAR;
    }

    private ChatSuggestionsDelegate quickMessageHandler;
    /**
     * Created on first use with the current activity, so that activity must exist at that point.
     */
    private ChatSuggestionsDelegate getQuickMessageHandler() {
        if (quickMessageHandler == null)
            quickMessageHandler = new ChatSuggestionsDelegate(getActivity(), presenter());
        return quickMessageHandler;
    }

    @Override
    public void applyChatSuggestion(ChatMessageSuggestion suggestion,
                                    String message) {

        views.update(AdSection.INPAGE_CHAT, InpageChatViewHolder.class,
                inpage -> inpage.setChatMessage(message));
    }

    @Override
    public void showFirstChatMessageSuggestions(Ad ad, List<ChatMessageSuggestion> suggestions) {

        views.update(AdSection.INPAGE_CHAT, InpageChatViewHolder.class,
                inpage -> inpage.fillSuggestions(suggestions));
    }

    @Override
    public void setupViewForChatDialog() {

        views.update(AdSection.INPAGE_CHAT, InpageChatViewHolder.class,
                InpageChatViewHolder::interceptMessageInput);
    }

    @Override
    public void showCVsForApply(List<AdItem> myCVs) {
        // A null or empty CV list skips the popup and opens CV creation with this ad passed as
        // JSON.
        if (myCVs != null && myCVs.size() > 0) {
            // The popup is as wide as the screen.
            ApplyCVsPopupView view = new ApplyCVsPopupView(getContext(),
                    getResources().getDisplayMetrics().widthPixels, 0,
                    myCVs, this);
            // show from the bottom
            view.show(getView(), Gravity.BOTTOM, 0, 0);
        } else {
            PageRequest request = RequestBuilder.makeCreateCV(Parsers.forAd().toJSON(presenter().getAd()));
            callbacks().getRouter().open(request);
        }
    }

    @Override
    public void showPhoneNumber(Ad ad) {
        views.update(AdSection.SELLER_CONTACT_BUTTONS, AdSellerContactButtonsViewHolder.class,
                pages -> pages.updateContactButton(AdButtonType.SHOW_PHONE, cb -> {
                    cb.setText(ad.getUserPhone());
                    showHintForView(AppHint.ADVERT_CALL_SELLER, cb);
                }));

        views.update(AdSection.DESCRIPTION, AdDescriptionViewHolder.class,
                desc -> desc.fill(ad, this, false));
    }

    @Override
    public void showMakeAnOfferDialog(Ad ad, CharSequence label, long min, long max) {
        final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        final View view = inflater.inflate(R.layout.dialog_make_offer, null, false);
        ((TextView) view.findViewById(R.id.title)).setText(label);
        ((TextView) view.findViewById(R.id.advert_title)).setText(TextUtils.htmlFormat(
                "%s, <b>%s</b>", ad.getTitle(), ad.getPriceText()
        ));
        final Dialog dlg = SmallDialogs.showDialogWithCustomView(getContext(), view);
        // One listener serves both the cancel and close buttons.
        View.OnClickListener listener = v -> {
            dlg.dismiss();
        };
        view.findViewById(R.id.btn_cancel).setOnClickListener(listener);
        view.findViewById(R.id.close).setOnClickListener(listener);
        final EditText txt = ((EditText) view.findViewById(R.id.offer_price));
        txt.setFocusable(true);
        txt.addTextChangedListener(new PriceTextWatcher());
        // Focus and the soft keyboard are deferred to a posted runnable, so they run after the
        // dialog view is attached. Any failure, including a null service, is swallowed so the
        // dialog still works without the keyboard.
        txt.post(() -> {
            txt.requestFocus();
            try {
                InputMethodManager imm = (InputMethodManager) txt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txt, InputMethodManager.SHOW_IMPLICIT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        view.findViewById(R.id.make_offer).setOnClickListener(v -> {
            ValidatePriceAndSetTagTask task = new ValidatePriceAndSetTagTask(
                    txt, ((TextView) view.findViewById(R.id.offer_price_error)),
                    min, max
            );
            // The task validates the entry against min and max and, as its name says, stores the
            // price as the button's tag. onClick then sends make_offer to presenter().makeAnOffer,
            // which reads that tag as a String. The dialog is closed first, and only when
            // validation passes.
            if (task.execute(v)) {
                // means validation passed successfully

                dlg.dismiss();
                onClick(v);
            }
        });
    }

    /**
     * Kept as a field so the presenter can close this dialog later via
     * dismissRequestToCallBackDialog.
     */
    private Dialog requestToCallBackDialog;
    @Override
    public void showRequestToCallBackDialog(String advertTitle, RequestSellerCallBackDialogPresenter<?> presenter) {
        final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        final View view = inflater.inflate(R.layout.dialog_request_seller_call_back, null, false);
        ((TextView) view.findViewById(R.id.advert_title)).setText(advertTitle);
        final TextInputView titleView = ((TextInputView) view.findViewById(R.id.request_seller_call_back_name));
        final PhoneInputView phoneView = ((PhoneInputView) view.findViewById(R.id.request_seller_call_back_phone));
        // Binds the presenter's name and phone fields to these inputs so the presenter reads their
        // values when the request is sent.
        presenter.getNameField().attachView(titleView);
        presenter.getPhoneField().attachView(phoneView);

        this.requestToCallBackDialog = SmallDialogs.showDialogWithCustomView(getContext(), view);
        View.OnClickListener listener = v -> {
            this.requestToCallBackDialog.dismiss();
        };
        view.findViewById(R.id.btn_cancel).setOnClickListener(listener);
        view.findViewById(R.id.close).setOnClickListener(listener);
        final EditText nameTxt = titleView.getEditText();
        final EditText txt = phoneView.getEditText();

        txt.setFocusable(true);
        txt.setFocusableInTouchMode(true);
        txt.setClickable(true);

        nameTxt.setFocusable(true);
        nameTxt.setFocusableInTouchMode(true);
        nameTxt.setClickable(true);
        nameTxt.requestFocus();
        nameTxt.addTextChangedListener(new PriceTextWatcher());
        nameTxt.post(() -> {
            nameTxt.requestFocus();
            try {
                InputMethodManager imm = (InputMethodManager) nameTxt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameTxt, InputMethodManager.SHOW_IMPLICIT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // The dialog stays open after a request. It is closed only through
        // dismissRequestToCallBackDialog or the cancel and close buttons.
        view.findViewById(R.id.request).setOnClickListener(v -> {
            presenter.requestSellerCallBack();
        });
    }

    @Override
    public void dismissRequestToCallBackDialog() {
        // Does nothing if the dialog was never shown or is already closed.
        if(requestToCallBackDialog != null && requestToCallBackDialog.isShowing())
            requestToCallBackDialog.dismiss();
    }

    @Override
    public void showSellerAds(List<AdItem> ads,
                              boolean canViewMore,
                              final CharSequence error) {

        views.update(AdSection.SELLER_INFO, IAdSellerInfoView.class,
                info -> info.showSellerAds(ads, canViewMore, error));
    }

    @Override
    protected void showHintForView(AppHint hint, View view) {
        // No hint is shown while hints are disabled or the page is finishing.
        if (!allowHints)
            return;

        if (isFinishing())
            return;

        boolean showHint = false;
        // Make-offer hints show only when an offer is allowed and the ad is not a job. The apply
        // hint shows only for jobs. Chat, call and show-phone hints show only for non-jobs.
        // Favourite, share and feedback hints always show, and any other hint never does.
        switch (hint) {
            case ADVERT_MAKE_OFFER:   showHint = presenter().canMakeOffer() && !presenter().isJob(); break;
            case ADVERT_APPLY:        showHint = presenter().isJob(); break;
            case ADVERT_CHAT:
            case ADVERT_CALL_SELLER:
            case ADVERT_SHOW_PHONE:   showHint = !presenter().isJob(); break;
            case ADVERT_FAV:
            case ADVERT_SHARE:
            case ADVERT_READ_FEEDBACK: showHint = true; break;
            default: break;
        }

        if (showHint)
            hintsHelper().showHint(hint, isScrollStateIdle, view);
    }

    private HintsPageHelper hintsHelper;
    /**
     * Created on first use; onUserFinishedScrolling won't create it.
     */
    private HintsPageHelper hintsHelper() {
        if (hintsHelper == null)
            hintsHelper = new HintsPageHelper(getApplicationContext(),
                    callbacks.hintsPresenter());

        return hintsHelper;
    }

    @Override
    protected void onUserFinishedScrolling() {
        super.onUserFinishedScrolling();

        // Forwarded only if a hint helper exists and the page is not finishing.
        if (!isFinishing() && hintsHelper != null)
            hintsHelper.onUserFinishedScrolling();
    }

    @Override
    public PageRequest createChatRequest() {
        return presenter.createChatRequest();
    }

    @Override
    public void onClick(View view) {
        // Every click resets the saved scroll position to 0 before it is dispatched.
        saveScrollPosition(0);
        int id = view.getId();
        if (id == R.id.suggestion) {
            presenter.quickMessageClick((ChatMessageSuggestion) view.getTag(), getQuickMessageHandler());
        } else if (id == R.id.dummyChatBox) {
            // going to chat
            presenter.showChatDialog(null, null);
        } else if (id == R.id.expand_replies) {
            // handling feedback actions
            presenter.openOpinionMoreReplies((OpinionItem) view.getTag());
        } else if (id == R.id.like) {
            // The like button is disabled before the toggle is sent, so further taps are ignored
            // until it is enabled again.
            view.setEnabled(false);
            presenter().toggleLikeOpinion((OpinionItem) view.getTag());
        } else if (id == R.id.reply) {
            showCreateReply((OpinionItem) view.getTag());
        } else if (id == R.id.edit_feedback) {
            presenter().editFeedbackClicked((OpinionItem) view.getTag());
        } else if (id == R.id.make_offer) {
            presenter().makeAnOffer((String) view.getTag()); // passing custom offer price
        } else if (id == R.id.chatSend) {
            presenter().sendMessage((String) view.getTag(), 0L);
        } else if (id == R.id.advert_msg || id == R.id.advert_msg_btn) {
            // An AdItem tag means the button belongs to a recommended ad, which the base page
            // handles. Otherwise the click applies to this ad.
            if (view.getTag() != null && view.getTag() instanceof AdItem) {
                // it's a recommended product
                super.onClick(view);
            } else {
                presenter().chatOrApplyOrMakeAnOfferClick();
            }
        } else if (id == R.id.advert_call) {
            if (view.getTag() instanceof AdItem) {
                // it's a recommended product
                super.onClick(view);
            } else {
                presenter().phoneClick();
            }
        } else if (id == R.id.profile
                || id == R.id.profile_panel
                || id == R.id.profile_photo
                || id == R.id.seller_ads) {
            presenter().openProfile();
        } else if (id == R.id.request_seller_call_back_button) {
            presenter().requestSellerCallBack();
        } else if (id == R.id.edit_cv) {
            // handling apply for job buttons
            presenter().editMyCV((Long) view.getTag());
        } else if (id == R.id.apply_cv) {
            presenter().applyForJob((Long) view.getTag());
        } else if (id == R.id.create_cv) {
            open(RequestBuilder.makeCreateCV(Parsers.forAd().toJSON(presenter().getAd())));
        } else if (id == R.id.cv_title) {
            // The tag holds the CV's id as a Long. It is opened as an advert referred from MY_ADS
            // at position 0.
            callbacks.getRouter().open(RequestBuilder.makeAdvert(
                    ((Long) view.getTag()).intValue(), new AdItemListInfo(AdItemReferral.MY_ADS, 0)));
        } else if (id == R.id.leave_feedback) {
            // leave a feedback on seller
            presenter.leaveFeedback();
        } else if (id == R.id.valuation) {
            showPriceValuation(presenter.getAd().getPriceValuation());
        } else if (id == R.id.price_history) {
            presenter.openPriceHistory();
        } else {
            // Ids not matched above fall through to the base page.
            super.onClick(view);
        }
    }

    @Override
    public void showCantLeaveFeedbackAlert() {
        BaseDialogFragment.alert(getContext(),
                // title:
                getString(R.string.cant_leave_feedback_title),
                // message:
                getString(R.string.cant_leave_feedback_details),
                R.drawable.jiji
        );
    }

    @Override
    public void showChatDialog(ChatMessageSuggestion suggestion, String message) {
        // The message and suggestion may both be null, as when opened from the chat box.
        ChatDialogFragment dlg = new ChatDialogFragment();
        dlg.setInitialMessage(message, suggestion);
        dlg.show(getChildFragmentManager(), null);
    }

    private void showCreateReply(OpinionItem opinion) {
        OpinionDialogs.showCreateReply(getActivityContext(),
                opinion, (o, reply) -> presenter().createOpinionReply(o, reply));
    }

    @Override
    public void showEditReply(OpinionItem opinion) {
        OpinionDialogs.showEditReply(getActivityContext(),
                opinion, (o, reply) -> presenter.editOpinionReply(o, reply));
    }

    @Override
    protected AdvertAdapter createAdapter() {
        AdvertAdapter adapter = super.createAdapter();

        // Only the in-page chat holder logs the interaction and returns true; every other holder
        // returns false.
        adapter.setOnHeaderFooterShownListener((holder, position) -> {
            if (holder instanceof InpageChatViewHolder) {
                // log an interaction when the in-page chat is shown
                Flags.logInteraction("app_9368");
                return true;
            }
            return false;
        });

        return adapter;
    }

    private Dialog valuationDialog;
    /**
     * Logged each time the popup is built, before any button is pressed.
     */
    private void showPriceValuation(AdValuationInfo valuationInfo) {
        // fire an event
        JijiApp.app().getEventsManager()
                .log(new Event.SimpleTagEvent("market_price",
                        "show_popup", valuationInfo.getLabel()));

        valuationDialog = new SmallDialogs.Builder(getActivityContext(), R.layout.dialog_ad_valuation_info)
                .withButtons(new int[]{ R.id.make_offer, R.id.valuation_buy, R.id.valuation_close },
                        button -> {
                            // Every button first closes and clears the dialog. The close button
                            // does nothing more. The null check covers onStop having already
                            // cleared the field.
                            int id = button.getId();
                            if (valuationDialog != null && valuationDialog.isShowing())
                                valuationDialog.dismiss();
                            valuationDialog = null;
                            if (id == R.id.make_offer) {
                                presenter().chatOrApplyOrMakeAnOfferClick();
                            } else if (id == R.id.valuation_buy) {
                                PageRequest request = callbacks
                                        .parseDeepLink(valuationInfo.getUrl(), DeepLinkSource.VALUATION);
                                // A link that cannot be parsed opens nothing and logs no show_ads
                                // event.
                                if (request != null) {
                                    // fire an event
                                    JijiApp.app().getEventsManager()
                                            .log(new Event.SimpleTagEvent("market_price",
                                                    "show_ads", valuationInfo.getLabel()));
                                    // and open redirect
                                    open(request);
                                }
                            }
                        })
                .withLabel(R.id.valuation_verdict, valuationInfo.getLabel())
                .withLabel(R.id.valuation_title,
                        String.format("We've analyzed prices for %s from all sellers on Jiji",
                                presenter.getAd().getTitle()))
                .withLabel(R.id.valuation_range,
                        TextUtils.htmlFormat("Valuation range:<br>%s", valuationInfo.getValue()))
                .withOptionalBlock(R.id.make_offer, presenter.getAd().canMakeOffer())
                .show();

    }

    private Dialog priceHistoryDialog;
    @Override
    public void showPriceHistoryDialog(AdPriceHistoryData priceHistoryInfo) {
        // A favourited ad offers "unfollow", otherwise "follow".
        int helpTip = presenter.getAd().isFavorite()
                ? R.string.unfollow_price_change : R.string.follow_price_change;

        priceHistoryDialog = new SmallDialogs.Builder(getActivityContext(), R.layout.dialog_ad_price_history)
                .withButtons(new int[]{ R.id.make_offer, R.id.add_favorite, R.id.close },
                        button -> {
                            int id = button.getId();
                            // Closed and cleared before the chosen action runs. The close button
                            // only closes.
                            priceHistoryDialog.dismiss();

                            priceHistoryDialog = null;

                            if (id == R.id.make_offer) {
                                presenter().chatOrApplyOrMakeAnOfferClick();
                            } else if (id == R.id.add_favorite) {
                                presenter().toggleFollowPriceChange();
                            }
                        })
                .withOptionalBlock(R.id.make_offer, presenter.getAd().canMakeOffer())
                .withLabel(R.id.title, String.format(Locale.US, "Price History for %s",
                        presenter.getAd().getTitle()))
                .withLabel(R.id.add_favorite, helpTip)
                .setupView(R.id.chart, PriceChartView.class, v -> v.setData(priceHistoryInfo.getInfo()))
                .show();
    }


    @Override
    public void updateOpinion(OpinionItem opinion) {
        views.update(AdSection.SELLER_INFO, IAdSellerInfoView.class,
                si -> si.updateOpinionLikes(opinion));
    }

    @Override
    public void onStop() {
        // dismiss the valuation dialog when the page is stopped
        if (valuationDialog != null && valuationDialog.isShowing()) {
            try {
                valuationDialog.dismiss();
            } catch (Exception ignored) {
            }

            valuationDialog = null;
        }

        super.onStop();
    }
}

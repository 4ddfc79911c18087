/*
 * Shows the premium packages a user can buy for an ad as one list, with header and footer blocks
 * that depend on which flow opened the page. The page acts as the presenter's view. onViewCreated
 * builds the remaining-balance presenter first and hands it to the main presenter, along with the
 * request params, the arguments and the saved state. It then binds the list and adapter and calls
 * present(). After that the presenter drives the screen through the IView callbacks here.
 * setupViewForOrigin creates the remainings, footer and invoice holders that later callbacks write
 * into, so it has to run before them. Every tap from the list rows comes back to onClick, which
 * routes it to a presenter or to navigation.
 */
package ng.jiji.app.pages.premium.recommendations;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;

import java.util.List;
import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.adapters.premium.PremiumFooterHolder;
import ng.jiji.app.adapters.premium.PremiumRecommendationAdapter;
import ng.jiji.app.adapters.premium.PremiumServiceGroup;
import ng.jiji.app.adapters.premium.PremiumWithSkipButtonFooterHolder;
import ng.jiji.app.adapters.premium.TitleSubtitleHeaderHolder;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.managers.LiveChatManager;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.pages.premium.PremiumServiceInteraction;
import ng.jiji.app.pages.premium.services.view.RemainingsViewHolder;
import ng.jiji.app.utils.SystemActivityLauncher;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.app.views.dialogs.CustomFullScreenDialog;
import ng.jiji.app.windows.SmallDialogs;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.bl_entities.premium_services.RemainingPackageInfo;
import ng.jiji.utils.files.MimeType;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.Strings;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.loaders.LoadingCircle;
import ng.jiji.views.recyclerview.EndlessLinearOnScrollListener;

import org.json.JSONObject;

public class PremiumRecommendationsPage extends BasePage
        implements PremiumRecommendationsPresenter.IView {

    /**
     * Created in onViewCreated, so it is null before that point; getTitle checks for this.
     */
    private PremiumRecommendationsPresenter presenter;
    /**
     * Created in bindSubviews; setupViewForOrigin then adds the header and footer blocks to it.
     */
    private PremiumRecommendationAdapter adapter;
    private RecyclerView list;
    /**
     * Hidden when bound and toggled afterwards only through showLoadingState.
     */
    private LoadingCircle progress;
    
    /**
     * Stays null until setupViewForOrigin runs, which is why the callbacks that update it check
     * for null first.
     */
    private InvoicePickerViewHolder invoicePickerHolder;
    
    /**
     * Price and buy block for the current flow. It is a PremiumWithSkipButtonFooterHolder for
     * RENEWAD, PUBLISH_DRAFT, PAID_RENEW and POSTAD, and a plain PremiumFooterHolder for TOPAD and
     * PREMIUM_PACKAGES.
     */
    private PremiumFooterHolder footer;
    
    /**
     * Shared with the main presenter and passed twice into RemainingsViewHolder. It also supplies
     * the remaining packages and the bonus text for the info dialogs, and it carries out the
     * purchase in buy.
     */
    private RemainingPackagesPresenter remainingsPresenter;
    /**
     * Assigned in setupViewForOrigin; the balance callbacks use it without a null check.
     */
    private RemainingsViewHolder remainingsViewHolder;
    
    public PremiumRecommendationsPage() {
        layout = R.layout.fragment_premium_picker;
    }
    
    /**
     * Only a non-null origin and a positive advert id are written to the arguments. For example,
     * newInstance(PickerOrigin.TOPAD, 0) stores just origin "TOPAD" and leaves advert_id absent.
     * The origin is stored through the enum's toString, which is the constant's name.
     */
    public static PremiumRecommendationsPage newInstance(PickerOrigin origin, int advertId) {
        Bundle bundle = new Bundle();
        if (origin != null) {
            bundle.putString("origin", origin.toString());
        }
        if (advertId > 0) {
            bundle.putInt("advert_id", advertId);
        }
        PremiumRecommendationsPage fragment = new PremiumRecommendationsPage();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        remainingsPresenter = new RemainingPackagesPresenter(
                getApplicationContext(), 
                this,
                JijiApp.app()
                        .getConfigProvider()
                        .getPrefs()
                        .getCurrencySymbol()
        );
        
        presenter = new PremiumRecommendationsPresenter(this, remainingsPresenter);
        presenter.setInitialData(
                request != null ? request.getParams() : null, 
                getArguments(), 
                savedInstanceState
        );
        
        bindSubviews(view);
        
        presenter.present();
        
        setupTopBar(callbacks.topbar());
    }
    
    @Override
    protected CharSequence getTitle() {
        if (presenter != null) {
            switch (presenter.getOrigin()) {
                case PUBLISH_DRAFT:
                    return "Publish Ad";
                case PAID_RENEW:
                case RENEWAD:
                    return "Renew this Ad";
                case POSTAD:
                    return "Post Ad";
                case TOPAD:
                    return "TOP Ad";
                case PREMIUM_PACKAGES:
                    return "Upgrade Ad";
            }
            return super.getTitle();
        } else {
            return super.getTitle();
        }
    }

    @Override
    public void setupViewForOrigin(PickerOrigin origin, JSONObject extra, boolean blocking) {
        // Inflated against the list without attaching, so the adapter can attach it itself. The
        // remainings presenter fills both of the holder's middle arguments.
        remainingsViewHolder = new RemainingsViewHolder(
                getLayoutInflater().inflate(R.layout.block_use_remaining_balance, list, false),
                remainingsPresenter,
                remainingsPresenter,
                this
        );
        remainingsViewHolder.setRecommendationStyle(true);
        adapter.addFooter(remainingsViewHolder);
        
        switch (origin) {
            case TOPAD: {
                // The subtitle swaps the literal text TOP in the string resource for the badge
                // image. The header also shows a see-example link whose listener is this page.
                TitleSubtitleHeaderHolder header = new TitleSubtitleHeaderHolder(adapter.getInflater()
                        .inflate(TitleSubtitleHeaderHolder.LAYOUT, list, false)
                );
                header.fill(
                        TextUtils.html(getString(R.string.top_recommendation_title)),
                        TextUtils.replaceStringWithImage(
                                getApplicationContext(), 
                                getString(R.string.top_recommendation_subtitle),
                                "TOP", 
                                R.drawable.ic_top_badge_promo
                        )
                );
                header.showSeeExample(this);
                adapter.addHeader(header);
                
                footer = new PremiumFooterHolder(adapter.getInflater().inflate(PremiumFooterHolder.LAYOUT, list, false), this);
                // The TOP flow hides the compare button and uses a fixed BUY label.
                footer.showCompareButton(false);
                footer.setBuyButtonText("BUY");
                adapter.addFooter(footer);
                break;
            }
            // In the renew flow the skip button is labelled with the renew text, so skipping still
            // renews without a purchase; the buy button combines the two actions.
            case RENEWAD: {
                TitleSubtitleHeaderHolder header = new TitleSubtitleHeaderHolder(adapter.getInflater()
                        .inflate(TitleSubtitleHeaderHolder.LAYOUT, list, false)
                );
                header.fill(null, getString(R.string.top_promo_after_renew_hint));
                adapter.addHeader(header);
                
                PremiumWithSkipButtonFooterHolder footerHolder = new PremiumWithSkipButtonFooterHolder(adapter.getInflater()
                        .inflate(PremiumWithSkipButtonFooterHolder.LAYOUT, list, false), this);
                footerHolder.setCanSkip(!blocking);
                footerHolder.setSkipButtonText(getString(R.string.renew));
                footerHolder.setBuyButtonText(getString(R.string.renew_and_buy));
                footerHolder.showCompareButton(false);
                footer = footerHolder;
                adapter.addFooter(footerHolder);
                break;
            }
            case PUBLISH_DRAFT: {
                TitleSubtitleHeaderHolder header = new TitleSubtitleHeaderHolder(adapter.getInflater().inflate(TitleSubtitleHeaderHolder.LAYOUT, list, false));
                // Each of the three texts comes from extra when the lookup gives a value, and from
                // a resource otherwise. For example, extra holding only btn_buy_text "Pay" gives a
                // Pay button with the default publish title and subtitle.
                String finalBtn = (extra != null) ? JSON.optString(extra, "btn_buy_text") : null;
                if (finalBtn == null) {
                    finalBtn = getString(R.string.buy_and_publish);
                }

                String titleText = (extra != null) ? JSON.optString(extra, "titles_h1") : null;
                if (titleText == null) {
                    titleText = getString(R.string.top_promo_after_publish_ad_title);
                }

                String subtitleText = (extra != null) ? JSON.optString(extra, "titles_description") : null;
                if (subtitleText == null) {
                    subtitleText = getString(R.string.top_promo_after_publish_ad_subtitle);
                }

                header.fill(titleText, subtitleText);
                
                adapter.addHeader(header);

                PremiumWithSkipButtonFooterHolder footerHolder = new PremiumWithSkipButtonFooterHolder(adapter.getInflater()
                        .inflate(PremiumWithSkipButtonFooterHolder.LAYOUT, list, false), this);
                footerHolder.setSkipButtonText(getString(R.string.skip));
                footerHolder.setCanSkip(!blocking);
                footerHolder.setBuyButtonText(finalBtn);
                footerHolder.showCompareButton(false);
                footer = footerHolder;
                adapter.addFooter(footerHolder);
                break;
            }
            // Same extra overrides as publishing a draft, but with renew-specific default texts.
            case PAID_RENEW: {
                TitleSubtitleHeaderHolder header = new TitleSubtitleHeaderHolder(adapter.getInflater().inflate(TitleSubtitleHeaderHolder.LAYOUT, list, false));
                String finalBtn = (extra != null) ? JSON.optString(extra, "btn_buy_text") : null;
                if (finalBtn == null) {
                    finalBtn = getString(R.string.buy_and_renew);
                }

                String titleText = (extra != null) ? JSON.optString(extra, "titles_h1") : null;
                if (titleText == null) {
                    titleText = getString(R.string.top_promo_after_renew_ad_title);
                }

                String subtitleText = (extra != null) ? JSON.optString(extra, "titles_description") : null;
                if (subtitleText == null) {
                    subtitleText = getString(R.string.top_promo_after_renew_ad_subtitle);
                }

                header.fill(titleText, subtitleText);
                
                adapter.addHeader(header);

                PremiumWithSkipButtonFooterHolder footerHolder = new PremiumWithSkipButtonFooterHolder(adapter.getInflater()
                        .inflate(PremiumWithSkipButtonFooterHolder.LAYOUT, list, false), this);
                footerHolder.setSkipButtonText(getString(R.string.skip));
                footerHolder.setCanSkip(!blocking);
                footerHolder.setBuyButtonText(finalBtn);
                footerHolder.showCompareButton(false);
                footer = footerHolder;
                adapter.addFooter(footerHolder);
                break;
            }
            // Same as the draft flow except for the post-ad title and subtitle defaults; the
            // default button text is the same buy_and_publish string.
            case POSTAD: {
                TitleSubtitleHeaderHolder header = new TitleSubtitleHeaderHolder(adapter.getInflater()
                        .inflate(TitleSubtitleHeaderHolder.LAYOUT, list, false)
                );
                String finalBtn = (extra != null) ? JSON.optString(extra, "btn_buy_text") : null;
                if (finalBtn == null) {
                    finalBtn = getString(R.string.buy_and_publish);
                }

                String titleText = (extra != null) ? JSON.optString(extra, "titles_h1") : null;
                if (titleText == null) {
                    titleText = getString(R.string.top_promo_after_post_ad_title);
                }

                String subtitleText = (extra != null) ? JSON.optString(extra, "titles_description") : null;
                if (subtitleText == null) {
                    subtitleText = getString(R.string.top_promo_after_post_ad_subtitle);
                }

                header.fill(titleText, subtitleText);
                adapter.addHeader(header);

                PremiumWithSkipButtonFooterHolder footerHolder = new PremiumWithSkipButtonFooterHolder(adapter.getInflater()
                        .inflate(PremiumWithSkipButtonFooterHolder.LAYOUT, list, false), this
                );
                footerHolder.setSkipButtonText(getString(R.string.skip));
                footerHolder.setCanSkip(!blocking);
                footerHolder.setBuyButtonText(finalBtn);
                footerHolder.showCompareButton(false);
                footer = footerHolder;
                adapter.addFooter(footerHolder);
                break;
            }
            // The header is added without any text, and this is the only flow that shows the
            // compare button, whose tap opens the comparison page from onClick.
            case PREMIUM_PACKAGES: {
                TitleSubtitleHeaderHolder header = new TitleSubtitleHeaderHolder(adapter.getInflater()
                        .inflate(TitleSubtitleHeaderHolder.LAYOUT, list, false)
                );
                adapter.addHeader(header);

                footer = new PremiumFooterHolder(adapter.getInflater()
                        .inflate(PremiumFooterHolder.LAYOUT, list, false), this
                );
                footer.showCompareButton(true);
                adapter.addFooter(footer);
                break;
            }
        }
        
        // Added after every other footer. This page is its click listener, so download and package
        // taps come back to onClick.
        invoicePickerHolder = new InvoicePickerViewHolder(
                adapter.getInflater().inflate(InvoicePickerViewHolder.LAYOUT, list, false),
                this
        );
        adapter.addFooter(invoicePickerHolder);
        
        // If the presenter already holds a current package, the label shows it at once. Otherwise
        // it keeps the prompt or layout text until showInvoicePackage or the picker dialog sets
        // it.
        if (presenter.getCurrentPackage() != null) {
            invoicePickerHolder.showCurrentPackage(presenter.getCurrentPackage());
        }
    }

    /**
     * The spinner starts hidden. The scroll listener is attached only when live chat is both
     * supported and enabled by the user, and it forwards idle scroll states to the chat manager.
     */
    private void bindSubviews(View root) {
        progress = root.findViewById(R.id.loading);
        progress.setVisibility(View.GONE);
        
        list = root.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        LiveChatManager liveChatPresenter = callbacks.getSupportChatPresenter();
        if (liveChatPresenter.isSupported() && liveChatPresenter.isUserEnabled()) {
            list.addOnScrollListener(
                    new EndlessLinearOnScrollListener(layoutManager)
                            .withIdleStateListener(liveChatPresenter::onScrollStateChanged)
            );
        }
        
        adapter = new PremiumRecommendationAdapter(getApplicationContext(), this);
        list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.promo_example) {
            showTopPromoExampleDialog();
        } else if (id == R.id.use_remaining_panel) {
            // Builds one HTML line per remaining package, joined with no separator. For example, a
            // package with money text 500 and name TOP gives a line break followed by bold green
            // "500" on "TOP". The intro sentence is placed in front of all the lines.
            String formatted = Strings.join("", Stream.of(remainingsPresenter.getAllRemainingsPackages())
                            .map(item -> String.format(
                                    "<br><b><font color=\"#42A730\">%s</font> on <font color=\"#42A730\">%s</font></b>",
                                    item.getMoneyText(),
                                    item.getName()
                            )).toList()
            );
            SmallDialogs.remainingBalanceInfoDialog(
                    getActivityContext(),
                    true,
                    TextUtils.htmlFormat("Today your remaining balance is%s", formatted),
                    null
            );
        } else if (id == R.id.use_cashback_panel) {
            // The cashback dialog shows the bonus total in bold, with a fixed explanation as its
            // second text.
            SmallDialogs.remainingBalanceInfoDialog(
                    getActivityContext(), 
                    true,
                    TextUtils.htmlFormat("Your bonus balance is <b>%s</b>", remainingsPresenter.getBonusBalanceText()),
                    TextUtils.html("Bonuses you received for previously bought 3m and 6m packages.<br>You may use your bonuses for the future purchases.")
            );
        } else if (id == R.id.premium_item) {
            presenter.setCurrentPackage(((PremiumServiceGroup)v.getTag()).getSelectedPackage());
        } else if (id == R.id.duration) {
            presenter.setCurrentPackage(((PremiumServiceItem)v.getTag()));
        } else if (id == R.id.compare_ad_types) {
            presenter.trackInteraction(PremiumServiceInteraction.OPTIONS);
            open(RequestBuilder.makeComparePremiumServices());
        } else if (id == R.id.buy || id == R.id.premium_item) {
            // Buying is tracked before buy() runs, so the interaction is recorded whatever the
            // purchase does.
            presenter.trackInteraction(PremiumServiceInteraction.BUY);
            buy();
        } else if (id == R.id.skip) {
            presenter.trackInteraction(PremiumServiceInteraction.SKIP);
            // Skipping opens the user's ads with CLEAR_HISTORY navigation params instead of going
            // back.
            getRouter().openWithAnim(RequestBuilder.makeUserAds(), NavigationParams.CLEAR_HISTORY());
        } else if (id == R.id.back || id == R.id.title) {
            presenter.trackInteraction(PremiumServiceInteraction.BACK);
            super.onClick(v);
        } else if (id == R.id.download_invoice) {
            presenter.downloadInvoice();
        } else if (id == R.id.invoice_package) {
            presenter.showPackagePicker();
        } else {
            super.onClick(v);
        }
    }

    private void showTopPromoExampleDialog() {
        // Both buttons register empty actions, so they carry no behaviour of their own beyond the
        // builder's.
        CustomFullScreenDialog.Builder builder = new CustomFullScreenDialog.Builder(getContext(), R.layout.dialog_top_promo_example);
        builder
                .button(R.id.close, dialog -> { })
                .button(R.id.dismiss_dialog, dialog -> {})
                .dialogBackground(R.drawable.app_presentation_dialog_dim)
                .show();
    }
    
    @Override
    public void showPackagePicker(List<PremiumServiceItem> packages) {
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        b.setTitle("Choose Premium Service");

        b.setItems(
                Stream.of(packages)
                        .map(PremiumServiceItem::getFullTitle)
                        .toList()
                        .toArray(new CharSequence[0]),
                (dialog, which) -> {
                    PremiumServiceItem setByUser = packages.get(which);
                    presenter.setCurrentInvoicePackage(setByUser);
                    if (invoicePickerHolder != null) {
                        invoicePickerHolder.showCurrentPackage(setByUser);
                    }
                }
        );
        b.show();
    }
    
    @Override
    public void openDownloadedPdfFile(String file) {
        try {
            SystemActivityLauncher.viewFile(this, MimeType.PDF, file);
        } catch (ActivityNotFoundException e) {
            showInstantMessage(1000, "No applications found to view PDF-file");
        }
    }

    /**
     * Hands the presenter's current package to the remainings presenter, which handles the
     * purchase step.
     */
    private void buy() {
        PremiumServiceItem selectedPackage = presenter.getCurrentPackage();
        remainingsPresenter.buyPackage(selectedPackage);
    }

    @Override
    public void openBuy(PremiumServiceItem item) {
        open(RequestBuilder.makeBuyPackageOnAdvert(item, presenter.getOrigin(), presenter.getAdvertId()));
    }

    @Override
    protected BarAppearance getBottomBarAppearance() {
        return BarAppearance.HIDDEN;
    }

    @Override
    protected PremiumRecommendationsPresenter presenter() {
        return presenter;
    }

    @Override
    public boolean handleError(Status status, JSONObject data) {
        if (status == Status.S_ERROR) {
            showInstantMessageWithAction(null, 0, l -> presenter.loadRemotePackages());
        }
        return super.handleError(status, data);
    }

    @Override
    public void showPackages(List<PremiumServiceGroup> all) {
        adapter.setItems(all);
    }

    @Override
    public void showSelectedPackage(PremiumServiceItem selectedPackage) {
        adapter.setCurrentItem(selectedPackage);
    }

    @Override
    public void showInvoicePackage(PremiumServiceItem selectedPackage) {
        if (invoicePickerHolder != null) {
            invoicePickerHolder.showCurrentPackage(selectedPackage);
        }
    }

    @Override
    public void showLoadingState(boolean loading) {
        if (progress != null && !isFinishing()) {
            progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateCheckedPackagesWithBalance(CharSequence formattedMoney, Set<RemainingPackageInfo> differentRemainings) {
        remainingsViewHolder.updateCheckedPackages(formattedMoney, differentRemainings);
    }

    @Override
    public void showAvailableBonusBalance(CharSequence bonusBalance, boolean enabled) {
        remainingsViewHolder.showCashback(bonusBalance, enabled);
    }

    @Override
    public void showDiscountDetails(CharSequence formatted, boolean show) {
        footer.showDiscountDetails(formatted, show);
    }

    @Override
    public void showPackageBuyAction(PremiumServiceItem item, String noun, CharSequence formatted, CharSequence discount) {
        footer.showPriceDiscount(discount);
        footer.showPriceButton(noun, formatted, item);
    }

    @Override
    public void showRemainingBalance(List<RemainingPackageInfo> infoPackages) {
        remainingsViewHolder.showRemainingsPackages(infoPackages);
    }

    @Override
    public void hideUserBalanceInfo() {
        remainingsViewHolder.hide();
    }

    @Override
    public String getPageName() {
        return "RecommendedPremiumServices";
    }
    
    @Override
    protected boolean isSupportLiveChatMenuVisible() {
        return true;
    }
}

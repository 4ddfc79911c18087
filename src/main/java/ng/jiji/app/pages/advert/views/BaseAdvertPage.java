package ng.jiji.app.pages.advert.views;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;
import java.util.Set;

import ng.jiji.animations.recycleview.animators.BaseItemAnimator;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.UserAction;
import ng.jiji.app.adapters.AdvertAdapter;
import ng.jiji.app.adapters.AdvertSimilarsAdapter;
import ng.jiji.app.api.DeepLinkSource;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.list.BaseLazyAdvertListPage;
import ng.jiji.app.config.AdPrefsNew;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.managers.SocialShareManager;
import ng.jiji.app.managers.adcontacts.AdvertListContactsManager;
import ng.jiji.app.pages.advert.AdSection;
import ng.jiji.app.pages.advert.interfaces.AdvertAction;
import ng.jiji.app.pages.advert.interfaces.IAdvertRelatedAdsView;
import ng.jiji.app.pages.advert.interfaces.IAttributeIconLoader;
import ng.jiji.app.pages.advert.model.AdvertModel;
import ng.jiji.app.pages.advert.model.IAdvertRelatedAdsModel;
import ng.jiji.app.pages.advert.presenters.AttributeIconsLoader;
import ng.jiji.app.pages.advert.presenters.BaseAdvertRelatedAdsPresenter;
import ng.jiji.app.pages.advert.sections.AdBuyerAttentionViewHolder;
import ng.jiji.app.pages.advert.sections.AdSellerContactButtonsViewHolder;
import ng.jiji.app.pages.advert.sections.AdvertSectionViewFactory;
import ng.jiji.app.pages.advert.sections.IAdSellerInfoView;
import ng.jiji.app.pages.advert.sections.IAdvertSectionViewFactory;
import ng.jiji.app.pages.advert.sections.IMapViewDelegate;
import ng.jiji.app.pages.advert.sections.InpageChatViewHolder;
import ng.jiji.app.pages.advert.sections.ListHeadingViewHolder;
import ng.jiji.app.pages.advert.sections.ReportAdViewHolder;
import ng.jiji.app.pages.advert.sections.ShowMoreAdsButtonViewHolder;
import ng.jiji.app.presentation.AppHint;
import ng.jiji.app.presentation.PresentationAnimation;
import ng.jiji.app.storage.NotificationCenter;
import ng.jiji.app.storage.UserHistory;
import ng.jiji.app.utils.SystemActivityLauncher;
import ng.jiji.app.views.bars.BottomTabBar;
import ng.jiji.app.views.bars.TopBar;
import ng.jiji.app.windows.image.ImagePreviewActivity;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.AdvertPaidInfo;
import ng.jiji.bl_entities.ad.badge.PremiumBadgeParams;
import ng.jiji.bl_entities.ad.contact_buttons.AdButton;
import ng.jiji.bl_entities.ad.contact_buttons.AdButtonType;
import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.fluentsnackbar.InstantMessageManager;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.collections.Sets;
import ng.jiji.utils.files.MimeType;
import ng.jiji.utils.interfaces.ICancellable;
import ng.jiji.views.animations.AnimUtils;
import ng.jiji.views.recyclerview.EndlessLinearOnScrollListener;
import ng.jiji.views.recyclerview.PausableScrollListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base fragment for an advert page: advert sections are list headers kept in views, related ads
 * are list items, and the presenter drives both.
 */
public abstract class BaseAdvertPage
        extends BaseLazyAdvertListPage
        implements IAdvertRelatedAdsView, IMapViewDelegate {

    private final static int PREVIEW_IMAGES_REQUEST_CODE = 6567;
    boolean allowHints = true;
    private boolean imageLoadingIsStopped = false;

    protected ShowMoreAdsButtonViewHolder footer;

    protected final AdvertSectionViewList views = new AdvertSectionViewList();

    private EndlessLinearOnScrollListener scrollListener;
    private ICancellable demoAnimation;
    private IAttributeIconLoader attributeIconLoader;
    private AdvertListContactsManager adContactsManager;

    public BaseAdvertPage() {
        layout = R.layout.fragment_ad;
    }

    /**
     * myAd picks MyAdvertPage, otherwise SellerAdvertPage. Category and subcategory are stored
     * only when positive, so zero or negative leaves the key absent.
     */
    public static BaseAdvertPage newInstance(int id, int subcategoryId, int categoryId, boolean myAd, String[] referrals) {
        BaseAdvertPage page;
        if (myAd) {
            page = new MyAdvertPage();
        } else {
            page = new SellerAdvertPage();

        }

        final Bundle extras = new Bundle();
        extras.putInt("id", id);
        if (categoryId > 0)
            extras.putInt("category", categoryId);
        if (subcategoryId > 0)
            extras.putInt("subcategory", subcategoryId);
        extras.putStringArray("referral", referrals);

        page.setArguments(extras);

        return page;
    }

    @Override
    public AdvertListContactsManager getAdContactsManager() {
        if (adContactsManager == null) {
            adContactsManager = new AdvertListContactsManager(this);
        }
        return adContactsManager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The presenter receives the request, saved state and arguments before the subviews exist,
        // presents only after they are bound, and the scroll position is restored last so it
        // applies to the populated list.
        presenter().setInitialData(request, savedInstanceState, getArguments());

        bindSubviews(view);

        presenter().present();

        restoreScrollPosition();
    }

    @Override
    protected AdvertAdapter createAdapter(){
        AdvertSimilarsAdapter advertSimilarsAdapter = new AdvertSimilarsAdapter(getContext(), this);
        // Only rows that hold an AdItem log an impression; headers, footers and banners do not.
        advertSimilarsAdapter.setOnViewHolderShownListener((holder, item, position)-> {
             if(item instanceof AdItem)
                  presenter().logImpression(((AdItem)item), false);
            return false;
        });
        return advertSimilarsAdapter;
    };

    @Override
    protected void setupHeaders() {
        // Only existing headers are removed here; the advert sections are set as headers later in
        // showAdvertBlocks.
        adapter.removeHeaders();

    }

    @Override
    protected void setupFooters() {
        // The show-more footer is added before the footers from super.
        adapter.addFooter(createFooterView());
        super.setupFooters();
    }

    protected ShowMoreAdsButtonViewHolder createFooterView() {
        footer = new ShowMoreAdsButtonViewHolder(
                LayoutInflater.from(getContext())
                        .inflate(ShowMoreAdsButtonViewHolder.LAYOUT, list, false),
                this
        );
        return footer;
    }

    @Override
    protected LinearLayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
    }

    @Override
    public void bindSubviews(View view) {
        super.bindSubviews(view);

        initList();

        // Change animations are off so updating a section in place does not cross-fade the row.
        RecyclerView.ItemAnimator itemAnimator = list.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    public void updatePageTitle() {
        callbacks.topbar().setTitle(getTitle());
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();

        setupSponsoredAds();
    }

    protected void setupSponsoredAds() {
        adapter().setAdPool(JijiApp.app().getSponsoredAdsManager().defaultPoolForAdvert());
    }

    @Override
    protected PausableScrollListener createScrollListener() {
        scrollListener = new EndlessLinearOnScrollListener(layoutManager)
                .withLazyLoadListener(this)
                .withSignificantMotionListener(this);
        return scrollListener;
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_advert;
    }


    @Override
    public void onPause() {
        // State is written into the request before super.onPause so a recreated page can restore
        // it from the same request.
        presenter().saveStateToRequest(request);
        super.onPause();
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            int index = adapter.getHeaderIndex(InpageChatViewHolder.class);
            if (index >= 0) {
                // Scrolls to the row after the chat header, placed at screen height minus keyboard
                // and menu heights. For example, 1920 - 800 - 150 = 970 px from the top, so it
                // sits just above the keyboard.
                layoutManager.scrollToPositionWithOffset(index + 1, getResources().getDisplayMetrics().heightPixels
                        - getResources().getDimensionPixelSize(R.dimen.default_keyboard_height)
                        - getResources().getDimensionPixelSize(R.dimen.default_menu_height));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (this.attributeIconLoader != null)
            this.attributeIconLoader.clear();
    }

    @Override
    public void onStart() {
        super.onStart();

        presenter().onViewStarted();

        // The flag is set by stopImageLoading, so loading is resumed only after it was stopped,
        // for example on return from the image preview.
        if (this.imageLoadingIsStopped) {
            this.restoreImageLoading();
        }
    }

    /**
     * Each loader is resumed in its own try so a failure in the list loader does not stop the
     * gallery loader from resuming.
     */
    private void restoreImageLoading() {
        try {
            this.adapter().getImageLoader().resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.views.main != null) {
                ImageLoader imageLoader = this.views.main.getImageLoader();
                if (imageLoader != null)
                    imageLoader.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showContactButtons(final List<AdButton> buttons) {
        views.update(AdSection.SELLER_CONTACT_BUTTONS,
                AdSellerContactButtonsViewHolder.class,
                contactButtonsView -> contactButtonsView.setContactButtons(getApplicationContext(), buttons));
    }

    @Override
    public void showAdvertRatingInfo(final JSONObject rating) {
        views.update(AdSection.SELLER_INFO,
                IAdSellerInfoView.class,
                sellerInfo -> sellerInfo.fillUserRatingInfo(rating));
    }

    @Override
    public void hideFeedbackAndRating() {
        views.update(AdSection.SELLER_INFO,
                IAdSellerInfoView.class,
                IAdSellerInfoView::hideFeedbackAndRating);
    }

    @Override
    public void showFeedback(final List<OpinionItem> last, boolean animated) {
        views.update(AdSection.SELLER_INFO,
                IAdSellerInfoView.class,
                fsi -> {
                    fsi.fillUserFeedbackInfo(last, getImageLoader(), getImageBestSize(), animated);
                    // The feedback hint appears only when the newest opinion is not rated negative
                    // and the list is not scrolling.
                    if (last != null && !last.isEmpty() && !last.get(0).getRating().toLowerCase().equals("negative")) {
                        View target = fsi.getFeedbackViewForHint();
                        if (target != null && this.isScrollStateIdle) {
                            this.showHintForView(AppHint.ADVERT_READ_FEEDBACK, target);
                        }
                    }
                });
    }

    @Override
    public void showBuyerAttention(final int categoryId) {
        views.update(AdSection.BUYER_ATTENTION,
                AdBuyerAttentionViewHolder.class,
                buyerAttention -> {
                    // 47 is the jobs category
                    if (categoryId == 47) {
                        buyerAttention.showCustomMessage(R.string.jobs_buyer_attention);
                    } else {
                        buyerAttention.showMessage();
                    }
                });
    }

    @Override
    public void showPremiumBadge(PremiumBadgeParams images, String badge) {
        if (views.main != null) {
            this.views.main.showPremiumBadge(images, badge);
        }
    }

    @Override
    public void showAdsLoadingError() {
        showLoadingError();
    }

    @Override
    public void showAdvertLoadError() {
        showLoadingError();
    }

    @Override
    protected void onRetryLoadingData() {
        super.onRetryLoadingData();

        presenter().retryLoad();
    }

    protected IAdvertSectionViewFactory createViewFactory(Ad model) {
        return new AdvertSectionViewFactory<>(list, model,this)
                .withImageLoader(getImageLoader())
                .withIconAttributesLoader(getAttributeIconLoader())
                .withTopCategory(presenter().getTopCategoryId());
    }

    /**
     * Created on first use and registered once as a lifecycle observer; onDestroyView clears it.
     */
    protected IAttributeIconLoader getAttributeIconLoader() {
        if (attributeIconLoader == null) {
            attributeIconLoader = new AttributeIconsLoader();
            this.getLifecycle().addObserver(attributeIconLoader);
        }
        return attributeIconLoader;
    }

    @Override
    public void showAdvertBlocks(Ad ad, List<AdSection> displayedSections) {
        IAdvertSectionViewFactory viewFactory = createViewFactory(ad);

        // Old section holders are dropped before the headers are rebuilt, so later views.update
        // calls reach only the new sections.
        views.clear();

        adapter.setHeaders(views.createSectionsWithFactory(viewFactory, displayedSections), false);

        // With a top banner section, hints are disabled and the main view is not given scroll
        // events; otherwise the main view gets accurate scroll callbacks from the list.
        if (scrollListener != null) {
            if (presenter().shouldDisplaySection(AdSection.TOP_BANNER)) {
                this.allowHints = false;
            } else {
                scrollListener.withAccurateScrollListener(views.main);
            }
        }
        setupGallery(ad);

        // This bookkeeping is wrapped so a failure is recorded to Crashlytics without undoing the
        // sections already shown.
        try {
            if (presenter().isJob())
                NotificationCenter.jobVisited(getApplicationContext());

            getAdContactsManager().viewedAdvert(ad, presenter().getReferrals());

            UserHistory.adViewed(getApplicationContext(), ad);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private void setupGallery(Ad ad) {
        if (views.main == null) {
            return;
        }
        // Asks the list's parents not to intercept touches while the ad has images, so gallery
        // gestures reach the list.
        list.requestDisallowInterceptTouchEvent(ad.hasImages());
        views.main.setupImageGallery(getApplicationContext(), ad, this);
    }

    @Override
    public void startPresentation() {
        // Demo requests run the scroll animation instead of any hints.
        if (request.isDemo()) {
            demoAnimation = PresentationAnimation.animateScroll(this, list, 1000);
        } else if (allowHints) {
            views.update(AdSection.SELLER_CONTACT_BUTTONS,
                    AdSellerContactButtonsViewHolder.class,
                    buttons -> {
                        buttons.updateContactButton(AdButtonType.SHOW_PHONE,
                                button -> showHintForView(AppHint.ADVERT_SHOW_PHONE, button));
                        buttons.updateContactButton(AdButtonType.APPLY,
                                button -> showHintForView(AppHint.ADVERT_APPLY, button));
                        buttons.updateContactButton(AdButtonType.MAKE_OFFER,
                                button -> showHintForView(AppHint.ADVERT_MAKE_OFFER, button));
                    });
            views.update(AdSection.INPAGE_CHAT,
                    InpageChatViewHolder.class,
                    chat -> showHintForView(AppHint.ADVERT_CHAT, ((InpageChatViewHolder) chat).itemView));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.views.main != null) {
            this.views.main.resetCurrentImagePosition();
        }
    }

    @Override
    protected void onModalActivityResult(int request, int result, Intent data) {
        switch (request) {
            // The preview result is consumed here with no handling; every other request code goes
            // to super.
            case PREVIEW_IMAGES_REQUEST_CODE:
                break;
            default:
                super.onModalActivityResult(request, result, data);
        }
    }

    @Override
    public void call(Uri number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);

        try {
            // If setting the data fails, the intent is still checked and started without a number.
            intent.setData(number);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PackageManager packageManager = ((Context) callbacks).getPackageManager();
            List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);

            // The dial screen is started only when some installed activity resolves the intent;
            // otherwise a message is shown.
            if (infos.size() > 0) {
                startActivity(intent);
            } else {
                // no installed application can handle the dial intent
                showInstantMessage(2000, R.string.no_app_for_calls);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Set<Integer> getTopBarButtons() {
        return Sets.newHashSet(R.id.title, R.id.menu_share, R.id.toggle_fav);
    }

    @Override
    public void setupBottomBar(BottomTabBar bar) {
        // The bottom bar is left untouched while there is no request or the request still needs
        // downloading.
        if (request == null || request.shouldDownload()) return;
        super.setupBottomBar(bar);
    }

    @Override
    public void setupTopBar(TopBar topBar) {
        super.setupTopBar(topBar);

        ImageView fav = topBar.findViewById(R.id.menu_fav);
        if (fav != null) {
            try {
                // The favorites hint is offered only while the advert is not yet in favorites.
                boolean adviertAddedToFav = JijiApp.app().getFavoritesCache().contains(presenter().getAdvertId());

                int favIcon = adviertAddedToFav ? R.drawable.ic_fav_sm_a : R.drawable.ic_fav_sm;
                fav.setImageResource(favIcon);

                if (!adviertAddedToFav) {
                    View favView = topBar.findViewById(R.id.toggle_fav);
                    if (favView != null) {
                        showHintForView(AppHint.ADVERT_FAV, favView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        View share = topBar.findViewById(R.id.menu_share);
        if (share != null) {
            showHintForView(AppHint.ADVERT_SHARE, share);
        }
    }

    @Override
    protected CharSequence getTitle() {
        String title = AdvertModel.parseTitle(getRouter().backRequest(), request);
        // Falls back to "Back" when no title can be parsed from the back request and the current
        // request.
        return title == null ? "Back" : title;

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.delivery_block) {
            open(RequestBuilder.makeAdvertOrderDelivery(Parsers.forAd().toAdItem(presenter().getAd())));
        } else if (id == R.id.show_more || id == R.id.feedback_view_all || id == R.id.feedback_block) {
            int userId = presenter().getAd().getUserId();
            JSONObject ratingInfo = presenter().getAd().getRatingInfo();
            open(RequestBuilder.makeSellerOpinions(userId, presenter().getAdvertId(), 0, presenter().getAd().getUserName(), ratingInfo));
        } else if (id == R.id.contact) {
            try {
                Intent msg = new Intent(Intent.ACTION_SENDTO);
                Uri uri = Uri.fromParts("mailto", JijiApp.app().getConfigProvider().getPrefs().getSupportEmail(), null);
                msg.setData(uri);

                msg.putExtra(Intent.EXTRA_SUBJECT, "Jiji app v.4.5.6.0 feedback");

                startActivity(Intent.createChooser(msg, String.format("Send email (%s)", JijiApp.app().getConfigProvider().getPrefs().getSupportEmail())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.post_ad_button) {
            if (!JijiApp.app().getProfileManager().hasProfile()) {
                showLoginRequired(UserAction.POST_AD_LIKE_THIS);
            } else {
                // Caching the prefill is best effort; the post-ad form opens even if building or
                // saving it fails.
                try {
                    JSONObject ad = new JSONObject();
                    if (presenter().getAd().getCategoryId() > 0)
                        ad.put("category_id", presenter().getAd().getCategoryId());
                    // The region is prefilled only when the ad has a positive region and the user
                    // has no region of their own saved (zero or less).
                    if (presenter().getAd().getRegionId() > 0 && Prefs.getRegion(getApplicationContext()) <= 0)
                        ad.put("region_id", presenter().getAd().getRegionId());
                    AdPrefsNew.saveAdToCache(getApplicationContext(), ad);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                open(RequestBuilder.makePostAd(null));
            }
        } else if (id == R.id.report_abuse) {
            presenter().openReportAbuse();
        } else if (id == R.id.buyer_attention) {
            open(RequestBuilder.makeSafety());
        } else if (id == R.id.footer_button || id == R.id.footer_text) {
            openSimilars();
        } else if (id == R.id.menu_share) {
            presenter().shareAdvert();
        } else if (id == R.id.toggle_fav) {
            if (!JijiApp.app().getProfileManager().hasProfile()) {
                // State is saved into the request before the auth flow so the page can be restored
                // after login.
                presenter().saveStateToRequest(request);
                callbacks.resolveAuthErrorForRequest(UserAction.TAB_FAV, request);
            } else {
                presenter().toggleFav();
            }
        } else if (id == R.id.fl_download_cv || id == R.id.tv_download_cv) {
            tryDownloadCVWithPermissions();
        } else if (id == R.id.gallery_image || id == R.id.gallery) {
            if (callbacks == null)
                return;
            int image = getCurrentImageIndex();
            JSONArray images = presenter().getAd().getImages();
            // An index outside the image range falls back to the first image. With 5 images, -1 or
            // 7 both open position 0.
            if (images != null && images.length() > 0)
                previewImages(images, image >= 0 && image < images.length() ? image : 0);
        } else {
            super.onClick(v);
        }
    }

    private void tryDownloadCVWithPermissions() {
        final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // If the permissions are already granted this returns true and the download starts at
        // once; otherwise the callback starts it only once they are granted.
        if (ensurePermissionsGranted(permissions, 1005, (requestCode, granted) -> {
            if (granted) {
                downloadCV();
            }
        })) {
            downloadCV();
        }
    }

    private void downloadCV() {
        presenter().downloadCV();
    }

    @Override
    public void openDownloadedPdfFile(final String path) {
        try {
            SystemActivityLauncher.viewFile(this, MimeType.PDF, path);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed application can view the PDF.
            showInstantMessage(1000, "No applications found to view PDF-file");
        }
    }

    @Override
    public abstract void showPopupWithAction(String title);

    @Override
    public void showLoginRequired(UserAction action) {
        // Same as for favorites: the request carries the page state through the auth flow.
        presenter().saveStateToRequest(request);
        callbacks.resolveAuthErrorForRequest(action, request);
    }

    /**
     * Any failure, including a missing main view, yields -1, which the caller maps to image 0.
     */
    private int getCurrentImageIndex() {
        try {
            return views.main.getCurrentImageIndex();
        } catch (Exception e) {
            return -1;
        }
    }

    private void openSimilars() {
        try {
            int categoryId = presenter().getAd().getCategoryId();
            int regionId = presenter().getAd().getRegionId();
            String tag = presenter().getAd().getLongestTag();
            // Without a tag, the category list opens only when the ad's category differs from the
            // top category; otherwise nothing is opened. With a tag, the tag search is opened.
            if (tag == null || tag.isEmpty()) {
                if (presenter().getTopCategoryId() != categoryId)
                    open(RequestBuilder.makeAdvertList(categoryId, presenter().getAd().getRegionId()));
            } else {
                open(RequestBuilder.makeTagAds(tag, regionId, categoryId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void previewImages(JSONArray images, int position) {
        // Image tasks and memory are released before the full-screen preview opens; onStart
        // resumes loading when the page is shown again.
        stopImageLoading();

        final Intent previewImages = new Intent(getContext(), ImagePreviewActivity.class);
        previewImages.putExtra("images", images.toString());
        previewImages.putExtra("position", position);
        previewImages.putExtra("save_title", presenter().getAd().getTitle());
        startActivityForResult(previewImages, PREVIEW_IMAGES_REQUEST_CODE);
    }

    @SuppressWarnings("WeakerAccess")
    protected void stopImageLoading() {
        this.imageLoadingIsStopped = true;

        try {
            if (this.views.main != null) {
                ImageLoader imageLoader = this.views.main.getImageLoader();
                if (imageLoader != null)
                    imageLoader.stopTasksAndClearMemory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adapter != null) {
            try {
                adapter().clearMemory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ImageLoader getImageLoader() {
        if (adapter == null)
            return null;
        return adapter().getImageLoader();
    }

    public int getImageBestSize() {
        return adapter().getImageBestSize();
    }

    @Override
    public void onScrolledToEnd() {
        // No related ads are requested while the page is finishing.
        if (isFinishing()) return;
        presenter().loadRelatedAds();
    }

    @Override
    public void onLinkClicked(String url) {
        try {
            Uri uri = Uri.parse(url);
            // The tel scheme is matched ignoring case, while jiji must match exactly. A URL
            // without a scheme ends in the catch and is ignored.
            if (uri.getScheme().equalsIgnoreCase("tel")) {
                presenter().phoneLinkClick(uri);
            } else if (uri.getScheme().equals("jiji")) {
                // This local request is the parsed deep link, not the page's own request field.
                PageRequest request = callbacks.parseDeepLink(url, DeepLinkSource.IN_APP_PAGE);
                if (request != null)
                    open(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RecyclerView getList() {
        return this.list;
    }

    @Override
    public void disableContactButton(final AdButtonType type) {
        views.update(AdSection.SELLER_CONTACT_BUTTONS,
                AdSellerContactButtonsViewHolder.class,
                contacts -> contacts.disableContactButton(type));
    }

    @Override
    public void showReportSent() {
        views.update(AdSection.REPORT_ABUSE,
                ReportAdViewHolder.class,
                ReportAdViewHolder::showReportSent);

        views.update(AdSection.BUYER_ATTENTION,
                AdBuyerAttentionViewHolder.class,
                AdBuyerAttentionViewHolder::hideMessage);
    }

    @Override
    public void showCVApplied() {
        showInstantMessage(2000, R.string.cv_applied);
    }

    @Override
    public void showAdvertClosed() {
        InstantMessageManager.showMessage(callbacks.getInstantMessageManager().getView(), getString(R.string.advert_is_closed), 0);
        back();
    }

    @Override
    public void showCVApplyError(String error) {
        showInstantMessage(2000, error);
    }

    @Override
    public void onDetach() {
        // Order matters: the presenter is detached first so it cannot call back into views that
        // are released below, then image loading is stopped, then listener and view references are
        // dropped, and super runs last.
        presenter().detachView();
        this.stopImageLoading();

        if (this.demoAnimation != null) {
            this.demoAnimation = null;
        }
        if (this.views.main != null) {
            this.views.main = null;
        }

        if (this.scrollListener != null) {
            // Listeners are cleared on the scroll listener before it is dropped so it no longer
            // holds this page as its lazy-load, motion or accurate-scroll target.
            scrollListener.withLazyLoadListener(null)
                    .withSignificantMotionListener(null)
                    .withAccurateScrollListener(null);
            scrollListener = null;
        }
        if (this.adapter != null) {
            adapter.removeFooters();
            adapter.removeHeaders();
            adapter = null;
        }
        if (this.list != null) {
            list = null;
        }
        if (this.request != null) {
            request = null;
        }
        if (this.footer != null) {
            footer = null;
        }
        if (this.layoutManager != null) {
            layoutManager = null;
        }

        super.onDetach();
    }

    /**
     * Shows nothing here; subclasses override it to show hints.
     */
    protected void showHintForView(AppHint hint, View view) {

    }

    @Override
    public ViewGroup getTouchInterceptor() {
        return list;
    }

    @Override
    public void showAds(List<AdItem> ads) {
        hideLoadingError();

        adapter().setItems(ads);

        // The similar-ads heading becomes visible only once ads have arrived.
        views.update(AdSection.SIMILAR_ADS_HEADER,
                ListHeadingViewHolder.class,
                listHeading -> listHeading.setVisible(true));
    }

    @Override
    public void showNewAds(List<AdItem> ads) {
        hideLoadingError();

        adapter().appendItems(ads);

        views.update(AdSection.SIMILAR_ADS_HEADER,
                ListHeadingViewHolder.class,
                listHeading -> listHeading.setVisible(true));
    }

    @Override
    public void showCustomAdsHeaderText(int headerTextResource) {
        views.update(AdSection.SIMILAR_ADS_HEADER,
                ListHeadingViewHolder.class,
                listHeading -> listHeading.setText(headerTextResource));
    }

    @Override
    public void showNoMoreAds(boolean virtualMode, final String categoryName) {
        if (this.footer != null) {
            // In virtual mode the footer is hidden; otherwise it shows the more-ads title with the
            // category name.
            if (virtualMode)
                this.footer.hide();
            else
                this.footer.showMoreTitle(categoryName);
        }
    }

    @Override
    public void shareAd(Ad ad) {
        SocialShareManager.shareAd(this, ad);
    }

    @Override
    public void showAdvertLoading(boolean scrollState) {
        showLoadingState(scrollState);
    }

    @Override
    public void showAdvertActions(Set<AdvertAction> actions) {
    }

    @Override
    public void showAdvertAddedToFavorites() {
        try {
            View fav = callbacks().tabbar().getFav();
            AnimUtils.somethingAdded(fav);
            callbacks.hintsPresenter().showHintIfNeeded(AppHint.TAB_FAV, fav);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showFavoriteState(boolean inFavorites) {
        try {
            ImageView fav = callbacks.topbar().findViewById(R.id.menu_fav);
            fav.setImageResource(inFavorites ? R.drawable.ic_fav_sm_a : R.drawable.ic_fav_sm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showFavoritesCount(int favCount) {
        TextView fav = callbacks.topbar().findViewById(R.id.fav_count);
        if (fav != null) {
            // A count of zero or less hides the badge.
            if (favCount > 0) {
                fav.setVisibility(View.VISIBLE);
                fav.setText(String.valueOf(favCount));
            } else {
                fav.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void openAdvert(AdItem ad) {
        // Opening an ad logs its impression with true, unlike the false used when a row is merely
        // shown.
        presenter().logImpression(ad, true);
        super.openAdvert(ad);
    }

    @Override
    protected BaseItemAnimator createItemAnimator() {
        // Returning null leaves this list without an item animator.
        return null; // do not animate with this kind of list
    }


    @Override
    protected int getAdjustWindowMode() {
        return 48;
    }

    @Override
    public String getPageName() {
        return "Ad";
    }

    @Override
    public void showBannerAdsContentUrl(final String bannerAdsContentUrl) {
        adapter().setContentUrlForBannerAds(bannerAdsContentUrl);
    }

    @Override
    public void showAdvertPaidBadge(AdvertPaidInfo advertPaidInfo) {
        if (views.main != null) {
            this.views.main.showAdvertPaidBadge(advertPaidInfo);
        }
    }

    @Override
    public abstract BaseAdvertRelatedAdsPresenter<? extends IAdvertRelatedAdsView, ? extends IAdvertRelatedAdsModel> presenter();
}

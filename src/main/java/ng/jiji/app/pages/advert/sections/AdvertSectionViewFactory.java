/*
 * Builds the view holder for each section of an advert page. A caller configures the factory
 * through the chained with* setters, then asks createAdSectionView for one AdSection at a time and
 * gets back a freshly inflated holder, some of them already filled from the ad. Every holder is
 * inflated with attachToRoot false, so adding the view to the screen is left to the caller. The
 * ad, the target and the optional image loader, top category and icon loader are shared state read
 * at creation time, so the setters must run before the sections that use them are created.
 * updateSectionView later refills only the main advert info holder from the same ad.
 */
package ng.jiji.app.pages.advert.sections;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.config.Flags;
import ng.jiji.app.pages.advert.AdSection;
import ng.jiji.app.pages.advert.interfaces.IAdvertView;
import ng.jiji.app.pages.advert.interfaces.IAttributeIconLoader;
import ng.jiji.app.pages.advert.views.IAdvertInfoView;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.bl_entities.ad.AdIconAttribute;
import ng.jiji.bl_entities.ad.attributes.AdAttribute;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.views.cells.TypedViewHolder;

public class AdvertSectionViewFactory<IView extends IAdvertView>
        implements IAdvertSectionViewFactory
{
    /**
     * Obtained once from the parent's context in the constructor and reused for every section.
     */
    protected final LayoutInflater inflater;
    protected final ViewGroup parentView;

    protected Ad ad;
    /**
     * Passed to most holders as their click listener, and its context supplies the strings for the
     * post-similar button.
     */
    protected IView target;
    protected ImageLoader imageLoader;
    /**
     * Stays 0 unless withTopCategory is called, which makes the post-similar button fall back to
     * its generic text.
     */
    protected int topCategory;
    protected IAttributeIconLoader attributeIconsLoader;

    public AdvertSectionViewFactory(ViewGroup parentView, Ad ad, IView target)
    {
        this.inflater = LayoutInflater.from(parentView.getContext());
        this.parentView = parentView;
        this.ad = ad;
        this.target = target;
    }

    /**
     * Returns this so the with* calls can be chained after the constructor; the loader is used
     * later, when the seller block is created.
     */
    public AdvertSectionViewFactory<IView> withImageLoader(ImageLoader imageLoader)
    {
        this.imageLoader = imageLoader;
        return this;
    }

    public AdvertSectionViewFactory<IView> withTopCategory(int topCategory) {
        this.topCategory = topCategory;
        return this;
    }

    public AdvertSectionViewFactory<IView> withIconAttributesLoader(
            IAttributeIconLoader attributeIconsLoader)
    {
        this.attributeIconsLoader = attributeIconsLoader;
        return this;
    }

    /**
     * Maps each section to its builder; any section not listed yields null, so callers must cope
     * with a null holder.
     */
    @Override
    public TypedViewHolder createAdSectionView(AdSection section)
    {
        switch (section) {
            case TOP_BANNER:
                return createAdmobTopBannerBlock();
            case ALREADY_APPLIED:
                return createAlreadyAppliedBlock();
            case ADVERT_INFO:
                return createAdvertMainBlock();
            case JIJI_DELIVERY:
                return createJijiDeliveryBlock();
            case SELLER_CONTACT_BUTTONS:
                return createSellerContactButtonsBlock();
            case BUYER_ATTENTION:
                return createBuyerAttentionBlock();
            case DOWNLOAD_CV:
                return createDownloadCVBlock();
            case ATTRIBUTES:
                return createAdAttributesBlock();
            case DESCRIPTION:
                return createAdDescriptionBlock();
            case DELIVERY:
                return createDeliveryBlock();
            case REQUEST_CALLBACK:
                return createRequestSellerCallbackBlock();
            case SELLER_INFO:
                return createSellerBlock();
            case INPAGE_CHAT:
                return createInpageChatBlock();
            case REPORT_ABUSE:
                return createReportAbuseBlock();
            case POST_SIMILAR:
                return createPostSimilarAdBlock();
            case SIMILAR_ADS_HEADER:
                return createSimilarAdsHeaderBlock();
            case PRICE_VALUATION_HISTORY:
                return createValuationBlock();
            default:
                return null;
        }
    }

    private TypedViewHolder createAlreadyAppliedBlock() {
        return new AlreadyAppliedViewHolder(
                inflater.inflate(
                        AlreadyAppliedViewHolder.LAYOUT,
                        parentView, false));
    }

    private TypedViewHolder createAdmobTopBannerBlock() {
        return new AdmobTopBannerViewHolder(
                inflater.inflate(
                        AdmobTopBannerViewHolder.LAYOUT,
                        parentView, false));
    }

    private TypedViewHolder createAdvertMainBlock() {
        // A null ad counts as having a gallery, so the full layout is used; an ad without images
        // gets the layout without a gallery, and the holder is told which one it has.
        boolean hasGallery = ad == null || ad.hasImages();
        int resource = hasGallery
                ? AdvertInfoViewHolder.FULL_LAYOUT
                : AdvertInfoViewHolder.LAYOUT_WITHOUT_GALLERY;
        IAdvertInfoView holder = new AdvertInfoViewHolder(
                inflater.inflate(resource, parentView, false),
                hasGallery);

        // A null ad or a failure while filling is logged as a non-fatal event instead of being
        // thrown, so the page still receives an unfilled or partly filled holder.
        try {
            if (ad == null) throw new NullPointerException("ad is null");
            holder.fillAdvertInfo(ad);
        } catch (Exception x) {
            JijiApp.app().getEventsManager().log(new Event.NonFatal(x));
        }

        // The cast relies on the holder also being a TypedViewHolder.
        return (TypedViewHolder) holder;
    }

    /**
     * Only the advert info section is refreshed, and only when the holder implements
     * IAdvertInfoView; every other section and holder is left as it was created.
     */
    @Override
    public void updateSectionView(AdSection section, TypedViewHolder holder)
    {
        if (section == AdSection.ADVERT_INFO) {
            if (holder instanceof IAdvertInfoView) {
                ((IAdvertInfoView)holder).fillAdvertInfo(ad);
            }
        }
    }

    private TypedViewHolder createAdAttributesBlock() {
        AdAttributesViewHolder holder = new AdAttributesViewHolder(
                getLayoutInflater().inflate(
                        AdAttributesViewHolder.LAYOUT,
                        parentView, false));

        List<AdAttribute> attributes = ad.getAttributes();

        // Hide attribute in list that will be shown as an icon
        if (ad.getIconAttributes() != null && !ad.getIconAttributes().isEmpty()) {
            if (attributes != null && !attributes.isEmpty()) {
                // Worked case: icon attributes named Mileage, with an attribute list of Mileage,
                // Year and Color, leaves Year and Color here.
                HashSet<String> hiddenAttributeNames = new HashSet<>(Stream.of(ad.getIconAttributes()).map(AdIconAttribute::getName).toList());
                attributes = Stream.of(attributes).filterNot(a -> hiddenAttributeNames.contains(a.getName())).toList();
            }
        }

        if (attributes != null && !attributes.isEmpty()) {
            List<AdAttribute> specificAttributes = new ArrayList<>();
            // The filter moves attributes shown separately into specificAttributes as a side
            // effect, and toList forces the stream to run before that list is read below; with
            // Year shown normally and Color shown separately, Year goes to filtered and Color to
            // specificAttributes.
            List<AdAttribute> filtered = Stream.of(attributes)
                    .filter(a -> { if (a.isDisplayedSeparately()) { specificAttributes.add(a); return false; } else { return true; } })
                    .toList();

            // Each list is shown only when it is non-empty, so an ad whose attributes are all
            // shown separately never gets an empty main list.
            if (!filtered.isEmpty()) {
                holder.showAttributes(filtered);
            }

            if (!specificAttributes.isEmpty()) {
                holder.showSpecificAttributes(specificAttributes);
            }
        }
        // The email appears only when the ad allows it and actually has one.
        if (ad.isShowEmail() && ad.getUserEmail() != null) {
            holder.showEmail(ad.getUserEmail());
        }

        // Called whatever the icon attribute list holds, including null or empty, with the loader
        // set through withIconAttributesLoader.
        holder.showIconAttributes(ad.getCategoryId(), ad.getIconAttributes(), attributeIconsLoader);

        return holder;
    }

    private TypedViewHolder createDeliveryBlock() {
        AdDeliveryInfoViewHolder holder = new AdDeliveryInfoViewHolder(
                getLayoutInflater().inflate(
                        AdDeliveryInfoViewHolder.LAYOUT,
                        parentView, false));
        holder.fill(ad);
        return holder;
    }

    private TypedViewHolder createAdDescriptionBlock() {
        AdDescriptionViewHolder holder = new AdDescriptionViewHolder(
                getLayoutInflater().inflate(
                        AdDescriptionViewHolder.LAYOUT,
                        parentView, false));
        holder.fill(ad, target, true);
        return holder;
    }

    private TypedViewHolder createRequestSellerCallbackBlock() {
        return new RequestSellerCallbackViewHolder(
                getLayoutInflater().inflate(
                        RequestSellerCallbackViewHolder.LAYOUT,
                        parentView, false),
                target);
    }

    private TypedViewHolder createBuyerAttentionBlock() {
        return new AdBuyerAttentionViewHolder(
                getLayoutInflater().inflate(
                        AdBuyerAttentionViewHolder.LAYOUT,
                        parentView, false),
                target);
    }

    private TypedViewHolder createDownloadCVBlock() {
        return new DownloadCVViewHolder(
                getLayoutInflater().inflate(
                        DownloadCVViewHolder.LAYOUT,
                        parentView, false),
                target
        );
    }

    private TypedViewHolder createSellerContactButtonsBlock() {
        return new AdSellerContactButtonsViewHolder(
                getLayoutInflater().inflate(
                        AdSellerContactButtonsViewHolder.LAYOUT,
                        parentView, false),
                target
        );
    }

    private TypedViewHolder createJijiDeliveryBlock() {
        return new JijiDeliveryViewHolder(
                getLayoutInflater().inflate(
                        JijiDeliveryViewHolder.LAYOUT,
                        parentView, false),
                target
        );
    }

    /**
     * Both the constructor and fill receive the image loader, which stays null unless
     * withImageLoader was called; the last argument is the result of a flag check.
     */
    private TypedViewHolder createSellerBlock() {
        AdSellerInfoViewHolder holder = new AdSellerInfoViewHolder(
                getLayoutInflater().inflate(
                        AdSellerInfoViewHolder.LAYOUT,
                        parentView, false),
                target,
                imageLoader,
                Flags.isActive("app_8652"));
        holder.fill(ad, imageLoader);
        return holder;
    }

    /**
     * Protected, unlike the other builders, so a subclass can replace the heading holder.
     */
    protected TypedViewHolder createSimilarAdsHeaderBlock() {
        return new ListHeadingViewHolder(
                getLayoutInflater().inflate(
                        ListHeadingViewHolder.LAYOUT,
                        parentView, false)
        );
    }

    private TypedViewHolder createPostSimilarAdBlock() {
        PostSimilarAdViewHolder holder = new PostSimilarAdViewHolder(
                getLayoutInflater().inflate(
                        PostSimilarAdViewHolder.LAYOUT,
                        parentView, false),
                target
        );
        String title;
        // Picks the button text from the top category: 47 and 110 get their own strings, and any
        // other value, including the default 0, gets the generic one.
        switch (topCategory) {
            case 47: // jobs
                title = target.getContext().getString(R.string.post_similar_job);
                break;
            case 110: // CVs
                title = target.getContext().getString(R.string.post_similar_cv);
                break;
            default:
                title = target.getContext().getString(R.string.post_similar_ad_free);
                break;
        }
        holder.setButtonText(title);
        return holder;
    }

    private TypedViewHolder createReportAbuseBlock() {
        return new ReportAdViewHolder(
                getLayoutInflater().inflate(
                        ReportAdViewHolder.LAYOUT,
                        parentView, false),
                target
        );
    }

    /**
     * The target is passed twice, as both the click listener and the input focus listener.
     */
    private TypedViewHolder createInpageChatBlock() {
        return new InpageChatViewHolder(
                getLayoutInflater().inflate(
                        InpageChatViewHolder.LAYOUT,
                        parentView, false),
                target,
                target
        );
    }

    private TypedViewHolder createValuationBlock() {
        AdvertPriceValuationAndHistoryViewHolder holder = new AdvertPriceValuationAndHistoryViewHolder(
                getLayoutInflater().inflate(
                        AdvertPriceValuationAndHistoryViewHolder.LAYOUT,
                        parentView, false),
                target
        );
        // Filled with the ad's price valuation and a flag saying whether the ad has a price
        // history.
        holder.fill(ad.getPriceValuation(), ad.hasPriceHistory());
        return holder;
    }

    private LayoutInflater getLayoutInflater() {
        return inflater;
    }
}

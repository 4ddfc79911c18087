/*
 * Builds the view holders for sections on the owner's own advert page. It handles six section
 * kinds itself and passes every other kind to the parent factory. Each builder inflates the
 * holder's LAYOUT into parentView without attaching it and wires the shared target as click
 * handler. The promo block and the similar-ads header also pick their text from topCategory, and
 * the edit panel is filled from ad before it is returned.
 */
package ng.jiji.app.pages.advert.sections;

import android.view.ViewGroup;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.pages.advert.AdSection;
import ng.jiji.app.pages.advert.interfaces.IMyAdvertView;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.cells.TypedViewHolder;

public class MyAdvertSectionViewFactory extends AdvertSectionViewFactory<IMyAdvertView> {

    public MyAdvertSectionViewFactory(ViewGroup root,
                                      Ad advert,
                                      IMyAdvertView clickTarget) {
        super(root, advert, clickTarget);
    }

    /**
     * Sections without a case here reach the superclass factory, so adding a case takes over that
     * section from the parent.
     */
    @Override
    public TypedViewHolder createAdSectionView(AdSection section) {
        switch (section) {
            case NO_ACTIVE_ADS:
                return createNoActiveAdsBlock();
            case CHANGE_PHONE_HINT:
                return createChangePhone();
            case MY_AD_UNCHANGED:
                return createUnchangedBlock();
            case SIMILAR_ADS_HEADER:
                return createSimilarAdsHeaderBlock();
            case MY_AD_EDIT_BUTTONS:
                return createAdEditButtonsBlock();
            case MY_AD_PROMO_CTR:
                return createAdPromoCtrBlock();
        }
        return super.createAdSectionView(section);
    }

    private TypedViewHolder createNoActiveAdsBlock() {
        return new NoActiveAdsViewHolder(
                inflater.inflate(NoActiveAdsViewHolder.LAYOUT, parentView, false),
                target
        );
    }

    /**
     * The text depends on topCategory. For any value other than 47 and 110, the promo title is
     * formatted with the ad's category title. For those two values it is a fixed string passed
     * through TextUtils.html.
     */
    private TypedViewHolder createAdPromoCtrBlock() {
        MyAdPromoCtrViewHolder holder = new MyAdPromoCtrViewHolder(
                inflater.inflate(MyAdPromoCtrViewHolder.LAYOUT, parentView, false),
                target
        );

        // category is hardcoded
        if (topCategory != 47 && topCategory != 110) {
            String categoryTitle = null;
            // A failing lookup is logged as a non-fatal event instead of being thrown, so the
            // block is still built. A missing or failed title becomes an empty string, so the
            // format argument is never null.
            try {
                categoryTitle = JijiApp.app().getCategoriesProvider()
                        .getCategoryTitle(ad.getCategoryId());
            } catch (Exception e) {
                JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
            }
            if (categoryTitle == null) {
                categoryTitle = "";
            }
            holder.setPromoText(parentView.getResources().getString(R.string.most_ctr_ad_promo_title, categoryTitle));
        }
        else {
            holder.setPromoText(TextUtils.html(parentView.getResources().getString(R.string.most_ctr_ad_list_promo)));
        }
        return holder;
    }

    /**
     * The same target is passed for both listener arguments, and the panel is filled with ad
     * before the holder is handed back.
     */
    private TypedViewHolder createAdEditButtonsBlock() {
        MyAdEditPanelViewHolder holder = new MyAdEditPanelViewHolder(
                inflater.inflate(MyAdEditPanelViewHolder.LAYOUT, parentView, false),
                target,
                target
        );
        holder.fill(ad);
        return holder;
    }

    private TypedViewHolder createChangePhone() {
        return new MyAdChangePhoneViewHolder(
                inflater.inflate(
                        MyAdChangePhoneViewHolder.LAYOUT, parentView, false
                ),
                target);
    }

    private TypedViewHolder createUnchangedBlock() {
        return new MyAdUnchangedViewHolder(
                inflater.inflate(
                        MyAdUnchangedViewHolder.LAYOUT, parentView, false
                ),
                target
        );
    }

    /**
     * Relies on the parent version returning a ListHeadingViewHolder; any other type would fail
     * the cast. Only topCategory 47 replaces the related-ads heading with the applied-CVs one.
     */
    @Override
    protected TypedViewHolder createSimilarAdsHeaderBlock() {
        ListHeadingViewHolder filler = (ListHeadingViewHolder) super.createSimilarAdsHeaderBlock();
        if (topCategory != 47) {
            filler.setText(R.string.your_related_ads);
        }
        else {
            filler.setText(R.string.cvs_applied_to_your_job);
        }
        return filler;
    }
}

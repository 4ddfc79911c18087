/*
 * Keeps the view holder built for each advert page section, keyed by AdSection, so later calls can
 * update or remove a section's view by key. createSectionsWithFactory builds the ordered holder
 * list from a factory. It reuses the existing main info view and top banner instead of recreating
 * them, and records each holder in the map. update and remove then act on those stored holders.
 */
package ng.jiji.app.pages.advert.views;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ng.jiji.app.pages.advert.AdSection;
import ng.jiji.app.pages.advert.sections.AdmobTopBannerViewHolder;
import ng.jiji.app.pages.advert.sections.IAdvertSectionViewFactory;
import ng.jiji.app.utils.Utils;
import ng.jiji.views.cells.TypedViewHolder;

public class AdvertSectionViewList {

    public IAdvertInfoView main;
    public AdmobTopBannerViewHolder banner;

    /**
     * At most one holder per section: a later put for the same section replaces the earlier one.
     * Entries from earlier builds stay until clear or remove.
     */
    private final Map<AdSection, TypedViewHolder> sectionViews = new HashMap<>();

    /**
     * Runs updater only when the stored holder exists and is an instance of clazz. Otherwise it
     * just logs the section name, so callers are never told that the section was skipped.
     */
    protected <SectionViewType> void update(
            AdSection section,
            Class<SectionViewType> clazz,
            Consumer<SectionViewType> updater
    ) {
        TypedViewHolder view = sectionViews.get(section);
        if (view != null && clazz.isInstance(view)) {
            updater.accept(clazz.cast(view));
        } else {
            Utils.log("No view found for " + section.toString());
        }
    }

    private <SectionViewType> SectionViewType getSection(AdSection section,
                                                         Class<SectionViewType> type) {
        TypedViewHolder view = sectionViews.get(section);
        if (
                view != null && // null check as precondition
                        type.isInstance(view) // actual type check
        ) {
            return type.cast(view);
        }
        return null;
    }

    /**
     * Only empties the map; main and banner keep their references until the next
     * createSectionsWithFactory call reassigns them.
     */
    void clear() {
        sectionViews.clear();
    }

    List<TypedViewHolder> createSectionsWithFactory(
            IAdvertSectionViewFactory factory,
            List<AdSection> sections
    ) {
        List<TypedViewHolder> result = Stream.of(sections)
                .map(section -> {
                    TypedViewHolder view;
                    // The reused info view is refreshed through the factory instead of being
                    // rebuilt, so it keeps its own state across rebuilds. The banner is reused
                    // untouched.
                    if (section == AdSection.ADVERT_INFO && main != null) {
                        factory.updateSectionView(section, (TypedViewHolder) main);
                        view = (TypedViewHolder) main;
                    }
                    else if (section == AdSection.TOP_BANNER && banner != null) {
                        view = banner;
                    }
                    else {
                        view = factory.createAdSectionView(section);
                    }
                    // A null from the factory means the section gets no view: it is not stored,
                    // and withoutNulls drops it from the result.
                    if (view != null) {
                        sectionViews.put(section, view);
                    }
                    return view;
                })
                .withoutNulls()
                .toList();
        // refresh the references to the main and banner sections
        main = getSection(AdSection.ADVERT_INFO, IAdvertInfoView.class);
        // If a section has no holder of the expected type in the map after this build, its field
        // becomes null.
        banner = getSection(AdSection.TOP_BANNER, AdmobTopBannerViewHolder.class);
        return result;
    }

    /**
     * Returns the classes of the holders actually removed, in argument order; sections with no
     * stored holder contribute nothing.
     */
    public Class[] remove(AdSection ... remove) {
        return Stream.of(remove)
                .map(sectionViews::remove)
                .withoutNulls()
                .map(TypedViewHolder::getClass)
                .toArray(Class[]::new);
    }

}

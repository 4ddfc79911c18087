/*
 * View model for the adverts row of the profile. applyParams pulls advert counts, last-viewed
 * counts and account confirmation state from the shared ProfileScopesData. getText appends the
 * total advert count to the row title. The view holder reads both count maps through the getters
 * to compute its "+N" badge.
 */
package ng.jiji.app.pages.profile_new.profile;

import android.content.Context;

import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.annimon.stream.Stream;

import java.util.Map;

import ng.jiji.app.pages.profile_new.profile_ads.AdsSection;
import ng.jiji.utils.texts.Strings;
import ng.jiji.utils.texts.TextUtils;

class ProfileAdvertsSectionViewModel extends ProfileSectionViewModel {

    /**
     * The current counts, replaced on every applyParams and null when the scopes carry no adverts
     * info.
     */
    private Map<AdsSection, Integer> counts;
    /**
     * Baseline the view holder diffs against; it is set only when the scopes supply one.
     */
    private Map<AdsSection, Integer> lastViewedCounts;

    private boolean showConfirmEmailButton = false;
    private boolean showConfirmPhoneButton = false;

    ProfileAdvertsSectionViewModel(@NonNull ProfileCardSection card,
                                   @NonNull ProfileSection section,
                                   @DrawableRes int icon,
                                   CharSequence name) {
        super(card, section, icon, name);
    }

    Map<AdsSection, Integer> getCounts() {
        return counts;
    }

    Map<AdsSection, Integer> getLastViewedCounts() {
        return lastViewedCounts;
    }

    boolean shouldShowConfirmEmailButton() {
        return showConfirmEmailButton;
    }

    boolean shouldShowConfirmPhoneButton() {
        return showConfirmPhoneButton;
    }

    @CallSuper
    @Override
    void applyParams(Context context, ProfileScopesData scopes) {
        // The base class is applied first, so super.getText() already reflects these scopes when
        // the count is appended.
        super.applyParams(context, scopes);

        final ProfileAdvertsInfo advertsInfo = scopes.getAdsInfo();
        counts = advertsInfo != null ? advertsInfo.getAdsCounts() : null;

        // Replaced only when the scopes carry last-viewed counts, so a refresh without them keeps
        // the earlier baseline and the badge is still measured against it.
        if (scopes.getLastViewedCounts() != null) {
            lastViewedCounts = scopes.getLastViewedCounts();
        }

        final ProfileAccountInfo accountInfo = scopes.getAccountInfo();
        // Without account info, both confirm flags keep their previous values, which are false
        // until first set.
        if (accountInfo != null) {
            showConfirmEmailButton = accountInfo.hasUnconfirmedEmail();
            showConfirmPhoneButton = !Strings.isNullOrEmpty(accountInfo.getUnconfirmedPhone());
        }
    }

    @Override
    CharSequence getText() {
        if (counts != null && !counts.isEmpty()) {
            // A stored ALL entry wins. Otherwise the values are summed, so counts of 3 and 2 give
            // 5.
            Integer total = counts.get(AdsSection.ALL);
            if (total == null) {
                total = Stream.of(counts.values())
                        .reduce((x, y) -> x + y)
                        .orElse(0);
            }
            // Renders as HTML: the title, then a bullet and the total in a grey font tag. A null
            // or empty map falls through to the plain title below.
            return TextUtils.htmlFormat("%s <font color=\"#99B2BF\"> • %d</font>", super.getText(), total);

        } else {
            return super.getText();
        }
    }
}

/*
 * Holds the feedback row of the profile screen. applyParams copies the feedback URL and per-kind
 * counts out of ProfileScopesData, keeps the last-viewed counts, and works out whether the user
 * has any active ads. getText adds the summed count to the base label. When the incoming data
 * lacks a part, the matching fields keep their earlier values, so a later call with partial data
 * does not clear them.
 */
package ng.jiji.app.pages.profile_new.profile;

import android.content.Context;

import androidx.annotation.Nullable;

import com.annimon.stream.Stream;

import java.util.Map;

import ng.jiji.app.pages.profile_new.profile_ads.AdsSection;
import ng.jiji.utils.texts.TextUtils;

class ProfileFeedbackSectionViewModel extends ProfileSectionViewModel {

    private String feedbackUrl;
    @Nullable
    private Map<ProfileFeedbackKind, Integer> feedbackCounts;
    @Nullable
    private Map<ProfileFeedbackKind, Integer> lastViewedFeedbackCounts;
    /**
     * Only setUrlCopied changes this; applyParams never resets it.
     */
    private boolean urlCopied = false;
    /**
     * Starts true and stays true until ads counts actually arrive.
     */
    private boolean hasActiveAds = true;

    ProfileFeedbackSectionViewModel(
        ProfileCardSection cardSection,
        ProfileSection section,
        int iconResId,
        CharSequence text
    ) {
        super(cardSection, section, iconResId, text);
    }

    @Override
    void applyParams(Context context, ProfileScopesData data) {
        super.applyParams(context, data);

        ProfileFeedbackInfo feedbackInfo = data.getFeedbackInfo();
        // A null feedback info leaves both the URL and the counts from an earlier call in place.
        if (feedbackInfo != null) {
            feedbackUrl = feedbackInfo.getFeedbackUrl();
            feedbackCounts = feedbackInfo.getFeedbackCounts();
        }

        if (data.getLastViewedFeedbackCounts() != null) {
            lastViewedFeedbackCounts = data.getLastViewedFeedbackCounts();
        }

        ProfileAdvertsInfo adsInfo = data.getAdsInfo();
        // A missing ACTIVE entry counts as no active ads. For example, ACTIVE mapped to 0 gives
        // false and ACTIVE mapped to 3 gives true.
        if (adsInfo != null && adsInfo.getAdsCounts() != null) {
            Integer activeCount = adsInfo.getAdsCounts().get(AdsSection.ACTIVE);
            hasActiveAds = activeCount != null && activeCount > 0;
        }
    }

    String getFeedbackUrl() {
        return feedbackUrl;
    }

    /**
     * Sums the values of every feedback kind, so counts 2, 1 and 0 give 3. A null or empty map
     * gives 0.
     */
    int getTotalCount() {
        return feedbackCounts == null || feedbackCounts.isEmpty()
            ? 0
            : Stream.of(feedbackCounts.values())
            .reduce((sum, count) -> sum + count)
            .orElse(0);
    }

    @Nullable
    Map<ProfileFeedbackKind, Integer> getFeedbackCounts() {
        return feedbackCounts;
    }

    @Nullable
    Map<ProfileFeedbackKind, Integer> getLastViewedFeedbackCounts() {
        return lastViewedFeedbackCounts;
    }

    boolean isUrlCopied() {
        return urlCopied;
    }

    boolean hasActiveAds() {
        return hasActiveAds;
    }

    @Override
    CharSequence getText() {
        // The suffix is added only for a positive total, so a zero total returns the plain label.
        final int count = getTotalCount();
        return count > 0
            ? TextUtils.htmlFormat("%s <font color=\"#99B2BF\"> • %d</font>", super.getText(), count)
            : super.getText();
    }

    void setUrlCopied(boolean urlCopied) {
        this.urlCopied = urlCopied;
    }
}

/*
 * Holds what the feedback section shows: the feedback link, per-kind counts, the counts at the
 * last view, whether the link was copied and whether the user has active ads. applyParams fills
 * these from a ProfileScopesData, the view holder reads them through the getters, and getText
 * appends the total count to the section title.
 */
package ng.jiji.app.pages.profile.profile;

import android.content.Context;

import com.annimon.stream.Stream;

import java.util.Map;

import ng.jiji.app.pages.profile.profile_ads.AdsSection;
import ng.jiji.utils.texts.TextUtils;

class ProfileFeedbackSectionViewModel extends ProfileSectionViewModel {

    private String feedbackUrl;
    private Map<ProfileFeedbackKind, Integer> feedbackCounts;
    private Map<ProfileFeedbackKind, Integer> lastViewedFeedbackCounts;
    /**
     * Changed only through setUrlCopied; while it is true the holder shows the confirmation label
     * instead of the ask button.
     */
    private boolean urlCopied = false;
    /**
     * Starts true, so the ask button can show before any advert counts have been applied.
     */
    private boolean hasActiveAds = true;

    ProfileFeedbackSectionViewModel(ProfileSection section, int index, CharSequence text) {
        super(section, index, text);
    }

    @Override
    void applyParams(Context context, ProfileScopesData result) {
        super.applyParams(context, result);

        ProfileFeedbackInfo info = result.getFeedbackInfo();
        // Each part is overwritten only when present, so a result without feedback, last-viewed or
        // ads data keeps the values from an earlier call.
        if (info != null) {
            feedbackUrl = info.getFeedbackUrl();
            feedbackCounts = info.getFeedbackCounts();
        }
        if (result.getLastViewedFeedbackCounts() != null) {
            lastViewedFeedbackCounts = result.getLastViewedFeedbackCounts();
        }
        ProfileAdvertsInfo advertsInfo = result.getAdsInfo();
        if (advertsInfo != null && advertsInfo.getAdsCounts() != null) {
            Integer n = advertsInfo.getAdsCounts().get(AdsSection.ACTIVE);
            // A present counts map with no ACTIVE entry, or with an ACTIVE count of zero, turns
            // this off.
            hasActiveAds = n != null && n > 0;
        }
    }

    String getFeedbackUrl() {
        return feedbackUrl;
    }

    int getTotalCount() {
        // Sums the counts of all kinds; for example {POSITIVE=3, NEGATIVE=1} gives 4. A null or
        // empty map gives 0.
        return feedbackCounts == null || feedbackCounts.isEmpty() ? 0
                : Stream.of(feedbackCounts.values()).reduce((a, b) -> a + b).orElse(0);
    }

    Map<ProfileFeedbackKind, Integer> getFeedbackCounts() {
        return feedbackCounts;
    }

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
        int n = getTotalCount();
        // A total of 4 turns the title into "<title> | 4", with the count part in a coloured font;
        // a total of zero keeps the plain title.
        return (n <= 0 ? super.getText() : TextUtils.htmlFormat(
                "%s <font color=\"#99B2BF\">| %d</font>",
                super.getText(), n));
    }

    void setUrlCopied(boolean urlCopied) {
        this.urlCopied = urlCopied;
    }

}

/*
 * Feedback categories, each pairing its JSON slug with a label string resource and a background
 * drawable resource used when rendering.
 */
package ng.jiji.app.pages.profile_new.profile;

import ng.jiji.app.R;

public enum ProfileFeedbackKind {
    POSITIVE("positive", R.string.feedback_positive, R.drawable.active_ad_bg),
    NEGATIVE("negative", R.string.feedback_negative, R.drawable.moderation_ad_bg),
    NEUTRAL("neutral", R.string.feedback_neutral, R.drawable.declined_ad_bg);

    private final String slug;
    /**
     * label and bgRes are resource ids, not text or drawables; they must be resolved through a
     * Context.
     */
    private final int label;
    private final int bgRes;

    ProfileFeedbackKind(String slug, int label, int bgRes) {
        this.slug = slug;
        this.label = label;
        this.bgRes = bgRes;
    }

    public String getSlug() {
        return slug;
    }

    public int getLabel() {
        return label;
    }

    public int getBackgroundResource() {
        return bgRes;
    }

}

/*
 * Enumerates the three feedback ratings, good, neutral and bad. Each value binds a lower-case slug
 * to the string, icon, background, colour and view id used to draw and select that rating. The
 * page's click handler matches the same three view ids and reads the rating back from the clicked
 * view's tag.
 */
package ng.jiji.app.pages.opinions;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import ng.jiji.app.R;

public enum OpinionRating {
    GOOD(
            "good",
            R.string.feedback_positive,
            R.drawable.ic_positive,
            R.drawable.green_bordered_sel,
            R.color.green,
            R.id.rating_positive
    ),
    NEUTRAL(
            "neutral",
            R.string.feedback_neutral,
            R.drawable.ic_neutral,
            R.drawable.orange_bordered_sel,
            R.color.orange_button,
            R.id.rating_neutral
    ),
    BAD(
            "bad",
            R.string.feedback_negative,
            R.drawable.ic_negative,
            R.drawable.red_bordered,
            R.color.red_button,
            R.id.rating_negative
    );

    /**
     * Plain string key such as "good"; every other field is an Android resource id.
     */
    private final String slug;

    @StringRes
    private final int label;
    @DrawableRes
    private final int iconsRes;
    @DrawableRes
    private final int backgroundsRes;
    @ColorRes
    private final int colorRes;

    @IdRes
    private final int viewId;

    /**
     * Constructor arguments keep the order slug, label, icon, background, colour, view id, which
     * each constant above follows.
     */
    OpinionRating(String slug, @StringRes int label, @DrawableRes int iconsRes, @DrawableRes int backgroundsRes, @ColorRes int colorRes, @IdRes int viewId) {
        this.slug = slug;
        this.label = label;
        this.iconsRes = iconsRes;
        this.backgroundsRes = backgroundsRes;
        this.colorRes = colorRes;
        this.viewId = viewId;
    }

    public String getSlug() {
        return slug;
    }

    public int getLabel() {
        return label;
    }

    public int getBackgroundsRes() {
        return backgroundsRes;
    }

    public int getColorRes() {
        return colorRes;
    }

    public int getIconsRes() {
        return iconsRes;
    }

    /**
     * Returns the layout id of the rating's button, not the enum ordinal; GOOD gives
     * R.id.rating_positive.
     */
    public int getId() {
        return viewId;
    }
}

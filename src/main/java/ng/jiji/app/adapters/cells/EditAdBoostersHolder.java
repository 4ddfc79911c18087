/*
 * Cell for a user's own ad in an editable list. It fills the base ad fields, then a status label,
 * a row of stat labels and the image, and it shows a created or renewed date instead of the base
 * region. The apply-booster view shares the click listener and carries the ad as its tag. The
 * two-argument fillAd is the full entry point, and the one-argument override only adds that tag.
 */
package ng.jiji.app.adapters.cells;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad_editable.AdEditableItem;
import ng.jiji.imageloader.IImageLoaderHelper;
import ng.jiji.views.layouts.FlowLimitedLayout;

public class EditAdBoostersHolder extends BaseAdViewHolder {

    public static final int LAYOUT = R.layout.item_ad_boosters;
    public static final int LAYOUT_SOURCE = R.layout.item_ad_boosters_source;

    private ImageView image;
    private TextView status;
    private View applyBooster;

    private FlowLimitedLayout statsLayout;

    public EditAdBoostersHolder(View view, View.OnClickListener listener) {
        super(view);

        image = (ImageView) view.findViewById(R.id.adImage);

        applyBooster = view.findViewById(R.id.apply_booster);
        if (applyBooster != null) {
            applyBooster.setOnClickListener(listener);
        }

        statsLayout = view.findViewById(R.id.stats_layout);
        status = view.findViewById(R.id.adStatus);
    }

    @Override
    public void fillAd(final AdItem value) {
        super.fillAd(value);

        // The tag is set after super.fillAd returns, whether or not the base fill skipped its
        // work, so the button always points at the current ad.
        if (applyBooster != null) applyBooster.setTag(value);
    }

    public void fillAd(AdEditableItem value, IImageLoaderHelper imageHelper) {
        // The cast selects the one-argument overload, so the base fields and booster tag are
        // filled before the stats and status.
        fillAd((AdItem) value);

        fillAdStats(value);

        if (status != null) {
            // Any non-null status other than "active" (in any case) is shown as is in orange. A
            // null or "active" status is green, and a null status is shown as "active".
            if (value.getStatus() != null && !"active"
                    .equalsIgnoreCase(value.getStatus())) {
                status.setTextColor(ContextCompat.getColor(status.getContext(), R.color.orange));
                status.setText(value.getStatus());
            } else {
                status.setTextColor(ContextCompat.getColor(status.getContext(), R.color.green));
                status.setText(value.getStatus() != null ? value.getStatus() : "active");
            }
        }

        if (image != null) {
            imageHelper.getImageLoader().loadImageUrl(value.getImgUrl(), image,
                ImageView.ScaleType.CENTER_CROP, R.drawable.default_no, ImageView.ScaleType.CENTER_INSIDE,
                    imageHelper.getImageBestSize());
        }
    }

    /**
     * Reconciles the layout's children with the cached stat texts and reuses existing TextViews.
     * For example, with 2 children and 4 stats, the 2 are updated and 2 more are inflated. With 5
     * children and 3 stats, 3 are updated, then at i = 3 two views are removed and the loop stops.
     * Every existing child must be a TextView, as the block_ad_stat layout gives.
     */
    private void fillAdStats(AdEditableItem value) {
        if (value.getStats() == null) {
            statsLayout.setVisibility(View.GONE);
        } else {
            List<CharSequence> statsCache = value.getStats().getCache();
            if (statsCache.isEmpty()) {
                statsLayout.setVisibility(View.GONE);
            } else {
                final int existingChildren = statsLayout.getChildCount();
                final int totalChildren = Math.max(existingChildren, statsCache.size());

                LayoutInflater inflater = null;
                for (int i = 0; i < totalChildren; ++i) {
                    if (i >= statsCache.size()) {
                        // less stats than child views
                        statsLayout.removeViews(i, totalChildren - i);
                        break;
                    }
                    else if (i < existingChildren) {
                        // reuse existing views
                        TextView statItemTextView = (TextView)statsLayout.getChildAt(i);
                        statItemTextView.setText(statsCache.get(i));
                    }
                    else {
                        // add more views
                        if (inflater == null) inflater = LayoutInflater.from(statsLayout.getContext());
                        TextView statItemTextView = (TextView)inflater.inflate(R.layout.block_ad_stat, statsLayout, false);
                        statItemTextView.setText(statsCache.get(i));
                        statsLayout.addView(statItemTextView);
                    }
                }
                statsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void fillLocationAndDate(AdItem item) {
        // For editable items, an ad with status exactly "active" and a non-empty edit date shows
        // its renewal date. Otherwise the creation date is shown if present, and the text is
        // cleared if not.
        if (item instanceof AdEditableItem) {
            AdEditableItem value = (AdEditableItem)item;
            if ("active".equals(item.getStatus())
                && value.getDateEdited() != null && !value.getDateEdited().isEmpty()) {
                // renewed ad date
                placeDate.setText("Renewed on " + value.getDateEdited());
            }
            else if (value.getDateCreated() != null) {
                placeDate.setText("Created on " + value.getDateCreated());
            }
            else {
                placeDate.setText(null);
            }
        }
        else {
            // Other items show their place-and-date text instead of the base region.
            placeDate.setText(item.getPlaceDate());
        }
    }
}

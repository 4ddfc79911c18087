package ng.jiji.app.adapters.cells;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad_editable.AdEditableItem;
import ng.jiji.bl_entities.ad_editable.AdOwnerAction;
import ng.jiji.bl_entities.ad_editable.AdViewStats;
import ng.jiji.imageloader.IImageLoaderHelper;
import ng.jiji.imageloader.IRetriableImageView;
import ng.jiji.views.layouts.FlowLimitedLayout;

/**
 * Row for one of the user's own ads. Tags on the clickable views carry the ad so that one shared
 * listener can act on it.
 */
public class EditAdHolder extends BaseAdViewHolder {

    public static final int LAYOUT = R.layout.item_ad_editable;

    private final View.OnClickListener listener;

    private final View edit;
    private final TextView close;
    private final FlowLimitedLayout statsLayout;
    private final FlowLimitedLayout declineLayout;
    private final View topad;
    private final View seeOriginal;
    private final TextView renew;
    private final TextView status;
    private final ImageView image;
    private final View moveBooster;
    private final TextView statusReason;
    private final TextView statusReasonDetails;

    public EditAdHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        this.listener = listener;

        this.edit = itemView.findViewById(R.id.edit);
        this.close = (TextView) itemView.findViewById(R.id.close);
        this.statsLayout = (FlowLimitedLayout) itemView.findViewById(R.id.stats_layout);
        this.declineLayout = (FlowLimitedLayout) itemView.findViewById(R.id.decline_reasons);
        this.topad = itemView.findViewById(R.id.topad);
        this.seeOriginal = itemView.findViewById(R.id.see_original);
        this.renew = (TextView) itemView.findViewById(R.id.renew);
        this.status = (TextView) itemView.findViewById(R.id.adStatus);
        this.image = (ImageView) itemView.findViewById(R.id.adImage);
        this.moveBooster = itemView.findViewById(R.id.move_booster);
        this.statusReason = (TextView) itemView.findViewById(R.id.status_reason);
        this.statusReasonDetails = (TextView) itemView.findViewById(R.id.status_reason_details);

        // One listener serves every action. The listener tells the source apart by view id, and by
        // the tag set in fillAd.
        for (View v : new View[] {seeOriginal, renew, topad, edit, close, moveBooster, itemView}) {
            v.setOnClickListener(listener);
        }

    }

    /**
     * Binds the text fields first, then starts the image load, so the text is in place even while
     * the image is pending.
     */
    public void fillAd(AdItem adItem, IImageLoaderHelper imageLoader) {
        fillAd(adItem);
        if (image != null) {
            // Gives a retriable view the loader it needs to retry a failed load by itself.
            if (image instanceof IRetriableImageView) {
                ((IRetriableImageView) image).setImageReloader(imageLoader);
            }
            imageLoader.getImageLoader()
                    .load(adItem.getImgUrl())
                    .at(adItem.getListPosition())
                    .lowPriority(false)
                    .placeHolder(adItem.getBlurredImageHash(),
                            R.drawable.default_no, ImageView.ScaleType.CENTER_INSIDE)
                    .width(imageLoader.getImageBestSize())
                    .errorState(true)
                    .scale(ImageView.ScaleType.CENTER_CROP)
                    .intoView(image);
        }
    }

    @Override
    public void fillAd(AdItem adItem) {
        super.fillAd(adItem);

        // Holders are reused across rows, so every tag is reset on each bind to point at the
        // current ad.
        edit.setTag(adItem);
        close.setTag(adItem);
        statsLayout.setTag(adItem);
        topad.setTag(adItem);
        renew.setTag(adItem);
        itemView.setTag(adItem);
        moveBooster.setTag(adItem);
        if (adItem instanceof AdEditableItem) {
            fillMyAd((AdEditableItem) adItem);
        }
    }

    @Override
    protected boolean forceRedraw() {
        return true;
    }

    public View getRenew() {
        return renew;
    }

    public View getTopad() {
        return topad;
    }

    /**
     * Each button group shows at most one action, in fixed precedence. CLOSE wins over DELETE.
     * PUBLISH wins over REACTIVATE, which wins over RENEW. With none of them, the view is hidden.
     */
    private void setupButtons(AdEditableItem item) {
        Set<AdOwnerAction> actions = item.getAvailableActions();

        if (actions.contains(AdOwnerAction.CLOSE)) {
            close.setText(R.string.ad_close);
            close.setTextColor(ContextCompat.getColor(close.getContext(), R.color.green));
            close.setBackgroundResource(R.drawable.rect_ripple);
            close.setVisibility(View.VISIBLE);
        } else if (actions.contains(AdOwnerAction.DELETE)) {
            close.setText(R.string.ad_delete);
            close.setTextColor(ContextCompat.getColor(close.getContext(), R.color.red_button));
            close.setBackgroundResource(R.drawable.rect_ripple_red);
            close.setVisibility(View.VISIBLE);
        } else {
            close.setVisibility(View.GONE);
        }

        // An id of 0 or less counts as no original. The tag here is the id, not the ad.
        if (actions.contains(AdOwnerAction.SEE_ORIGINAL)
                && (item.getOriginalAdvertId() > 0)) {
            seeOriginal.setTag(item.getOriginalAdvertId());
            seeOriginal.setVisibility(View.VISIBLE);
        } else {
            seeOriginal.setVisibility(View.GONE);
        }

        if (actions.contains(AdOwnerAction.PUBLISH)) {
            renew.setEnabled(true);
            renew.setText(R.string.publish);
            renew.setVisibility(View.VISIBLE);

        } else if (actions.contains(AdOwnerAction.REACTIVATE)) {
            renew.setEnabled(true);
            renew.setText(R.string.reactivate);
            renew.setVisibility(View.VISIBLE);
        } else if (actions.contains(AdOwnerAction.RENEW)) {
            renew.setEnabled(true);
            renew.setText(R.string.renew);
            renew.setVisibility(View.VISIBLE);
        } else {
            renew.setVisibility(View.GONE);
        }

        if (actions.contains(AdOwnerAction.TOP)) {
            topad.setVisibility(View.VISIBLE);
            if (!item.isTop()) {
                ((TextView) topad).setText(R.string.top_ad);
                topad.setBackgroundResource(R.drawable.red_bordered);
            } else {
                // An ad that is already top hides renew, so this must run after the renew block.
                // With topsCount 2 the label reads "Get 3 X Top".
                renew.setVisibility(View.GONE);
                ((TextView) topad).setText(String.format("Get %s X Top", item.getTopsCount() + 1));
                topad.setBackgroundResource(R.drawable.red_bordered_multitop);
            }
        } else {
            topad.setVisibility(View.GONE);
        }

        if (actions.contains(AdOwnerAction.MOVE_BOOSTER) && item.getBoostersCount() > 0){
            moveBooster.setVisibility(View.VISIBLE);
        } else {
            moveBooster.setVisibility(View.GONE);
        }
    }

    private void fillMyAd(AdEditableItem item) {
        setupButtons(item);
        // A missing status counts as active when choosing stats, draft and decline blocks. The
        // status label itself is still hidden for it further down.
        String advertStatus = item.getStatus() == null ? "active" : item.getStatus();
        if ("active".equals(advertStatus)) {
            fillAdStats(item);
        } else {
            statsLayout.setVisibility(View.GONE);
        }

        // This runs before the decline block, so for a non-draft ad the reason views start hidden
        // and only fillDeclineReasons can show them again.
        if ("draft".equals(advertStatus)) {
            fillDraftReason(item);
        } else {
            statusReason.setVisibility(View.GONE);
            statusReasonDetails.setVisibility(View.GONE);
        }

        if ("declined".equals(advertStatus)) {
            fillDeclineReasons(item.getDeclineReasons());
        } else {
            declineLayout.setVisibility(View.GONE);
        }

        if (item.getStatus() == null) {
            status.setVisibility(View.GONE);
        } else {
            this.status.setText(item.getStatus());
            int color;
            // Unknown status strings fall through to the active colour.
            switch (item.getStatus()) {
                case "closed":
                case "draft":
                case "declined":
                    color = R.color.text_forth;
                    break;
                case "reviewing":
                case "on moderation":
                    color = R.color.orange;
                    break;
                case "duplicate":
                case "prohibited":
                case "spam":
                    color = R.color.red_bright;
                    break;
                case "active":
                default:
                    color = R.color.green;
            }
            status.setTextColor(ContextCompat.getColor(status.getContext(), color));
            status.setVisibility(View.VISIBLE);
        }

        // Runs after the colouring, so the phone warning replaces the status text but keeps its
        // colour, and shows even when the status is null.
        if (JijiApp.app().getProfileManager().isUserUnreachable()) {
            status.setVisibility(View.VISIBLE);
            status.setText(R.string.change_phone);
        }
        // Runs last, so only the boosters count decides this, whatever setupButtons chose from
        // MOVE_BOOSTER.
        moveBooster.setVisibility(item.getBoostersCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void fillDraftReason(AdEditableItem item) {
        if (item.getDraftReason() != null && !item.getDraftReason().isEmpty()) {
            statusReason.setVisibility(View.VISIBLE);
            statusReason.setText(item.getDraftReason());
            statusReason.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tab_draft_ad, 0, 0, 0);
            statusReason.setTextColor(ContextCompat.getColor(statusReason.getContext(), R.color.text));
            statusReasonDetails.setVisibility(View.GONE);
        } else {
            statusReason.setVisibility(View.GONE);
            statusReasonDetails.setVisibility(View.GONE);
        }
    }

    @Override
    protected void fillLocationAndDate(final AdItem ai) {
        if (ai instanceof AdEditableItem) {
            final AdEditableItem item = (AdEditableItem) ai;
            // Only active ads show the edit date. All others fall back to the creation date, or to
            // no text.
            if ("active".equals(ai.getStatus()) && item.getDateEdited() != null && !item.getDateEdited().isEmpty()) {
                // Three letters, a space and one or two digits, such as "Mar 5", reads "Renewed on
                // Mar 5". Other text such as "yesterday" reads "Renewed yesterday".
                boolean isDate = item.getDateEdited().matches("[a-zA-Z]{3} \\d{1,2}");
                placeDate.setText(String.format(Locale.US, "Renewed%s %s", isDate ? " on" : "", item.getDateEdited()));
            } else if (item.getDateCreated() != null && !item.getDateCreated().isEmpty()) {
                boolean isDate = item.getDateCreated().matches("[a-zA-Z]{3} \\d{1,2}");
                placeDate.setText(String.format(Locale.US, "Created%s %s", isDate ? " on" : "", item.getDateCreated()));
            } else {
                placeDate.setText(null);
            }
        } else {
            placeDate.setText(ai.getPlaceDate());
        }
    }

    private void fillDeclineReasons(List<String> reasons) {
        // With no reasons the status reason views stay hidden, as set earlier in fillMyAd.
        if (reasons == null || reasons.isEmpty()) {
            declineLayout.setVisibility(View.GONE);
            return;
        }

        statusReason.setText(R.string.ad_is_declined);
        statusReason.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tab_declined_ad, 0, 0, 0);
        statusReason.setTextColor(ContextCompat.getColor(statusReason.getContext(), R.color.red_bright));
        statusReason.setVisibility(View.VISIBLE);

        // One reason gives "1 mistake". Two or more give "2 mistakes".
        statusReasonDetails.setText(String.format(Locale.US, "You have %d mistake%s to edit in your advert. Please, check and correct:", reasons.size(), reasons.size() > 1 ? "s" : ""));
        statusReasonDetails.setTextColor(ContextCompat.getColor(statusReason.getContext(), R.color.red_bright));
        statusReasonDetails.setVisibility(View.VISIBLE);

        // Existing rows are reused and the rest inflated. With 5 rows and 2 reasons, rows 0 and 1
        // get the text and 3 rows from index 2 are removed. The inflater is created only if a row
        // is missing.
        int count = declineLayout.getChildCount();
        int n = reasons.size();
        LayoutInflater inflater = null;
        for (int i = 0; i < n; ++i) {
            if (i < count) {
                TextView tv = (TextView) declineLayout.getChildAt(i);
                tv.setText(reasons.get(i));
            } else {
                if (inflater == null) {
                    inflater = LayoutInflater.from(declineLayout.getContext());
                }
                TextView tv = (TextView) inflater.inflate(R.layout.block_decline_reason,
                        declineLayout, false);
                tv.setText(reasons.get(i));
                declineLayout.addView(tv);
            }
        }
        if (count > n) {
            declineLayout.removeViews(n, count - n);
        }
        declineLayout.setVisibility(View.VISIBLE);
    }

    private void fillAdStats(AdEditableItem item) {
        AdViewStats stats = item.getStats();
        if (stats == null) {
            statsLayout.setVisibility(View.GONE);
            return;
        }
        final List<CharSequence> cache = stats.getCache();
        if (cache.isEmpty()) {
            statsLayout.setVisibility(View.GONE);
            return;
        }

        // Same reuse as the decline list. Only newly inflated rows get the listener; reused rows
        // keep the one set when they were created.
        int count = statsLayout.getChildCount();
        int n = cache.size();
        LayoutInflater inflater = null;
        for (int i = 0; i < n; ++i) {
            if (i < count) {
                TextView tv = (TextView) statsLayout.getChildAt(i);
                // The tag is refreshed on reused rows, because the holder may have shown another
                // ad before.
                tv.setTag(item);
                tv.setText(cache.get(i));
            } else {
                if (inflater == null) {
                    inflater = LayoutInflater.from(statsLayout.getContext());
                }
                TextView tv = (TextView) inflater.inflate(R.layout.block_ad_stat,
                        statsLayout, false);
                tv.setOnClickListener(listener);
                tv.setTag(item);
                tv.setText(cache.get(i));
                statsLayout.addView(tv);
            }
        }
        if (count > n) {
            statsLayout.removeViews(n, count - n);
        }
        statsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void fillPremiumBadges(AdItem adItem) {
        // The badge label is changed before super renders it, so this must come first. With 3 tops
        // the label reads "3X TOP until Mar 05".
        if (adItem.getTopsCount() > 0
                && adItem.getBadge() != null
                && adItem instanceof AdEditableItem
        ) {
            final AdEditableItem item = (AdEditableItem) adItem;
            try {
                final String expireDateString = item.getTopExpireDate();
                final String slug = item.getBadge().getSlug();
                if (expireDateString != null && slug != null
                        && slug.toLowerCase().contains("top")
                ) {
                    if (adItem.getTopsCount() > 1) {
                        item.getBadge().setLabel(
                                String.format(Locale.US, "%sX TOP until %s",
                                        adItem.getTopsCount(),
                                        formatTopExpireDate(expireDateString)
                                )
                        );
                    } else {
                        item.getBadge().setLabel(
                                String.format(Locale.US, "TOP until %s",
                                        formatTopExpireDate(expireDateString))
                        );
                    }
                }

            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        super.fillPremiumBadges(adItem);
    }

    /**
     * Created on first use and then shared by all holders.
     */
    private static DateFormat ddmmFormat = null;

    private static DateFormat getDDMMFormat() {
        if (ddmmFormat == null) {
            ddmmFormat = new SimpleDateFormat("MMM dd", Locale.US);
        }
        return ddmmFormat;
    }

    private static String formatTopExpireDate(String expireDateString) {
        if (expireDateString == null) {
            return "";
        }
        try {
            // short values are already formatted for display
            if (expireDateString.length() <= 6) {
                return expireDateString;
            }

            // Values this pattern cannot parse drop to the catch and are shown as given. Parsed
            // ones become a short month and two-digit day, such as "Mar 05".
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            final Date date = format.parse(expireDateString);

            return getDDMMFormat().format(date);

        } catch (Exception e) {
            e.printStackTrace();
            return expireDateString;
        }
    }

}

package ng.jiji.app.pages.advert.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ng.jiji.app.R;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.app.pages.opinions.base.OpinionItemViewHolder;
import ng.jiji.app.pages.opinions.base.OpinionsAdapter;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.cells.TypedViewHolder;

import org.json.JSONObject;

public class AdSellerInfoViewHolder extends TypedViewHolder implements IAdSellerInfoView {
    static final int LAYOUT = R.layout.block_advert_profile;

    private ViewGroup feedbackBlock;
    private LinearLayout feedbackParent;
    private View profileContainer;
    private TextView profileLastSeen;
    private TextView profileViews;
    private TextView profileName;
    private ImageView profileAvatar;
    private TextView profileRegistered;
    private View sellerAdsBlock;
    private OtherSellerAdsAdapter sellerAdsAdapter;

    private Map<OpinionItem, OpinionItemViewHolder> opinionViewMap = new HashMap<>();

    private View.OnClickListener listener;

    /**
     * Every tap target (item, profile, panel, feedback buttons, seller ads) shares one listener,
     * which must tell them apart by view.
     */
    AdSellerInfoViewHolder(
            @NonNull View itemView,
            @NonNull View.OnClickListener clickListener,
            @NonNull ImageLoader imageLoader,
            boolean withSellerAds
    ) {
        super(itemView, LAYOUT);
        listener = clickListener;
        itemView.setOnClickListener(clickListener);

        // USER INFO
        feedbackBlock = itemView.findViewById(R.id.profile_rating);
        feedbackParent = itemView.findViewById(R.id.profile_feedback);

        profileContainer = itemView.findViewById(R.id.profile);
        profileContainer.setOnClickListener(clickListener);
        itemView.findViewById(R.id.profile_panel).setOnClickListener(clickListener);

        profileLastSeen = itemView.findViewById(R.id.profile_last_seen);
        profileViews = itemView.findViewById(R.id.profile_views);
        profileName = itemView.findViewById(R.id.profile_name);
        profileAvatar = itemView.findViewById(R.id.profile_photo);
        profileRegistered = itemView.findViewById(R.id.profile_registered);

        sellerAdsBlock = itemView.findViewById(R.id.seller_ads_block);
        // The adapter exists only when withSellerAds is true. The block starts hidden in both
        // cases until showSellerAds receives ads.
        if (withSellerAds) {
            RecyclerView sellerAdsList = itemView.findViewById(R.id.seller_ads_list);
            sellerAdsList.setNestedScrollingEnabled(true);
            sellerAdsList.setLayoutManager(new LinearLayoutManager(
                    itemView.getContext(), LinearLayoutManager.HORIZONTAL, false
            ));
            sellerAdsAdapter = new OtherSellerAdsAdapter(itemView.getContext(), imageLoader, clickListener);
            sellerAdsList.setAdapter(sellerAdsAdapter);
            sellerAdsBlock.setVisibility(View.GONE);
        } else {
            sellerAdsBlock.setVisibility(View.GONE);
        }
    }

    /**
     * The item is shown only when the ad carries a user name. Each optional row is hidden when its
     * value is null.
     */
    void fill(@NonNull Ad advert, @NonNull ImageLoader imageLoader) {
        if (profileContainer == null) {
            return;
        }

        if (advert.getUserName() == null) {
            // we have no user info to show
            profileContainer.setVisibility(View.GONE);
            itemView.setVisibility(View.GONE);
            return;
        } else {
            profileContainer.setVisibility(View.VISIBLE);
            itemView.setVisibility(View.VISIBLE);
        }

        if (profileLastSeen != null) {
            if (advert.getLastSeen() != null) {
                profileLastSeen.setText(TextUtils.htmlFormat("Last seen: <b>%s</b>", advert.getLastSeen()));
                profileLastSeen.setVisibility(View.VISIBLE);
            } else {
                profileLastSeen.setVisibility(View.GONE);
            }
        }

        if (profileViews != null) {
            if (advert.getPageViews() != null) {
                try {
                    profileViews.setText(TextUtils.htmlFormat("<b>%s</b> views", advert.getPageViews()));
                    profileViews.setVisibility(View.VISIBLE);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            } else {
                profileViews.setVisibility(View.GONE);
            }
        }

        if (profileName != null) {
            if (advert.getUserName() != null) {
                profileName.setText(TextUtils.capitalizeString(advert.getUserName()));
                profileName.setTag(advert.getUserName());

                try {
                    if (advert.isUserVerified()) {
                        profileName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.verified_icon, 0, 0, 0);
                    } else {
                        profileName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        // Without the verified icon, a left padding takes the icon's place.
                        profileName.setPadding(
                                profileName.getResources().getDimensionPixelSize(R.dimen.verified_dummy_padding),
                                0, 0, 0
                        );
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }

                // Ads with no positive user id get the plain text colour.
                if (advert.getUserId() <= 0) {
                    profileName.setTextColor(profileName.getResources().getColor(R.color.text));
                }

                profileName.setVisibility(View.VISIBLE);
            } else {
                profileName.setVisibility(View.GONE);
            }
        }

        // The avatar is left untouched when the URL is null, so a previous image may remain.
        if (profileAvatar != null && advert.getUserAvatarUrl() != null) {
            imageLoader.load(ApiPrefs.fixAvatar(advert.getUserAvatarUrl()))
                    .at(0)
                    .lowPriority(false)
                    .placeHolder(R.drawable.profile, ImageView.ScaleType.CENTER_CROP)
                    .width(profileAvatar.getResources().getDimensionPixelSize(R.dimen.default_bar_height))
                    .intoView(profileAvatar);
        }

        if (profileRegistered != null) {
            String reg = advert.getUserRegistrationDate();
            if (reg == null) {
                profileRegistered.setVisibility(View.GONE);
            } else {
                profileRegistered.setVisibility(View.VISIBLE);
                profileRegistered.setText(TextUtils.htmlFormat("Registered: <b>%s</b>", reg));
            }
        }
    }

    @Override
    public void fillUserRatingInfo(@Nullable JSONObject ratings) {
        // A null rating leaves the previous count text unchanged.
        if (ratings == null) return;

        final TextView feedbackCountView = feedbackBlock.findViewById(R.id.feedback_count);

        // Missing keys count as zero. For example, 3 good, 1 neutral and 0 bad gives "4".
        int good = ratings.optInt("good", 0),
                neutral = ratings.optInt("neutral", 0),
                bad = ratings.optInt("bad", 0);
        int feedbackCount = good + neutral + bad;
        if (feedbackCount > 0) {
            feedbackCountView.setText(feedbackCountView.getResources().getString(R.string.feedback_count_tmpl, feedbackCount + ""));
        } else {
            feedbackCountView.setText(R.string.no_feedback_yet);
        }
    }

    @Override
    public View getFeedbackViewForHint() {
        // Returns the first rendered opinion, or null when none has been added yet.
        if (feedbackParent != null && feedbackParent.getChildCount() > 0)
            return feedbackParent.getChildAt(0);
        else return null;
    }

    /**
     * Rebuilds the list from scratch. At most 6 opinions are shown, each with at most one reply.
     */
    @Override
    public void fillUserFeedbackInfo(
            @Nullable List<OpinionItem> feedback, @NonNull ImageLoader imageLoader,
            int adShownId, boolean isChecked
    ) {
        View leaveFeedbackButton = feedbackBlock.findViewById(R.id.leave_feedback);
        leaveFeedbackButton.setOnClickListener(listener);

        feedbackParent.removeAllViews();
        View viewAllButton = feedbackBlock.findViewById(R.id.feedback_view_all);
        viewAllButton.setOnClickListener(listener);
        if (feedback != null && !feedback.isEmpty()) {
            feedbackBlock.findViewById(R.id.feedback_header).setVisibility(View.VISIBLE);
            viewAllButton.setVisibility(View.VISIBLE);
            final LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            int i = 0;
            for (OpinionItem item : feedback) {
                int layout = OpinionsAdapter.getOpinionLayout(item);
                View convertView = inflater.inflate(layout, feedbackParent, false);
                OpinionItemViewHolder holder =
                        OpinionsAdapter.createOpinionViewHolder(convertView, layout, 2, listener);
                // An opinion with no holder is skipped and does not count toward the limit.
                if (holder == null) continue;

                holder.setMaxReplies(1);
                holder.fill(item, imageLoader, i);
                // Keeps the holder so updateOpinionLikes can refresh this opinion later. The
                // lookup relies on OpinionItem equality.
                opinionViewMap.put(item, holder);

                feedbackParent.addView(convertView);

                if (++i >= 6) {
                    break;
                }
            }

            // The leave-feedback button stays visible only when fewer than 2 opinions were
            // rendered.
            leaveFeedbackButton.setVisibility(i < 2 ? View.VISIBLE : View.GONE);
            feedbackParent.setVisibility(View.VISIBLE);
        } else {
            feedbackBlock.findViewById(R.id.feedback_header).setVisibility(View.GONE);
            viewAllButton.setVisibility(View.GONE);
            feedbackParent.setVisibility(View.GONE);
            leaveFeedbackButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideFeedbackAndRating() {
        feedbackBlock.setVisibility(View.GONE);
        feedbackParent.setVisibility(View.GONE);
    }

    /**
     * A non-empty list requires the holder to be built with withSellerAds, the only path that
     * creates the adapter.
     */
    @Override
    public void showSellerAds(@Nullable List<AdItem> ads, boolean premium, CharSequence priceText) {
        if (ads == null || ads.isEmpty()) {
            sellerAdsBlock.setVisibility(View.GONE);
        } else {
            sellerAdsBlock.setVisibility(View.VISIBLE);
            sellerAdsAdapter.setData(ads, premium, priceText);
        }
    }

    @Override
    public void updateOpinionLikes(@NonNull OpinionItem opinion) {
        // Opinions not rendered by fillUserFeedbackInfo have no holder and are ignored.
        OpinionItemViewHolder holder = opinionViewMap.get(opinion);
        if (holder != null) {
            holder.showLikeChanged(opinion);
        }
    }
}

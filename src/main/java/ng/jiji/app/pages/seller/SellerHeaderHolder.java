package ng.jiji.app.pages.seller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.app.adapters.AdvertAdapter;
import ng.jiji.views.cells.StaticViewHolder;

/**
 * The seller page's profile header: photo, name, last seen and registration, the web site link,
 * the ads, followers and followings counts, and the follow and call buttons. Clicks go to the
 * page.
 */
class SellerHeaderHolder extends StaticViewHolder {

    public static final int LAYOUT = R.layout.block_seller_profile_header;

    private final ImageView photoView;
    private final TextView nameView;
    private final TextView lastSeenView;
    private final TextView registeredView;
    private final TextView webSiteView;
    private final TextView adsCountView;
    private final TextView followersView;
    private final TextView followingsView;
    private final TextView followButton;
    private final TextView callButton;

    SellerHeaderHolder(ViewGroup list, View.OnClickListener clickListener) {
        super(LayoutInflater.from(list.getContext()).inflate(LAYOUT, list, false), LAYOUT);
        photoView = itemView.findViewById(R.id.profile_photo);
        nameView = itemView.findViewById(R.id.profile_name);
        lastSeenView = itemView.findViewById(R.id.profile_last_seen);
        registeredView = itemView.findViewById(R.id.profile_registered);
        webSiteView = itemView.findViewById(R.id.web_site_link);
        adsCountView = itemView.findViewById(R.id.ads_count_block);
        followersView = itemView.findViewById(R.id.followers_block);
        followingsView = itemView.findViewById(R.id.following_block);
        followButton = itemView.findViewById(R.id.follow);
        callButton = itemView.findViewById(R.id.profile_call);

        webSiteView.setOnClickListener(clickListener);
        adsCountView.setOnClickListener(clickListener);
        followersView.setOnClickListener(clickListener);
        followingsView.setOnClickListener(clickListener);
        followButton.setOnClickListener(clickListener);
        callButton.setOnClickListener(clickListener);
    }

    /**
     * The web site view and the call button carry the profile and the phone as tags, for the
     * page's click handlers.
     */
    void showProfileInfo(SellerProfileInfo profile, AdvertAdapter adapter, View.OnLongClickListener webSiteLongClick) {
        nameView.setText(profile.getUserName());
        showOptional(lastSeenView, profile.getLastSeen() == null ? null : "Last seen " + profile.getLastSeen());
        showOptional(registeredView, profile.getRegistered() == null ? null : "Registered " + profile.getRegistered());

        showOptional(webSiteView, profile.getWebSiteLink());
        webSiteView.setTag(profile);
        webSiteView.setOnLongClickListener(webSiteLongClick);

        adsCountView.setText(adsCountView.getResources().getQuantityString(
                R.plurals.pages1_seller_ads_count, profile.getAdsCount(), profile.getAdsCount()));
        showFollowersCount(profile);
        followingsView.setText(profile.getFollowingsCount() + " following");

        callButton.setVisibility(profile.getPhone() == null ? View.GONE : View.VISIBLE);
        callButton.setTag(profile.getPhone());

        String avatar = profile.getAvatarUrl();
        if (avatar != null && !avatar.isEmpty() && adapter != null) {
            adapter.getImageLoader().loadImageUrl(avatar, photoView, ImageView.ScaleType.CENTER_CROP,
                    R.drawable.profile, ImageView.ScaleType.CENTER_CROP,
                    photoView.getResources().getDimensionPixelSize(R.dimen.image_thumb_size));
        } else {
            photoView.setImageResource(R.drawable.profile);
        }
    }

    void showFollowersCount(SellerProfileInfo profile) {
        followersView.setText(profile.getFollowersCount() + " followers");
        followButton.setActivated(profile.isFollowed());
        followButton.setText(profile.isFollowed() ? R.string.pages1_unfollow : R.string.pages1_follow);
    }

    /**
     * The followers count grows (or shrinks) and settles back, to mark the change.
     */
    void animateFollowersChange(boolean increased) {
        float scale = increased ? 1.3f : 0.7f;
        followersView.animate().cancel();
        followersView.animate()
                .scaleX(scale).scaleY(scale)
                .setDuration(150)
                .withEndAction(() -> followersView.animate().scaleX(1f).scaleY(1f).setDuration(150).start())
                .start();
    }

    private static void showOptional(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }
}

/*
 * Shows the users who added an advert to favorites, one row per user, in a recycler list built on
 * the shared image adapter. Every item uses one layout. Each bound row gets the page's click
 * listener, a bold name in a fixed "start chat" message, a background that shows whether a chat
 * already exists, and an avatar that is either loaded from its URL or a default profile picture.
 * The holder stores its item on the row view so the click handler can find which user was tapped.
 */
package ng.jiji.app.pages.profile.ad_followers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.app.R;
import ng.jiji.app.adapters.BaseItemWithImagesAdapter;
import ng.jiji.imageloader.IImageLoaderHelper;
import ng.jiji.utils.texts.TextUtils;

class AdvertFollowersAdapter extends BaseItemWithImagesAdapter<AdvertFollowerInfo, AdvertFollowersAdapter.AdvertFollowerViewHolder> {

    AdvertFollowersAdapter(Context ctx, View.OnClickListener clickListener) {
        super(ctx, clickListener);
    }

    @Override
    protected int getItemLayout(AdvertFollowerInfo item) {
        return AdvertFollowerViewHolder.LAYOUT;
    }

    @Override
    protected AdvertFollowerViewHolder onCreateItemViewHolder(ViewGroup parent, @LayoutRes int layout) {
        // Any other layout id is passed to the base class.
        if (layout == AdvertFollowerViewHolder.LAYOUT) {
            return new AdvertFollowerViewHolder(inflate(layout, parent), listener);
        }
        return super.onCreateItemViewHolder(parent, layout);
    }

    @Override
    protected void onBindItemViewHolder(AdvertFollowerViewHolder holder, int position) {
        // The base binding runs first, and then the row is filled from the item at the same
        // position.
        super.onBindItemViewHolder(holder, position);
        holder.fill(getItemAt(position), this, position);
    }

    static class AdvertFollowerViewHolder extends RecyclerView.ViewHolder {

        /**
         * This id is both returned as the item type and checked when creating holders, so the two
         * always match.
         */
        private static final int LAYOUT = R.layout.item_ad_favorite_user;

        private TextView textView;
        private ImageView avatarView;

        AdvertFollowerViewHolder(View root, View.OnClickListener listener) {
            super(root);
            // The whole row forwards its clicks to the listener passed in by the page.
            root.setOnClickListener(listener);
            textView = root.findViewById(R.id.text);
            avatarView = root.findViewById(R.id.avatar);
        }

        void fill(AdvertFollowerInfo item, IImageLoaderHelper imageLoader, int position) {
            // The click handler reads this tag to recover the user behind the tapped row.
            itemView.setTag(item);
            // A darker background marks users with an existing chat.
            itemView.setBackgroundResource(item.chatExists() ? R.drawable.zebra_dark_bg : R.drawable.rect_ripple);
            textView.setText(TextUtils.htmlFormat(
                    "<b>%s</b> added your ad to favorites! <font color=\"#42A730\">Start&nbsp;chat&nbsp;&gt;&gt;</font>",
                    item.getUserName()
            ));
            // Without an avatar URL, the default profile image is shown and nothing is loaded.
            if (item.getAvatarUrl() == null) {
                avatarView.setImageResource(R.drawable.profile);
            } else {
                imageLoader.getImageLoader().load(item.getAvatarUrl())
                        .width(imageLoader.getImageBestSize())
                        .scale(ImageView.ScaleType.CENTER_CROP)
                        .placeHolder(R.drawable.profile, ImageView.ScaleType.CENTER_CROP)
                        .at(position)
                        .intoView(avatarView);
            }
        }

    }

}

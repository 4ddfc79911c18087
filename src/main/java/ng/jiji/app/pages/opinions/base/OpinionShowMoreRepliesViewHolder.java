/*
 * Draws the row that stands in for replies cut off by the reply limit. It shows the name and 24dp
 * avatar of the first reply not listed, plus a count of the remaining replies. Clicks anywhere on
 * the row go to the shared listener, which gets that reply from the row's tag.
 */
package ng.jiji.app.pages.opinions.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import ng.jiji.app.R;
import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.image.AvatarImageView;

class OpinionShowMoreRepliesViewHolder extends RecyclerView.ViewHolder {

    static final int LAYOUT = R.layout.item_feedback_show_more_replies;

    private final AvatarImageView userPhoto;
    private final TextView feedbackUserName;
    private final TextView replyCount;

    OpinionShowMoreRepliesViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        feedbackUserName = (TextView) itemView.findViewById(R.id.feedback_user);
        userPhoto = itemView.findViewById(R.id.profile_photo);

        replyCount = (TextView) itemView.findViewById(R.id.reply_count);

        itemView.setOnClickListener(listener);
    }

    /**
     * The count comes from the caller rather than the item, because it is the remainder computed
     * while listing the sibling replies.
     */
    void fill(OpinionItem item, ImageLoader imageLoader, int replyCount, int size) {
        itemView.setTag(item);
        feedbackUserName.setText(TextUtils.htmlFormat("<b>%s</b>", item.getUserName()));

        imageLoader
                .load(item.getAvatarUrl())
                .scale(ImageView.ScaleType.CENTER_CROP)
                .width((int) (24 * userPhoto.getResources().getDisplayMetrics().density))
                .at(size)
                .lowPriority(true)
                .placeHolder(R.drawable.profile, ImageView.ScaleType.CENTER_CROP)
                .errorState(false)
                .intoView(userPhoto);

        // Locale.US keeps the digits plain ASCII. A count of zero or below hides the label.
        if (replyCount > 0) {
            this.replyCount.setText(String.format(Locale.US, "%d replies", replyCount));
            this.replyCount.setVisibility(View.VISIBLE);
        } else {
            this.replyCount.setVisibility(View.GONE);
        }
    }
}

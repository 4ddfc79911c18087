/*
 * Shows a reply in compact form: author name, a 24dp avatar and a reply count, with the whole row
 * clickable and tagged with the item. Its fill replaces the base binding entirely, so comment,
 * date, rating icon and nested replies are not drawn.
 */
package ng.jiji.app.pages.opinions.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import ng.jiji.app.R;
import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.imageloader.ImageLoader;

class OpinionReplyCollapsedViewHolder extends OpinionItemViewHolder {

    static final int LAYOUT = R.layout.item_feedback_new_reply_collapsed;

    private final TextView replyCount;

    OpinionReplyCollapsedViewHolder(View view, View.OnClickListener onClickListener) {
        // A limit of 0 is passed because this row's fill builds no nested replies.
        super(view, onClickListener, 0);
        replyCount = (TextView) view.findViewById(R.id.reply_count);
        itemView.setOnClickListener(onClickListener);
    }

    @Override
    protected void fillLikes(OpinionItem item) {
        likesCount.setVisibility(View.GONE);
        likesCountIcon.setVisibility(View.GONE);
        like.setVisibility(View.GONE);
    }

    @Override
    public void fill(OpinionItem item, ImageLoader imageLoader, int imageSize) {
        itemView.setTag(item);

        fillUserName(item);

        imageLoader
                .load(item.getAvatarUrl())
                .scale(ImageView.ScaleType.CENTER_CROP)
                .width((int) (24 * userPhoto.getResources().getDisplayMetrics().density))
                .at(imageSize)
                .lowPriority(true)
                .placeHolder(R.drawable.profile, ImageView.ScaleType.CENTER_CROP)
                .errorState(false)
                .intoView(userPhoto);

        if (item.getReplyCount() > 0) {
            // Locale.US keeps the digits plain ASCII on any device. A count of zero or below hides
            // the label.
            replyCount.setText(String.format(Locale.US, "%d replies", item.getReplyCount()));
            replyCount.setVisibility(View.VISIBLE);
        } else {
            replyCount.setVisibility(View.GONE);
        }
    }
}

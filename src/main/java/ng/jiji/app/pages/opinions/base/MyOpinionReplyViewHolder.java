/*
 * Binds a cell for one of the user's own replies. It adds a moderation status line, an error
 * notice and an edit button to the shared opinion cell. The status string decides what is visible:
 * only "active" shows likes and the reply button, while other statuses show the status block. Both
 * layout constants must contain an edit_feedback view, since the constructor registers the
 * listener on it.
 */
package ng.jiji.app.pages.opinions.base;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import ng.jiji.app.R;
import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.texts.TextUtils;

class MyOpinionReplyViewHolder extends OpinionItemViewHolder {
    final static int LAYOUT_SENT = R.layout.item_my_feedback_reply_sent,
            LAYOUT = R.layout.item_my_feedback_reply;

    private TextView status, error;
    private View statusBlock;
    private View errorAnchor;
    private TextView edit;

    /**
     * The edit button shares the cell's click listener, which receives the item through the tag
     * set in fill.
     */
    MyOpinionReplyViewHolder(@NonNull View r, View.OnClickListener listener, int maxReplies) {
        super(r, listener, maxReplies);

        status = r.findViewById(R.id.status);
        statusBlock = r.findViewById(R.id.status_block);
        error = r.findViewById(R.id.error);
        errorAnchor = r.findViewById(R.id.error_anchor);
        edit = r.findViewById(R.id.edit_feedback);
        edit.setOnClickListener(listener);
    }

    @Override
    protected void fillLikes(OpinionItem item) {
        // Likes belong only to active replies; any other status hides the button, the count and
        // its icon together.
        if ("active".equals(item.getStatus())) {
            like.setVisibility(View.VISIBLE);
            super.fillLikes(item);
        } else {
            like.setVisibility(View.GONE);
            likesCount.setVisibility(View.GONE);
            likesCountIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void fill(@NonNull OpinionItem item, ImageLoader imageLoader, int maxReplies) {
        super.fill(item, imageLoader, maxReplies);

        // Runs after the shared fill, so the reply button's visibility set here by status
        // overrides it.
        switch (item.getStatus()) {
            case "abuse":
                this.status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.red));
                this.status.setText(R.string.opinion_status_abuse);
                statusBlock.setVisibility(View.VISIBLE);
                error.setVisibility(View.VISIBLE);
                error.setText(R.string.feedback_is_abuse);
                errorAnchor.setVisibility(View.VISIBLE);
                reply.setVisibility(View.GONE);
                break;
            case "on_moderation":
                this.status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_forth));
                this.status.setText(R.string.opinion_status_moderation);
                statusBlock.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                errorAnchor.setVisibility(View.GONE);
                reply.setVisibility(View.GONE);
                break;
            case "active":
                this.status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.green));
                this.status.setText(R.string.opinion_status_active);
                statusBlock.setVisibility(View.GONE);
                error.setVisibility(View.GONE);
                errorAnchor.setVisibility(View.GONE);
                reply.setVisibility(View.VISIBLE);
                break;
            case "declined_by_ip":
            case "declined":
            default:
                // any other status is shown as declined
                this.status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.red));
                this.status.setText(R.string.opinion_status_declined);
                statusBlock.setVisibility(View.VISIBLE);
                error.setVisibility(View.VISIBLE);
                error.setText(R.string.feedback_is_declined);
                errorAnchor.setVisibility(View.VISIBLE);
                reply.setVisibility(View.GONE);
                break;
        }

        // Edit visibility follows the item's permission regardless of status.
        edit.setVisibility(item.getCanEdit() ? View.VISIBLE : View.GONE);
        edit.setTag(item);
    }

    @Override
    protected void fillIcon(@NonNull OpinionItem item) {
        // Own replies show no rating icon; clearing it also drops any image left from a recycled
        // cell.
        feedbackIcon.setImageDrawable(null);
    }

    @Override
    protected void fillUserName(@NonNull OpinionItem item) {
        // When the replied-to user is known, the name is followed by a muted "reply to" label;
        // both forms are rendered from HTML.
        if (item.getReplyOpinionUserName() != null) {
            feedbackUserName.setText(TextUtils.htmlFormat("<b>%s</b> &nbsp; <font color=\"#99B2BF\">reply to %s</font>", item.getUserName(), item.getReplyOpinionUserName()));
        } else {
            feedbackUserName.setText(TextUtils.htmlFormat("<b>%s</b>", item.getUserName()));
        }
    }
}

/*
 * Binds a reply like a regular opinion row in its own layout, except that the rating icon is
 * cleared instead of chosen from the rating.
 */
package ng.jiji.app.pages.opinions.base;

import android.view.View;

import ng.jiji.app.R;
import ng.jiji.bl_entities.opinion.OpinionItem;

class OpinionReplyItemViewHolder extends OpinionItemViewHolder {

    static final int LAYOUT = R.layout.item_feedback_new_reply;

    OpinionReplyItemViewHolder(View itemView, View.OnClickListener listener, int maxReplies) {
        super(itemView, listener, maxReplies);
    }

    @Override
    protected void fillIcon(OpinionItem item) {
        feedbackIcon.setImageDrawable(null);
    }

}

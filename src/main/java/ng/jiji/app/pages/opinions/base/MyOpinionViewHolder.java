/*
 * Shows an opinion owned by the current user. The shared opinion binding runs first, then a status
 * panel is drawn from the item's moderation status string. The status picks a text, a colour and
 * whether the status block and error lines appear. Together with the edit permission, it also
 * decides whether the reply, like and edit controls are visible. Edit clicks go to the same
 * listener as the other controls, with the item in the button's tag.
 */
package ng.jiji.app.pages.opinions.base;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ng.jiji.app.R;
import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.imageloader.ImageLoader;

class MyOpinionViewHolder extends OpinionItemViewHolder {

    /**
     * Layout id used both to inflate this row and as its view type in the adapter.
     */
    static final int LAYOUT = R.layout.item_my_feedback;

    private final TextView status, error, edit;
    private final View statusBlock, errorAnchor;

    MyOpinionViewHolder(View itemView, View.OnClickListener listener, int maxReplies) {
        super(itemView, listener, maxReplies);

        status = (TextView) itemView.findViewById(R.id.status);
        statusBlock = itemView.findViewById(R.id.status_block);

        error = itemView.findViewById(R.id.error);
        errorAnchor = itemView.findViewById(R.id.error_anchor);

        edit = (TextView) itemView.findViewById(R.id.edit_feedback);
        // Edit clicks reach the shared listener, which can read the opinion from the tag set in
        // fillOwnerPanel.
        edit.setOnClickListener(listener);
    }

    @Override
    public void fill(OpinionItem item, ImageLoader imageLoader, int size) {
        super.fill(item, imageLoader, size);
        fillOwnerPanel(item);
    }

    private void fillOwnerPanel(OpinionItem item) {
        // Maps the status string to a code. Any unlisted string leaves -1 and falls to the
        // declined look below. A null status would throw a NullPointerException from the string
        // switch.
        int statusCode = -1;
        switch(item.getStatus()) {
            case "active": statusCode = 0; break;
            case "on_moderation": statusCode = 1; break;
            case "abuse": statusCode = 2; break;
            case "declined": statusCode = 3; break;
            case "declined_by_ip": statusCode = 4; break;
        }

        // reply and like buttons are only shown for active opinions
        boolean showButtons = true;

        // Every branch sets the status block and both error views, so a reused row never keeps the
        // look of an earlier opinion.
        switch (statusCode) {
            case 0: {
                status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.green));
                status.setText(R.string.opinion_status_active);
                statusBlock.setVisibility(View.GONE);
                error.setVisibility(View.GONE);
                errorAnchor.setVisibility(View.GONE);
            } break;

            case 1: {
                status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_forth));
                status.setText(R.string.opinion_status_moderation);
                statusBlock.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                errorAnchor.setVisibility(View.GONE);
                showButtons = false;
            } break;

            case 2: {
                status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.red));
                status.setText(R.string.opinion_status_abuse);
                statusBlock.setVisibility(View.VISIBLE);
                error.setVisibility(View.VISIBLE);
                error.setText(R.string.feedback_is_abuse);
                errorAnchor.setVisibility(View.VISIBLE);
                showButtons = false;
            } break;

            case 3:
            case 4:
            // Codes 3 and 4 and any unknown status (-1) share the declined text and error message.
            default: {
                status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.red));
                status.setText(R.string.opinion_status_declined);
                statusBlock.setVisibility(View.VISIBLE);
                error.setVisibility(View.VISIBLE);
                error.setText(R.string.feedback_is_declined);
                errorAnchor.setVisibility(View.VISIBLE);
                showButtons = false;
            }
        }

        // Reply and like need both edit permission and an active status. For example, an active
        // opinion whose getCanEdit is false hides both. Edit visibility depends on the permission
        // alone.
        reply.setVisibility(item.getCanEdit() && showButtons ? View.VISIBLE : View.GONE);

        like.setVisibility(item.getCanEdit() && showButtons ? View.VISIBLE : View.GONE);
        edit.setVisibility(!item.getCanEdit() ? View.GONE : View.VISIBLE);
        edit.setTag(item);
    }

    @Override
    protected void fillUserName(OpinionItem item) {
        super.fillUserName(item);
    }
}

/*
 * Binds chat rooms into ConversationCell rows of a RecyclerView, forwarding the click and
 * long-click listeners to each cell and giving it the date formatter and the current user's id. It
 * also reports, through IAllItemsShownListener, when the row a set distance from the end of the
 * list is shown.
 */
package ng.jiji.app.pages.chatrooms.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.adapters.BaseItemWithImagesAdapter;
import ng.jiji.bl_entities.chat.ChatRoom;
import ng.jiji.utils.dates.DateFormatter;

class ChatsAdapter extends BaseItemWithImagesAdapter<ChatRoom, ConversationCell> {

    private IAllItemsShownListener itemsShownListener;
    private int visibleThreshold = 0;
    private View.OnLongClickListener longClickListener;
    private int myUserId;
    private DateFormatter dateFormatter;

    ChatsAdapter(
            Context context,
            DateFormatter dateFormatter,
            int myUserId,
            View.OnClickListener clickListener,
            View.OnLongClickListener longClickListener
    ) {
        super(context, clickListener);
        this.longClickListener = longClickListener;
        this.myUserId = myUserId;
        this.dateFormatter = dateFormatter;
        // Avatar images are capped at twice the row height dimension, in pixels.
        imageSizeLimit = context.getResources().getDimensionPixelSize(R.dimen.talks_height) * 2;
    }

    @Override
    protected int getItemLayout(ChatRoom item) {
        return ConversationCell.LAYOUT;
    }

    @Override
    protected ConversationCell onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Every item maps to ConversationCell.LAYOUT, so any other view type is left to the base
        // class.
        if (viewType == ConversationCell.LAYOUT) {
            return new ConversationCell(inflate(viewType, parent), listener, longClickListener);
        }
        return super.onCreateItemViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(ConversationCell holder, int position) {
        super.onBindItemViewHolder(holder, position);
        holder.fill(getItemAt(position), this, myUserId, dateFormatter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void appendItems(List<? extends ChatRoom> list) {
        super.appendItems(list);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setItems(List<? extends ChatRoom> list) {
        super.setItems(list);
    }

    @Override
    protected void notifyItemShown(ConversationCell holder, int pos) {
        super.notifyItemShown(holder, pos);
        int itemCount = itemsCount();
        if (itemsShownListener != null &&
                pos == itemCount - 1 - visibleThreshold) {
            holder.itemView.post(() -> itemsShownListener.onItemShown());
        }
    }

    void setItemsShownListener(IAllItemsShownListener itemsShownListener, int visibleThreshold) {
        this.itemsShownListener = itemsShownListener;
        this.visibleThreshold = visibleThreshold;
    }
}

/*
 * Feeds opinion items to a recycler list whose view types are layout resource ids.
 * getOpinionLayout picks the user's own layout or the regular one per item.
 * createOpinionViewHolder turns a layout id back into the matching holder, with the base adapter
 * as fallback. Each bind fills the holder with the shared image loader and image size, and binding
 * the last position notifies the lazy-load listener.
 */
package ng.jiji.app.pages.opinions.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ng.jiji.app.adapters.BaseItemWithImagesAdapter;
import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.views.recyclerview.ILazyLoadListener;

public class OpinionsAdapter extends BaseItemWithImagesAdapter<OpinionItem, OpinionItemViewHolder> {

    private final ILazyLoadListener onLastItemShownListener;
    private final int maxReplies;

    public OpinionsAdapter(Context context, int maxReplies, View.OnClickListener listener, ILazyLoadListener onLastItemShownListener) {
        super(context, listener);
        this.onLastItemShownListener = onLastItemShownListener;
        this.maxReplies = maxReplies;
    }

    @Override
    protected int getItemLayout(OpinionItem item) {
        return getOpinionLayout(item);
    }

    @Override
    protected OpinionItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Returns null for unrecognised layout ids, in which case the base adapter builds the
        // holder.
        OpinionItemViewHolder viewHolder = createOpinionViewHolder(inflate(viewType, parent), viewType, maxReplies, listener);
        if (viewHolder != null) {
            return viewHolder;
        }

        return super.onCreateItemViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(OpinionItemViewHolder holder, int position) {
        holder.fill(itemList.get(position), getImageLoader(), getImageBestSize());

        // Fires on every bind of the last position, so scrolling back to it calls the listener
        // again.
        if (onLastItemShownListener != null && position == itemList.size() - 1) {
            onLastItemShownListener.onScrolledToEnd();
        }
    }

    public static int getOpinionLayout(OpinionItem item) {
        if (item.isMy()) {
            return MyOpinionViewHolder.LAYOUT;
        }
        return OpinionItemViewHolder.LAYOUT;
    }

    /**
     * Recognises six layout ids. Both of the own-reply layouts map to one holder class, and the
     * collapsed layout gets no reply limit.
     */
    public static OpinionItemViewHolder createOpinionViewHolder(View view, int viewType, int maxReplies, View.OnClickListener listener) {
        if (viewType == OpinionItemViewHolder.LAYOUT) {
            return new OpinionItemViewHolder(view, listener, maxReplies);
        } else if (viewType == MyOpinionViewHolder.LAYOUT) {
            return new MyOpinionViewHolder(view, listener, maxReplies);
        } else if (viewType == OpinionReplyItemViewHolder.LAYOUT) {
            return new OpinionReplyItemViewHolder(view, listener, maxReplies);
        } else if (viewType == MyOpinionReplyViewHolder.LAYOUT ||
                viewType == MyOpinionReplyViewHolder.LAYOUT_SENT) {
            return new MyOpinionReplyViewHolder(view, listener, maxReplies);
        } else if (viewType == OpinionReplyCollapsedViewHolder.LAYOUT) {
            return new OpinionReplyCollapsedViewHolder(view, listener);
        }
        return null;
    }
}

package ng.jiji.app.adapters.cells;

import android.view.View;
import android.widget.ImageView;

import ng.jiji.app.R;
import ng.jiji.bl_entities.chat.ChatImageAttachment;
import ng.jiji.imageloader.IImageLoaderHelper;
import ng.jiji.views.progress.RoundProgressBar;

/**
 * View holder for a chat image attachment
 */
public class AttachmentViewHolder implements Comparable<AttachmentViewHolder> {

    public static final int LAYOUT = R.layout.block_item_attachment;

    public View itemView;
    public ImageView imageView;
    private RoundProgressBar progressBar;

    public ChatImageAttachment attachment;

    public int order = 0;

    public AttachmentViewHolder(View itemView, View.OnClickListener listener) {
        this.itemView = itemView;
        // The holder is stored as the view tag so the click listener can get back to it.
        itemView.setTag(this);
        itemView.setOnClickListener(listener);

        this.imageView = (ImageView)itemView.findViewById(R.id.pendingImage);
        this.progressBar = (RoundProgressBar) itemView.findViewById(R.id.progressBar);
        this.progressBar.setChatAttachmentText(false);
    }

    public void fill(ChatImageAttachment attachment, IImageLoaderHelper manager) {
        this.attachment = attachment;

        String str = attachment.getPath();
        // Paths starting with "http" are treated as remote images and anything else as a local
        // file.
        if (str != null && str.startsWith("http")) {
            // load existing remote image (attachment history)
            manager.getImageLoader().setFadeAfterDownload(false, false);
            manager.getImageLoader().loadImageUrl(str, imageView,
                ImageView.ScaleType.CENTER_CROP,
                R.drawable.default_no, ImageView.ScaleType.CENTER_INSIDE,
                getDimenSize(R.dimen.chat_thumb_image_size));
        }
        else {
            // load local image for fresh attachment
            manager.getImageLoader().loadImageFile(imageView, str,
                    getDimenSize(R.dimen.chat_thumb_image_size),
                    R.drawable.default_no);
        }

        // An id <= 0 means the attachment is not uploaded yet, so progress starts from zero.
        if (this.attachment.getId() <= 0L) {
            progressBar.setProgress(0f);
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private int getDimenSize(int resourceId) {
        return itemView.getResources().getDimensionPixelSize(resourceId);
    }

    public void setOrdered(int order) {
        this.order = order;
    }

    /**
     * A positive id marks the attachment as uploaded, after which canBeCancelled returns false and
     * the next fill hides the progress bar.
     */
    public void setUploaded(long id) {
        try {
            attachment.setId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateProgress(int transferred, int total) {
        // A total of 0 gives no usable ratio, so the bar is hidden.
        if (total == 0) {
            progressBar.setVisibility(View.GONE);
        }
        else {
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // On completion the bar fills to full and hides after one second.
            if (transferred >= total) {
                progressBar.setProgressAnimated(1f);
                progressBar.postDelayed(() -> {
                    progressBar.setVisibility(View.GONE);
                }, 1000L);
            }
            else {
                // For example, 512 of 2048 gives 0.25.
                progressBar.setProgressAnimated((float) transferred / total);
            }
        }
    }

    /**
     * Only attachments that are not uploaded yet (id <= 0) can be cancelled.
     */
    public boolean canBeCancelled() {
        return attachment != null && attachment.getId() <= 0L;
    }

    @Override
    public int compareTo(AttachmentViewHolder other) {
        // Sorts holders by ascending order value.
        return order > other.order ? 1 : -1;
    }
}

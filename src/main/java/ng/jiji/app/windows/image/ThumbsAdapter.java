/*
 * Shows ad images as a list of thumbnails in a RecyclerView and marks one as selected by hiding
 * its fade overlay. All rows share one click listener, and each bind stores the row's position as
 * the item view's tag. setCurrentPosition moves the highlight by refreshing the old row and the
 * new row. Each image loads through the image loader at low priority, with the thumbnail dimension
 * as its width.
 */
package ng.jiji.app.windows.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ng.jiji.app.R;
import ng.jiji.bl_entities.ad.image.AdImageInfo;
import ng.jiji.imageloader.ImageLoader;

class ThumbsAdapter extends RecyclerView.Adapter<ThumbsAdapter.ThumbHolder> {

    static class ThumbHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private View fade;

        ThumbHolder(View view, View.OnClickListener listener) {
            super(view);

            imageView = view.findViewById(R.id.image);
            fade = view.findViewById(R.id.fade_fg);
            view.setOnClickListener(listener);
        }

        /**
         * Holders are reused, so the tag and the highlight must be reset on every bind; the tag
         * gives the shared click listener the clicked row's position.
         */
        void fill(int position, boolean isSelected) {
            itemView.setTag(position);
            setSelected(isSelected);
        }

        ImageView getImageView() {
            return imageView;
        }

        /**
         * The selected thumbnail shows without the fade overlay, and every other thumbnail stays
         * covered by it.
         */
        private void setSelected(boolean isSelected) {
            fade.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        }
    }

    private LayoutInflater inflater;
    private ArrayList<AdImageInfo> images;
    private View.OnClickListener listener;
    private ImageLoader imageLoader;

    /**
     * Pixel size of ad_thumb_size, used as the requested load width for every thumbnail.
     */
    private int maxSize;

    private int currentPosition;

    ThumbsAdapter(Context context,
                  ArrayList<AdImageInfo> images, int selectedPosition,
                  View.OnClickListener listener,
                  ImageLoader imageLoader) {
        this.inflater = LayoutInflater.from(context);
        this.images = images;

        this.imageLoader = imageLoader;

        this.listener = listener;
        this.currentPosition = selectedPosition;

        maxSize = context.getResources().getDimensionPixelSize(R.dimen.ad_thumb_size);
    }

    /**
     * The old position is notified before the field is overwritten, so both rows rebind. For
     * example, moving from 2 to 5 redraws row 2 without the highlight and row 5 with it.
     */
    void setCurrentPosition(int currentPosition) {
        notifyItemChanged(this.currentPosition);
        this.currentPosition = currentPosition;
        notifyItemChanged(currentPosition);
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id is the view type, and onCreateViewHolder inflates it directly, so every
        // row uses this one layout.
        return R.layout.item_image_thumb;
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int layoutRes) {
        return new ThumbHolder(inflater.inflate(layoutRes, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, int position) {

        // The image request is keyed by position and shows a centred placeholder until the image
        // arrives. It asks for maxSize width and center-crops the result.
        holder.fill(position, position == currentPosition);

        //image loading
        imageLoader.load(images.get(position).imageUrl)
                .at(position)
                .lowPriority(true)
                .placeHolder(R.drawable.default_no_w, ImageView.ScaleType.CENTER_INSIDE)
                .width(maxSize)
                .scale(ImageView.ScaleType.CENTER_CROP)
                .intoView(holder.getImageView());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return images == null ? 0 : images.size();
    }
}

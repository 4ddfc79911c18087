/*
 * Feeds a RecyclerView with image pages and reports a very large item count so the list seems
 * endless. Each adapter position is wrapped onto an index in imageUrls, measured from
 * firstElementPosition. setupInifiniteScroll replaces both the count and the position that shows
 * image 0, and getAdapterPosition maps an image index back to a position. Binding loads each image
 * through the shared ImageLoader at limitSizes. The first bind of image index 2 or higher also
 * triggers one precache of every image from index 2 on.
 */
package ng.jiji.app.views.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.imageloader.IImageLoaderHelper;
import ng.jiji.imageloader.ImageLoader;

public class ImageGalleryAdapter extends RecyclerView.Adapter<ImageGalleryAdapter.ImageGalleryViewHolder> implements IImageLoaderHelper {
    private final List<String> imageUrls;
    private final ImageLoader imagesLoader;
    private boolean imagesCached = false;
    private final int limitSizes;
    private final LayoutInflater inflater;
    private final View.OnClickListener listener;
    /**
     * The default start sits mid-range, so the user can scroll both ways from image 0 without
     * reaching either end of the count.
     */
    private int firstElementPosition = Integer.MAX_VALUE / 2;
    private int count = Integer.MAX_VALUE;

    public ImageGalleryAdapter(Context context, List<String> urlList, ImageLoader loader, int limitSizes, View.OnClickListener listener) {
        this.imageUrls = urlList;
        this.limitSizes = limitSizes;
        this.imagesLoader = loader;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public ImageLoader getImageLoader() {
        return imagesLoader;
    }

    @Override
    public int getImageBestSize() {
        return limitSizes;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    public int getImagesCount() {
        return imageUrls.size();
    }

    public void setupInifiniteScroll(int count, int start){
        this.count = count;
        this.firstElementPosition = start;
    }

    @Override
    public ImageGalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.page_item_ad_gallery, parent, false);

        ImageGalleryViewHolder holder = new ImageGalleryViewHolder(view);
        // Every item shares one click listener; the bound image index is available from the view's
        // tag.
        holder.itemView.setOnClickListener(listener);

        return holder;
    }

    @Override
    public void onBindViewHolder(ImageGalleryViewHolder holder, int position) {
        int idx = getImageIndex(position);
        holder.bind(idx, imageUrls.get(idx), this);

        // imagesCached limits this to the first bind whose image index is at least 2. Images 2
        // through the last are then requested at the same best size.
        if(!imagesCached && idx >= 2) {
            imagesCached = true;
            if(imageUrls.size() > 2)
                getImageLoader().precacheImages(imageUrls.subList(2, imageUrls.size()), getImageBestSize(), false);
        }
    }

    // Maps an adapter position of the endless list onto an image index, wrapping around.
    public int getImageIndex(int position) {
        int inv = (position - firstElementPosition) % imageUrls.size();
        return inv < 0 ? inv + imageUrls.size() : inv;
    }

    public int getAdapterPosition(int iPosition) {
        // This reverses getImageIndex within the first cycle after the start: with start 100,
        // image index 3 maps to position 103.
        return iPosition + firstElementPosition;
    }

    static class ImageGalleryViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ImageGalleryViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }

        void bind(int position, String url, IImageLoaderHelper loaderHelper) {
            // Both tags hold the image index rather than the large adapter position.
            itemView.setTag(position);
            imageView.setTag(position);

            loaderHelper.getImageLoader().loadImageUrl(
                    url, imageView,
                    ImageView.ScaleType.CENTER_CROP, R.drawable.default_no,
                    ImageView.ScaleType.CENTER_INSIDE,
                    loaderHelper.getImageBestSize());
        }
    }
}

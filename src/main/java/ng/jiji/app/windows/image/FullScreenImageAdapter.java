/*
 * Backs a ViewPager of full-screen ad images. Each page is inflated from a layout, and its image
 * view is set up for pinch zoom and pan when it is a gesture view. The image is then loaded at the
 * larger screen dimension. Pages are added to the container when created and removed when
 * destroyed, with the page view itself serving as the key object. One shared click listener is
 * attached to every image.
 */
package ng.jiji.app.windows.image;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureImageView;

import java.util.ArrayList;

import ng.jiji.app.R;
import ng.jiji.bl_entities.ad.image.AdImageInfo;
import ng.jiji.imageloader.ImageLoader;

class FullScreenImageAdapter extends PagerAdapter {

    // fields:

    private LayoutInflater inflater;
    protected ArrayList<AdImageInfo> images;
    private int displaySize;
    protected ImageLoader imageLoader;
    private View.OnClickListener listener;

    // .ctor:

    FullScreenImageAdapter(Context context,
                           ArrayList<AdImageInfo> images,
                           View.OnClickListener listener,
                           ImageLoader loader) {
        this.images = images;
        inflater = LayoutInflater.from(context);
        // Taking the larger of width and height keeps the loaded image wide enough in portrait or
        // landscape; e.g. 1080x2340 gives 2340.
        displaySize = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        imageLoader = loader;
        this.listener = listener;
    }

    // overrides:

    @Override
    public int getCount() {
        return images.size();
    }

    /**
     * Placeholder shown while the image loads; subclasses can override it to supply another
     * drawable.
     */
    protected int getStubDrawable() {
        return R.drawable.empty_px;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.page_image_preview, container, false);
        ImageView image = view.findViewById(R.id.image);
        if (image instanceof GestureImageView) {
            final GestureImageView view1 = (GestureImageView) image;

            // Allows zoom up to 2x with rotation off, and fits the image inside the page, centred.
            view1.getController().getSettings()
                    .setMaxZoom(2f)
                    .setDoubleTapZoom(-1f)
                    .setPanEnabled(true)
                    .setZoomEnabled(true)
                    .setDoubleTapEnabled(true)
                    .setRotationEnabled(false)
                    .setRestrictRotation(false)
                    .setOverscrollDistance(0f, 0f)
                    .setOverzoomFactor(2.5f)
                    .setFillViewport(false)
                    .setFitMethod(Settings.Fit.INSIDE)
                    .setGravity(Gravity.CENTER);

            // Coordinates image panning with the pager's swipes, so paging keeps working when the
            // container is a ViewPager.
            if (container instanceof ViewPager) {
                view1.getController().enableScrollInViewPager((ViewPager) container);
            }
        }

        AdImageInfo info = images.get(position);

        // Stores the image info on the view as its tag, where the shared click listener can read
        // it.
        image.setTag(info);
        imageLoader.load(info.imageUrl)
                .at(position)
                .lowPriority(false)
                .placeHolder(getStubDrawable(), ImageView.ScaleType.MATRIX)
                .width(displaySize)
                .scale(ImageView.ScaleType.MATRIX)
                .intoView(image);
        image.setOnClickListener(listener);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public AdImageInfo getImageAt(int position) {
        return images.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // A page is matched by its own view, which instantiateItem returns as the key.
        return view == o;
    }
}

/*
 * Supplies ViewPager pages for a finite list of image URLs, one full-width page per URL. Each page
 * inflates the gallery layout and tags the image view with its position. The page is added to the
 * container and its URL is loaded through the shared ImageLoader at limitSizes. The returned view
 * is the page's key: destroyItem removes it and isViewFromObject compares against it. The first
 * page created at position 2 or higher also triggers one precache of every image from index 2
 * onward.
 */
package ng.jiji.app.views.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.imageloader.IImageLoaderHelper;
import ng.jiji.imageloader.ImageLoader;

public class ImagePagerAdapter extends PagerAdapter implements IImageLoaderHelper {
    private List<String> imageUrls;
    private final ImageLoader imagesLoader;
    private boolean imagesCached = false;
    private int limitSizes;

    public ImagePagerAdapter(List<String> urlList, ImageLoader loader, int limitSizes) {
        this.imageUrls = urlList;
        this.limitSizes = limitSizes;
        this.imagesLoader = loader;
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
    public int getCount() {
        return imageUrls.size();
    }

    private LayoutInflater mLayoutInflater;
    /**
     * The inflater is created once, from the first container's context, and reused for every later
     * page.
     */
    private LayoutInflater getLayoutInflater(View view) {
        if(mLayoutInflater == null){
            mLayoutInflater = LayoutInflater.from(view.getContext());
        }
        return mLayoutInflater;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = getLayoutInflater(container).inflate(R.layout.page_item_ad_gallery, container, false);
        ImageView imageView = (ImageView)itemView.findViewById(R.id.imageView);
        imageView.setTag(Integer.valueOf(position));
        // PagerAdapter expects instantiateItem to attach the page view itself; ViewPager then
        // hands the returned object back to destroyItem and isViewFromObject.
        container.addView(itemView);

        getImageLoader().loadImageUrl(
                imageUrls.get(position), imageView,
                ImageView.ScaleType.CENTER_CROP, R.drawable.default_no,
                ImageView.ScaleType.CENTER_INSIDE,
                getImageBestSize());

        // imagesCached limits precaching to one call per adapter, triggered by the first page at
        // index 2 or beyond.
        if(!imagesCached && position >= 2) {
            imagesCached = true;
            if(imageUrls.size() > 2)
                getImageLoader().precacheImages(imageUrls.subList(2, imageUrls.size()), getImageBestSize(), false);
        }

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view, so removing it detaches exactly the page built in
        // instantiateItem.
        container.removeView((View)object);
    }

    @Override
    public float getPageWidth(int position){
        return 1.0f;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // An identity check is enough because each page's key is its own view.
        return view == obj;
    }
}

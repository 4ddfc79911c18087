/*
 * Gives item adapters one lazily created image loader and a target image size, both taken from
 * screen resources. getImageLoader builds the loader on first use and lets subclasses add settings
 * through setupImageLoader. clearMemory drops the loader so that the next call builds a fresh one.
 */
package ng.jiji.app.adapters;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.imageloader.IImageLoaderHelper;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.imageloader.PhotoToLoad;
import ng.jiji.views.adapters.BaseItemAdapter;

public abstract class BaseItemWithImagesAdapter<Item, ViewHolderT extends RecyclerView.ViewHolder> extends BaseItemAdapter<Item, ViewHolderT> implements IImageLoaderHelper {

	protected ImageLoader imageLoader;
	/**
	 * Integer.MAX_VALUE means not resolved yet.
	 */
	protected int imageSizeLimit = Integer.MAX_VALUE;

	//// CONSTRUCTOR /////////////////////////////////////

	public BaseItemWithImagesAdapter(Context context, View.OnClickListener listener) {
		super(context, listener);
	}

	//// IMAGE LOADER HELPER /////////////////////////////

	@Override
	public int getImageBestSize() {
		// Resolved from ads_width on the first call. If the lookup fails, the sentinel stays and
		// is returned, and the lookup is tried again next time.
		if (imageSizeLimit == Integer.MAX_VALUE) {
			try {
				imageSizeLimit = appContext.getResources().getDimensionPixelSize(R.dimen.ads_width);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return imageSizeLimit;
	}

	protected void setupImageLoader(ImageLoader imageLoader) {
	}

	@Override
	public ImageLoader getImageLoader() {

		if (imageLoader == null) {

			int threads;

			try {
				// One thread per ad height that fits in the screen height, clamped to 1..5; for
				// example, 1920 px over 300 px gives 6, capped at 5. Any failure falls back to 3.
				threads = appContext.getResources().getDisplayMetrics().heightPixels
						/ appContext.getResources().getDimensionPixelSize(R.dimen.ads_height);
				threads = Math.max(threads, 1);
				threads = Math.min(threads, 5);

			} catch (Exception e) {
				e.printStackTrace();
				threads = 3;
			}

			imageLoader = new ImageLoader(appContext, threads, false)
					.withErrorLogger(JijiApp.app().getApi());
			setupImageLoader(imageLoader);
		}
		return imageLoader;
	}

	public void clearMemory() {
		if (imageLoader != null) {
			imageLoader.stopTasksAndClearMemory();
			// Nulled so the next getImageLoader call builds a new loader.
			imageLoader = null;
		}
	}

	protected void cacheImages(List<String> imageUrls) {
		getImageLoader().precacheImages(imageUrls, getImageBestSize(), true);
	}

	@Override
	public void reloadImage(PhotoToLoad photo) {
		// Any reloaded photo refreshes the whole list.
		notifyDataSetChanged();
	}
}

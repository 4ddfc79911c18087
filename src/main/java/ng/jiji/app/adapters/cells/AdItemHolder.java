/*
 * Binds an AdItem into a list cell that adds a main image and a photo-count label to the inherited
 * text fields. fill skips all work when the cell already shows the same non-user ad, no forced
 * redraw is asked for and the image for its URL is loaded or loading. Otherwise it refills the
 * inherited fields, starts the image load and updates the count. fillDescription overrides the
 * inherited step to show the description as HTML, with a plain-text fallback.
 */
package ng.jiji.app.adapters.cells;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.imageloader.IImageLoaderHelper;
import ng.jiji.imageloader.IRetriableImageView;
import ng.jiji.utils.texts.TextUtils;

public class AdItemHolder extends BaseAdWithButtonsViewHolder {

	public static final int LAYOUT = R.layout.item_ad_contact;
	public static final int LAYOUT_NO_CONTACTS = R.layout.item_ad;
	public static final int LAYOUT_LANDING = R.layout.item_ad_landing;

	private ImageView image;
	private TextView photos;

	public AdItemHolder(View view, View.OnClickListener listener) {
		super(view, listener);

		image = (ImageView) view.findViewById(R.id.adImage);
		photos = (TextView) view.findViewById(R.id.adPhotosCount);

		view.setOnClickListener(listener);
	}

	@Override
	protected void fillDescription(AdItem item) {
		// The text is only built when the layout has a description view. A missing or empty text
		// sets an empty string, so a recycled cell shows no stale description.
		String text = description != null
				? item.getDescriptionOrAttrs(false)
				: null;
		if (description != null) {
			if (text != null && !text.isEmpty()) {
				try {
					description.setText(TextUtils.html(text));
				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().log(text);
					JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
					description.setText(text.replace("<br>", "\n").replace("<i>", "").replace("</i>", ""));
				}
			} else {
				description.setText("");
			}
		}
	}

	/**
	 * The image counts as loaded when there is nothing to load (no image view or no URL), when the
	 * view has no URL tag yet but this URL is loading, or when the tag equals the URL. A different
	 * tag means the view still holds another ad's image.
	 */
	private boolean isImageLoaded(AdItem item, IImageLoaderHelper imageHelper) {
		if (image == null || item.getImgUrl() == null) {
			return true;
		}
		Object tag = image.getTag(R.id.img_url_tag);
		if (tag == null && imageHelper.getImageLoader().isImageLoading(item.getImgUrl())) {
			return true;
		}
		return item.getImgUrl().equals(tag);
	}

	public void fill(AdItem item, IImageLoaderHelper imageHelper) {
		// User ads always bypass this early return and are redrawn on every bind.
		if (!item.isUserAd()
				&& isFilledWith(item)
				&& !forceRedraw()
				&& isImageLoaded(item, imageHelper)) {
			return;
		}

		super.fillAd(item);

		if (image != null) {
			if (image instanceof IRetriableImageView)
				((IRetriableImageView) image).setImageReloader(imageHelper);
			imageHelper.getImageLoader()
					.load(item.getImgUrl())
					.at(item.getListPosition())
					.lowPriority(false)
					.placeHolder(item.getBlurredImageHash(), R.drawable.default_no, ImageView.ScaleType.CENTER_INSIDE)
					.width(imageHelper.getImageBestSize())
					.errorState(true)
					.scale(ImageView.ScaleType.CENTER_CROP)
					.intoView(image);
		}

		if (photos != null) {
			String text = item.getPhotoCountString();
			photos.setText(text);
			// An empty count string hides the label. getPhotoCountString must not return null
			// here.
			photos.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
		}
	}

}

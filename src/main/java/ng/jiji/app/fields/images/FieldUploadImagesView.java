/*
 * Shows a horizontal strip of ad images for a form field, with add, remove, retry, preview and
 * drag reordering. ImagesAdapter holds the image list, upload progress and error state, and the
 * show and remove methods feed it. Clicks are told apart by view id and passed to the
 * IImageActionsDelegate, with the clicked view's tag as payload. A drag that moves items reports
 * the new order to the delegate. The adapter, layout manager and touch helper are created in
 * initSubviews, so that must run before any show method, startDrag or drag callback.
 */
package ng.jiji.app.fields.images;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.Collection;
import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.net.requests.image.IImageUploadInfo;
import ng.jiji.bl_entities.ad.image.AdImageInfo;
import ng.jiji.imageloader.IImageLoaderHelper;
import ng.jiji.utils.texts.Strings;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.fields.ICustomMarginView;
import ng.jiji.views.fields.images.ImagesManagingView;
import ng.jiji.views.recyclerview.dragdrop.DragAndDropItemTouchHelperCallback;
import ng.jiji.views.recyclerview.dragdrop.IDragAndDropListener;

public class FieldUploadImagesView extends ImagesManagingView
		implements
		ICustomMarginView,
		IFieldUploadImagesView,
		View.OnClickListener,
		IDragAndDropListener {

	/**
	 * Kept so an adapter created later in initSubviews still receives it; if set after that, it is
	 * pushed to the adapter directly.
	 */
	private IImageLoaderHelper imageLoaderHelper;
	private View dragAreaContainer;

	private IImageActionsDelegate delegate;

	private ImagesAdapter imagesAdapter;
	protected ItemTouchHelper itemTouchHelper;
	private LinearLayoutManager layoutManager;

	public FieldUploadImagesView(Context context) {
		super(context);
	}

	public FieldUploadImagesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FieldUploadImagesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setDelegate(IImageActionsDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public void initSubviews(Context ctx) {
		super.initSubviews(ctx);

		dragAreaContainer = findViewById(R.id.drag_container);

		layoutManager = new LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false);
		imagesContainer.setLayoutManager(layoutManager);
		// The loader may still be null at this point; setImageLoaderHelper passes a later one to
		// the adapter.
		imagesContainer.setAdapter(imagesAdapter = new ImagesAdapter(ctx.getApplicationContext(), imageLoaderHelper, this, this));

		imagesAdapter.createAddNewImageViewHolder(imagesContainer);

		RecyclerView.ItemAnimator itemAnimator = imagesContainer.getItemAnimator();
		// Turns off change cross-fades so that repeated progress updates redraw an item in place.
		if (itemAnimator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
		}

		DragAndDropItemTouchHelperCallback dragAndDropCallback = new DragAndDropItemTouchHelperCallback(imagesAdapter);
		itemTouchHelper = new ItemTouchHelper(dragAndDropCallback);
		// Drags run through this helper with the adapter-backed callback; startDrag below hands
		// view holders to it.
		itemTouchHelper.attachToRecyclerView(imagesContainer);
	}

	@Override
	public void showLabel(CharSequence text) {
	}

	@Override
	protected int layoutRes() {
		return R.layout.view_input_upload_images;
	}

	/**
	 * The field's notes (formats, sizes) under the strip, one a line; none hides them.
	 */
	public void showFootnotes(List<String> footnotes) {
		TextView view = findViewById(R.id.footnotes);
		// For example, ["JPG or PNG", "up to 5 MB"] is joined with <br> and rendered as HTML on
		// two lines.
		if (footnotes == null || footnotes.isEmpty()) {
			view.setVisibility(GONE);
		} else {
			view.setText(TextUtils.html(Strings.join("<br>", footnotes)));
			view.setVisibility(VISIBLE);
		}
	}

	@Override
	public void showPlaceholder(CharSequence text) {

	}

	/*		View listeners		*/

	@Override
	public void onClick(View v) {
		// Clicks are ignored when there is no delegate or the view is disabled.
		if (delegate == null) return;

		if(!isEnabled()) return;

		int id = v.getId();

		if (id == R.id.remove_image) {
			// A tag of the wrong type is printed and dropped rather than crashing the click.
			try {
				AdImageInfo image = (AdImageInfo) v.getTag();
				delegate.removeImage(image, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == R.id.state_image) {
			try {
				IImageUploadInfo task = (IImageUploadInfo) v.getTag();
				// A single failed task is wrapped in a one-element array to fit the batch retry
				// call.
				delegate.retryImageUpload(new IImageUploadInfo[]{task});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == R.id.post_ad_new_image) {
			delegate.addNewImage();
		} else if (id == R.id.post_thumb_image) {
			delegate.previewImage((AdImageInfo) v.getTag());
		}
	}

	/*		Image upload task listener	*/

	@Override
	public void removeImageUploadTask(String key) {
		imagesAdapter.removeImage(key);
	}

	@Override
	public void showImageUploadProgress(IImageUploadInfo task) {
		imagesAdapter.setImageUploadProgress(task);
	}

	@Override
	public void showErrorState(boolean error) {
		imagesAdapter.setErrorState(error);
	}

	/*		image loading listener		*/

	@Override
	public void showImages(List<AdImageInfo> images, int minCount) {
		imagesAdapter.setImages(images);
		imagesAdapter.setMinimumItemCount(minCount);
		// Requested after both adapter updates so the strip is re-measured for the new item count.
		layoutManager.requestLayout();
	}

	/*		IImageLoaderHelper		*/

	@Override
	public void setImageLoaderHelper(IImageLoaderHelper imageLoaderHelper) {
		this.imageLoaderHelper = imageLoaderHelper;
		if(imagesAdapter != null){
			imagesAdapter.setImageLoaderHelper(imageLoaderHelper);
		}
	}

	/*		IDragAndDropListener	*/

	@Override
	public void startDrag(RecyclerView.ViewHolder viewHolder) {
		itemTouchHelper.startDrag(viewHolder);
	}

	@Override
	public void onDragStarted() {
		dragAreaContainer.setBackgroundResource(R.drawable.active_drag_container_bg);
	}

	@Override
	public void onDragFinished(boolean positionsChanged) {
		// Resource 0 clears the highlight set in onDragStarted.
		dragAreaContainer.setBackgroundResource(0);

		// The order is reported only when positions actually moved, using the adapter's current
		// list.
		if (delegate != null && positionsChanged) {
			delegate.onImagesOrderChanged(imagesAdapter.getItemList());
		}
	}

	/*		Enabled state	*/

	@Override
	public void setViewEnabled(boolean enabled) {
		super.setViewEnabled(enabled);
		
		// The adapter is null before initSubviews; once it exists, dragging is turned on or off
		// together with the view.
		if (imagesAdapter != null) {
			imagesAdapter.setDragAndDropEnabled(enabled);
		}
	}

	/*		Margin setup	*/

	@Override
	public void setupMargins(ViewGroup.MarginLayoutParams params) {
		// Zero horizontal margins let the strip reach the parent's edges.
		params.leftMargin = 0;
		params.rightMargin = 0;
	}

	/*		validation		*/

	public void showInvalidImages(Collection<AdImageInfo> ignored) {
		// Rebinds every item from the adapter's current data.
		imagesAdapter.notifyDataSetChanged();
	}
}

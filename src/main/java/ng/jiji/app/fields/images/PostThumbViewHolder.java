package ng.jiji.app.fields.images;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.app.R;
import ng.jiji.app.net.requests.image.IImageUploadInfo;
import ng.jiji.app.net.requests.image.UploadState;
import ng.jiji.bl_entities.ad.image.AdImageInfo;
import ng.jiji.imageloader.IImageLoaderHelper;
import ng.jiji.views.progress.RoundProgressBar;
import ng.jiji.views.recyclerview.dragdrop.IItemTouchHelperViewHolder;

/**
 * This is the thumbnail cell for one photo. It shows upload progress, the main-photo mark and the
 * drag styling.
 */
class PostThumbViewHolder extends RecyclerView.ViewHolder implements IItemTouchHelperViewHolder {

	public static final int LAYOUT = R.layout.item_postad_thumb;

	private final View frame;
	private final CardView picturePanel;
	private final ImageView picture;
	private final View isMainMark;
	private final RoundProgressBar progressBar;
	private final ImageView remove;
	private final ImageView state;
	private UploadState uploadState;

	private final int draggingElevationPx;
	private Paint placeholderBGPaint;
	private Paint placeholderStrokePaint;
	private RectF placeholderRect;
	private float placeholderRectRadius = -1;

	PostThumbViewHolder(View itemView, View.OnClickListener listener) {
		super(itemView);

		itemView.setOnClickListener(listener);
		frame = itemView.findViewById(R.id.image_frame);
		picturePanel = itemView.findViewById(R.id.image_panel);
		// The pivot sits at the top, so the drag shrink pulls the card toward its top edge.
		picturePanel.setPivotY(0);
		picture = itemView.findViewById(R.id.thumbImage);
		isMainMark = itemView.findViewById(R.id.main_image);
		// The mark is kept visible but at zero alpha and scale, so showIsMain can animate it in.
		isMainMark.setVisibility(View.VISIBLE);
		isMainMark.setAlpha(0);
		isMainMark.setScaleX(0);
		isMainMark.setScaleY(0);
		progressBar = itemView.findViewById(R.id.loadingProgress);
		progressBar.setDrawText(false);
		progressBar.setProgress(0);
		uploadState = null;
		state = itemView.findViewById(R.id.state_image);
		state.setOnClickListener(listener);
		state.setVisibility(View.GONE);
		state.setImageResource(R.drawable.empty_px);
		state.setTag(null);
		remove = itemView.findViewById(R.id.remove_image);
		remove.setOnClickListener(listener);

		draggingElevationPx = itemView.getResources().getDimensionPixelSize(R.dimen.drag_max_elevation);
	}

	void fill(AdImageInfo info, IImageLoaderHelper imageLoaderHelper) {
		itemView.setTag(info);
		remove.setTag(info);

		String url = info.getImageUrl();
		if (url != null && url.startsWith("/")) {
			url = "file://" + url;
		}
		imageLoaderHelper.getImageLoader().loadImageUrl(url, picture, ImageView.ScaleType.CENTER_CROP, R.drawable.default_no, ImageView.ScaleType.CENTER_INSIDE, imageLoaderHelper.getImageBestSize());

		boolean errorState = false;
		// Uploads show their progress. Images with errors get the error frame. Any image that is not
		// an upload clears upload state left over from a recycled holder.
		if (info instanceof IImageUploadInfo) {
			setUploadProgress((IImageUploadInfo)info);
		} else if (info.getErrors() != null) {
			errorState = true;
			setUploadProgress(null);
		} else {
			setUploadProgress(null);
		}

		if (errorState) {
			frame.setBackgroundResource(R.drawable.post_image_error_bg);
			remove.setImageResource(R.drawable.ic_delete_invalid);
		} else {
			frame.setBackground(null);
			remove.setImageResource(R.drawable.delete);
		}
	}

	/**
	 * uploadState keeps the last shown state, so icons are not reset and animations are not
	 * restarted on repeated updates in the same state.
	 */
	void setUploadProgress(IImageUploadInfo info) {
		if (info == null) {
			uploadState = null;
			progressBar.clearAnimation();
			progressBar.setVisibility(View.GONE);
			state.setVisibility(View.GONE);
			state.clearAnimation();
			state.setTag(null);
		} else {
			switch (info.getState()) {
				case PENDING:
					progressBar.setVisibility(View.VISIBLE);
					progressBar.clearAnimation();
					progressBar.setProgress(0);

					if (uploadState != info.getState()) {
						state.clearAnimation();
						state.setImageResource(R.drawable.clock);
					}
					state.setVisibility(View.VISIBLE);
					break;

				case UPLOADING:
					progressBar.setVisibility(View.VISIBLE);
					// This is float division, so 512 of 2048 bytes gives 0.25. A total size of 0
					// gives NaN or infinity instead of throwing.
					progressBar.setProgressAnimated((float) info.getUploadedSize() / info.getTotalSize());

					state.setVisibility(View.GONE);
					break;

				case UPLOADED_WAITING_RESPONSE:
					// This runs only on first entry into the state. It fills the bar, and after
					// 300 ms it switches to the spinning processing icon.
					if (uploadState != UploadState.UPLOADED_WAITING_RESPONSE) {
						uploadState = UploadState.UPLOADED_WAITING_RESPONSE;
						state.setVisibility(View.GONE);

						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgressAnimated(1);

						progressBar.postDelayed(() -> {
							// This is rechecked because a later update may have changed the state
							// before the delay ran out.
							if (uploadState == UploadState.UPLOADED_WAITING_RESPONSE) {
								progressBar.clearAnimation();
								progressBar.setProgress(0);

								state.setImageResource(R.drawable.processing);
								state.setVisibility(View.VISIBLE);
								state.startAnimation(AnimationUtils.loadAnimation(state.getContext(), R.anim.rotate_360));
							}
						}, 300);
					}
					break;

				case UPLOAD_ERROR:
					progressBar.setVisibility(View.VISIBLE);
					progressBar.clearAnimation();
					progressBar.setProgress(0);

					if (uploadState != info.getState()) {
						state.clearAnimation();
						state.setImageResource(R.drawable.retry);
					}
					if (state.getVisibility() != View.VISIBLE) {
						state.setVisibility(View.VISIBLE);
					}
					break;

				case UPLOAD_FATAL_ERROR:
					progressBar.setVisibility(View.GONE);
					progressBar.clearAnimation();
					progressBar.setProgress(0);

					state.clearAnimation();
					state.setVisibility(View.GONE);
					break;

				case UPLOAD_SUCCESS:
					progressBar.clearAnimation();
					progressBar.setProgress(0);
					progressBar.setVisibility(View.GONE);

					state.clearAnimation();
					state.setVisibility(View.GONE);
					break;
			}

			// The state is recorded after the switch so the checks above compare against the
			// previous one.
			uploadState = info.getState();
			// Only an upload in UPLOAD_ERROR is attached to the state icon, which shares the click
			// listener. In every other case the tag is null.
			state.setTag(uploadState == UploadState.UPLOAD_ERROR ? info : null);
		}
	}

	private void setDraggingFactor(float factor) {
		// A factor of 0 gives the resting look and 1 gives the full drag look: alpha 0.7, scale
		// 0.95 and full drag elevation.
		float alpha = 1f - 0.3f * factor;
		itemView.setAlpha(alpha);

		float scale = 1f - 0.05f * factor;
		picturePanel.setScaleX(scale);
		picturePanel.setScaleY(scale);

		picturePanel.setCardElevation(factor * draggingElevationPx);
	}

	@Override
	public void setDraggingState(boolean isDragging) {
		if (isDragging) {
			setDraggingFactor(1f);
			remove.setVisibility(View.GONE);
		} else {
			setDraggingFactor(0f);
			remove.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getDragDirections() {
		// Only horizontal moves are allowed.
		return ItemTouchHelper.START | ItemTouchHelper.END;
	}

	void showIsMain(boolean isMain) {
		// The first call on a fresh holder finds no Boolean tag and applies the state at once.
		// Later calls animate only on a change: 500 ms in with overshoot, 200 ms out.
		if (isMainMark.getTag() instanceof Boolean) {
			boolean main = (Boolean)isMainMark.getTag();
			if (main != isMain) {
				isMainMark.setTag(isMain);

				ViewCompat.animate(isMainMark)
						.alpha(isMain ? 1f : 0)
						.scaleX(isMain ? 1f : 0)
						.scaleY(isMain ? 1f : 0)
						.setInterpolator(new OvershootInterpolator())
						.setDuration(isMain ? 500 : 200)
						.start();
			}
		} else {
			isMainMark.setAlpha(isMain ? 1f : 0f);
			isMainMark.setScaleX(isMain ? 1f : 0f);
			isMainMark.setScaleY(isMain ? 1f : 0f);
			isMainMark.setTag(isMain);
		}
	}

	@Override
	public void drawDragPlaceholder(Canvas canvas) {
		// The rect, radius and paints are created on first use and then reused. The rect follows
		// the card's current bounds on every draw.
		if (placeholderRect == null) {
			placeholderRect = new RectF();
		}
		placeholderRect.left = picturePanel.getLeft();
		placeholderRect.top = picturePanel.getTop();
		placeholderRect.right = picturePanel.getRight();
		placeholderRect.bottom = picturePanel.getBottom();

		if (placeholderRectRadius <= 0) {
			placeholderRectRadius = itemView.getResources().getDimensionPixelSize(R.dimen.drag_placeholder_radius);
		}

		if (placeholderBGPaint == null) {
			placeholderBGPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			placeholderBGPaint.setStyle(Paint.Style.FILL);
			placeholderBGPaint.setColor(ContextCompat.getColor(itemView.getContext(), R.color.drag_placeholder_bg));
		}
		canvas.drawRoundRect(placeholderRect, placeholderRectRadius, placeholderRectRadius, placeholderBGPaint);

		if (placeholderStrokePaint == null) {
			placeholderStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			placeholderStrokePaint.setStyle(Paint.Style.STROKE);
			placeholderStrokePaint.setColor(ContextCompat.getColor(itemView.getContext(), R.color.drag_placeholder_stroke));
			placeholderStrokePaint.setStrokeWidth(itemView.getResources().getDimensionPixelSize(R.dimen.drag_placeholder_stroke_width));
			// The dash and the gap have the same length.
			placeholderStrokePaint.setPathEffect(new DashPathEffect(new float[] {
					itemView.getResources().getDimensionPixelSize(R.dimen.drag_placeholder_dash_size),
					itemView.getResources().getDimensionPixelSize(R.dimen.drag_placeholder_dash_size)
			}, 0));
		}
		canvas.drawRoundRect(placeholderRect, placeholderRectRadius, placeholderRectRadius, placeholderStrokePaint);
	}
}

package ng.jiji.app.presentation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.receivers.AccelerometerListener;
import ng.jiji.app.utils.Utils;
import ng.jiji.utils.threads.Threads;
import ng.jiji.views.bg_views.GreenWavesCircle;
import ng.jiji.views.labels.HtmlTextView;

/**
 * Overlays one hint at a time on the view's hints container. As a shake listener, it dismisses the
 * current hint when the device is shaken.
 */
public final class HintsPresenter implements AccelerometerListener.ShakeListener {

	/**
	 * Dismissal reasons are recorded by ordinal, so reordering these constants changes the tracked
	 * values.
	 */
	public enum DismissHintReason {
		UNKNOWN,
		SHAKE,
		TAP,
		BACK,
		NEW_PAGE
	}

	/**
	 * Application context only; the activity is reached through the weak reference so a live hint
	 * never keeps it alive.
	 */
	private final Context appContext;
	private AccelerometerListener accelerometerListener = null;
	private final WeakReference<IHintsView> activityRef;
	/**
	 * Ordinal of the hint waiting in a delayed post, or -1 for none. Each new request overwrites
	 * it, so an earlier post finds a mismatch and does nothing.
	 */
	private int pendingHintId = -1;

	public HintsPresenter(IHintsView activity) {
		this.activityRef = new WeakReference<>(activity);
		this.appContext = activity.getApplicationContext();
	}

	/**
	 * Renders the view at its current size into a new bitmap. A zero width or height makes
	 * createBitmap throw; the delayed path rejects such views before calling.
	 */
	private static Bitmap snapshotView(final View v) {
		int width = v.getWidth();
		int height = v.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// Bounds are saved so the view can be put back after drawing at the origin.
		int[] locationInWindow = new int[] { v.getLeft(), v.getTop(), v.getRight(), v.getBottom() };

		// Laying out at (0,0) makes the drawing land at the bitmap's top-left instead of at the
		// view's offset in its parent.
		v.layout(0, 0, width, height);
		v.draw(canvas);

		v.layout(locationInWindow[0], locationInWindow[1], locationInWindow[2], locationInWindow[3]);

		return bitmap;
	}

	@Override
	public void onShake() {
		hideHintsAndTrackAI(DismissHintReason.SHAKE);
	}

	public void showHint(final AppHint hint, final View targetView) {
		if (targetView == null)
			return;
		final IHintsView activity = activityRef.get();
		if (activity == null) return;
		if (activity.getActivity() == null) return;

		final FrameLayout container = activity.getHintsContainer();
		if (container == null) return;

		// Only one hint is shown at a time, so any previous overlay is cleared.
		container.removeAllViews();

		float density = appContext.getResources().getDisplayMetrics().density;

		int[] containerLocation = new int[2];
		container.getLocationOnScreen(containerLocation);
		int[] buttonLocation = new int[2];
		targetView.getLocationOnScreen(buttonLocation);

		int bottomMenusOffset = bottomOffset(hint, appContext.getResources());

		// Shown only if the target's top is not above the container and its bottom plus the bottom
		// allowance fits the screen height. For example, top 1500, height 100 and offset 150 give
		// 1750, which fits a 1920 px screen.
		if (buttonLocation[1] - containerLocation[1] >= 0
				&& buttonLocation[1] - containerLocation[1] + targetView.getHeight() + bottomMenusOffset <= appContext.getResources().getDisplayMetrics().heightPixels) {

			Utils.log("hint will be shown: " + hint);

			// Marked as shown before any view is built, so the hint counts as shown even if a
			// later step throws.
			JijiApp.app().getHintsPrefs().setHintShown(hint);

			startAccelerometer();

			GreenWavesCircle circle = new GreenWavesCircle(appContext);
			FrameLayout.LayoutParams lp0 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp0.leftMargin = 0;
			lp0.topMargin = 0;
			circle.setLayoutParams(lp0);
			// Waves are centred on the target's centre, in container coordinates.
			circle.setWavesCenter(buttonLocation[0] - containerLocation[0] + targetView.getWidth() / 2, buttonLocation[1] - containerLocation[1] + targetView.getHeight() / 2);
			container.addView(circle);

			// A snapshot of the target is drawn at its exact position, on top of the waves, so it
			// stays visible.
			ImageView buttonImage = new ImageView(appContext);
			buttonImage.setImageBitmap(snapshotView(targetView));
			FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			blp.leftMargin = buttonLocation[0] - containerLocation[0];
			blp.topMargin = buttonLocation[1] - containerLocation[1];
			buttonImage.setLayoutParams(blp);
			container.addView(buttonImage);

			TextView text = new HtmlTextView(appContext);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, appContext.getResources().getDimension(R.dimen.text8));
			text.setTextColor(Color.WHITE);
			text.setGravity(Gravity.CENTER);
			text.setText(hint.getTextResId());
			FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// 16dp in pixels, truncated, e.g. 42 px at density 2.625.
			tlp.leftMargin = tlp.rightMargin = (int)(16 * density);
			tlp.gravity = Gravity.CENTER_HORIZONTAL;
			// By default the text is level with the target's top; the cases below move it. Hints
			// not listed keep this and centre horizontally.
			tlp.topMargin = buttonLocation[1] - containerLocation[1];
			switch (hint) {
				case PROFILE_SUPPORT:
					tlp.topMargin = 0;
					tlp.bottomMargin = (int)(140 * density);
					tlp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
					break;
				case PROFILE_RENEW_AD:
				case PROFILE_TOP_AD:
					buttonImage.setBackgroundResource(hint == AppHint.PROFILE_TOP_AD? R.drawable.red_bordered_white_bg : R.drawable.blue_bordered_white_bg);
					// The text goes 60dp above the target. If less than 60dp would remain above
					// it, it moves to 60dp below instead. At density 2 with a top of 100:
					// 100-120=-20, which is below 120, so the result is -20+240=220. Float
					// additions are truncated back to int.
					tlp.topMargin -= (int)(60 * density);
					if (tlp.topMargin < 60 * density)
						tlp.topMargin += 120 * density;
					tlp.gravity = Gravity.RIGHT;
					break;
				case LIST_SAVE_SEARCH:
				case ADVERT_FAV:
				case CHAT_CALL:
				case ADVERT_SHARE:
					buttonImage.setBackgroundResource(R.drawable.white_circle);
					tlp.topMargin += (int)(100 * density);
					tlp.gravity = Gravity.RIGHT;
					circle.offsetXY(-50 * density, 30 * density);
					break;
				case LIST_SHOW_PHONE:
					buttonImage.setBackgroundResource(R.drawable.green_underlined_bg_white);
					// Same pattern as above: the text goes 100dp above the target, or is pushed
					// below it when too close to the top. The waves move up only when the text
					// stays above.
					tlp.topMargin -= (int)(100 * density);
					if (tlp.topMargin < 60 * density) {
						tlp.topMargin += 200 * density;
					} else {
						circle.offsetXY(0, -50 * density);
					}
					tlp.gravity = Gravity.RIGHT;
					break;
				case LIST_SORT_ORDER:
				case ADVERT_MAKE_OFFER:
				case ADVERT_APPLY:
					buttonImage.setBackgroundResource(R.drawable.green_bordered_white);
					tlp.topMargin -= (int)(100 * density);
					if (tlp.topMargin < 60 * density) {
						tlp.topMargin += 190 * density;
						circle.offsetXY(0, 30 * density);
					} else {
						circle.offsetXY(0, -50 * density);
					}
					tlp.gravity = Gravity.LEFT;
					tlp.leftMargin += 16 * density;
					break;
				case LIST_SORT_TIME:
					buttonImage.setBackgroundResource(R.drawable.green_bordered_white);
					tlp.topMargin -= (int)(100 * density);
					if (tlp.topMargin < 60 * density) {
						tlp.topMargin += 190 * density;
						circle.offsetXY(0, 30 * density);
					} else {
						circle.offsetXY(0, -30 * density);
					}
					tlp.gravity = Gravity.CENTER_HORIZONTAL;
					tlp.leftMargin += 16 * density;
					break;
				case LIST_SEARCH:
				case LIST_FILTERS:
				case HOME_SEARCH:
					tlp.topMargin += (int)(140 * density);
					break;
				case ADVERT_CHAT:
					tlp.topMargin -= (int)(70 * density);
					if (tlp.topMargin < 60 * density) {
						tlp.topMargin += 290 * density;
						circle.offsetXY(0, 20 * density);
					} else {
						circle.offsetXY(0, -20 * density);
					}
					break;
				case ADVERT_READ_FEEDBACK:
					tlp.topMargin -= (int)(70 * density);
					if (tlp.topMargin < 60 * density) {
						tlp.topMargin += 200 * density;
						circle.offsetXY(0, 30 * density);
					} else {
						circle.offsetXY(0, -50 * density);
					}
					break;
				case ADVERT_CALL_SELLER:
				case ADVERT_SHOW_PHONE:
					tlp.topMargin -= (int)(100 * density);
					if (tlp.topMargin < 60 * density) {
						tlp.topMargin += 250 * density;
					}
					tlp.gravity = Gravity.RIGHT;
					circle.offsetXY(0, -50 * density);
					break;
				case CHAT_ATTACH:
				case CHAT_AUDIO:
				case TAB_MESSAGES:
					tlp.topMargin -= (int)(100 * density);
					tlp.gravity = Gravity.RIGHT;
					circle.showFixedAura(50 * density, 0xFFEEF2F4);
					break;
				case CHAT_STICKERS:
					tlp.topMargin -= (int)(100 * density);
					tlp.gravity = Gravity.LEFT;
					circle.showFixedAura(50 * density, 0xFFEEF2F4);
					break;
				case TAB_FAV:
					tlp.topMargin -= (int)(100 * density);
					tlp.gravity = Gravity.LEFT;
					tlp.leftMargin += 16 * density;
					circle.showFixedAura(50 * density, 0xFFEEF2F4);
					break;
				case TAB_POST_AD:
					tlp.topMargin -= (int)(100 * density);
					circle.showFixedAura(50 * density, 0xFFEEF2F4);
					break;
				case PREMIUM_DOWNLOAD_INVOICE:
					buttonImage.setBackgroundResource(R.drawable.green_bordered_white);
					tlp.topMargin -= (int)(100 * density);
					break;
			}
			text.setLayoutParams(tlp);
			container.addView(text);

			container.setVisibility(View.VISIBLE);
			// Made visible before the animation starts so the animation is seen.
			container.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.show_anim));
		} else {
			Utils.log("hint is below viewport");
		}
	}

	/**
	 * Tab bar and chat input hints sit in the bottom area themselves, so no bottom bar height is
	 * reserved for them.
	 */
	private int bottomOffset(AppHint hint, Resources resources) {
		switch (hint) {
			case TAB_POST_AD:
			case TAB_FAV:
			case TAB_MESSAGES:
			case CHAT_ATTACH:
			case CHAT_AUDIO:
			case CHAT_STICKERS:
				return 0;  // no bottom shift
			default:
				return resources.getDimensionPixelSize(R.dimen.bottom_bar_height);
		}
	}

	/**
	 * True only when a visible hint was dismissed, so the caller can consume the back press.
	 * Exceptions count as not handled.
	 */
	public boolean onBackPressed() {
		try {
			if (hideHintsAndTrackAI(DismissHintReason.BACK)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean showHintIfNeeded(AppHint hint, View targetView) {
		return showHintIfNeeded(hint, targetView, 300);
	}

	/**
	 * True means a show was scheduled, not that it happened; the delayed post may still skip it.
	 */
	public boolean showHintIfNeeded(AppHint hint, View targetView, int delay) {
		if (activityRef == null || targetView == null) {
			return false;
		}

		final IHintsView hintsView = activityRef.get();
		if (hintsView == null || hintsView.isFinishing()) {
			return false;
		}

		// skip hints that should not be shown anymore
		if (!JijiApp.app().getHintsPrefs().shouldShowHint(hint)) {
			return false;
		}

		showHintAfterDelay(targetView, hint, delay);
		return true;
	}

	private void showHintAfterDelay(final View targetView, final AppHint hint, final int delay) {
		// Held weakly so a pending post does not keep a removed view alive.
		final WeakReference<View> viewWeakRef = new WeakReference<>(targetView);
		pendingHintId = hint.ordinal();

		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			if (activityRef == null)
				return;

			IHintsView hintsView = activityRef.get();
			if (hintsView == null || hintsView.isFinishing()) {
				return;
			}

			View view = viewWeakRef.get();
			// A view with no size yet cannot be snapshotted.
			if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
				return;
			}

			// isAttachedToWindow exists only from API 19; older versions skip this check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !view.isAttachedToWindow()) {
				return; // View is no longer attached to the window, skip showing the hint
			}

			// A later request or a dismissal has replaced or cleared the pending id, so this post
			// is stale.
			if (pendingHintId != hint.ordinal())
				return;

			showHint(hint, view);
		}, delay);
	}

	public boolean hideHintsAndTrackAI(DismissHintReason reason) {
		// Cleared first, so a queued hint never appears after a dismissal, even when the activity
		// is gone.
		pendingHintId = -1;
		try {
			IHintsView activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return false;
			}
			final FrameLayout hintsContainer = activity.getHintsContainer();

			if (hintsContainer.getVisibility() != View.GONE) {
				hintsContainer.removeAllViews();
				hintsContainer.setVisibility(View.GONE);

				// Set before the tracking call so the reason goes out with the tracked data.
				// Tracking runs off the main thread.
				AccelerometerListener.hintDismissType = reason.ordinal();
				Threads.runOnNewThread(() -> JijiApp.app().getAnalyticsManager().trackDeviceData(false));

				stopAccelerometer();

				return true;
			}
			// Stopped even when nothing was visible, so no listener outlives a dismissal.
			stopAccelerometer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void stopAccelerometer() {
		try {
			if (accelerometerListener == null)
				return;
			accelerometerListener.stop(appContext);
			accelerometerListener = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startAccelerometer() {
		try {
			// Any previous listener is stopped first so only one is registered. The timer stops
			// listening after 120000 ms; new Handler() needs a looper on the calling thread.
			stopAccelerometer();
			accelerometerListener = AccelerometerListener.listen(appContext, this);
			if (accelerometerListener != null) {
				new Handler().postDelayed(() -> {
					try {
						stopAccelerometer();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}, 120000); // 2 min
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same fit test as showHint, but with a caller-chosen top gap and bottom height.
	 */
	boolean isViewVisibleEnough(final View targetView, int requiredTopEmptySpace, int bottomViewHeight) {
		IHintsView hintsView = activityRef.get();
		if (hintsView == null || hintsView.isFinishing()) {
			return false;
		}

		int[] containerLocation = new int[2];
		hintsView.getHintsContainer().getLocationOnScreen(containerLocation);
		int[] buttonLocation = new int[2];
		targetView.getLocationOnScreen(buttonLocation);

		if (buttonLocation[1] - containerLocation[1] >= requiredTopEmptySpace
				&& buttonLocation[1] - containerLocation[1] + targetView.getHeight() + bottomViewHeight <= appContext.getResources().getDisplayMetrics().heightPixels) {
			return true;
		} else {
			Utils.log("hint is below viewport");
		}
		return false;
	}
}

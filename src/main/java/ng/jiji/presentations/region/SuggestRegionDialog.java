/*
 * Full-screen dialog that asks which region the user is in and confirms it. The first positive tap
 * checks location permission, gets coordinates through the delegate and then resolves them to a
 * region through the delegate. It then shows that region for confirmation, and a second positive
 * tap commits it. The fields region, loading and isSilentLookup carry state across these
 * asynchronous steps. Every way of closing the dialog ends in delegate.finishRegionSuggest().
 */
package ng.jiji.presentations.region;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import ng.jiji.presentations.R;
import ng.jiji.regions.entities.Region;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.permissions.IPermissionListener;

public class SuggestRegionDialog extends Dialog
		implements IPermissionListener,
		View.OnClickListener,
		DialogInterface.OnDismissListener {

	/**
	 * Checked before any lookup; when it is missing it is requested with this dialog as the
	 * listener.
	 */
	private static final String PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;

	private final IRegionSuggestionDelegate delegate;
	/**
	 * Stops overlapping lookups. It is set when coordinates are requested and cleared when they
	 * come back empty or the region lookup answers.
	 */
	private boolean loading = false;


	private TextView title, text, mainButton, secondaryButton;
	/**
	 * When non-null, the positive button commits this region instead of starting a lookup.
	 */
	private Region region;

	/**
	 * When true, lookup failures are logged instead of shown as toasts.
	 */
	private boolean isSilentLookup = false;


	public SuggestRegionDialog(Context context,
                               IRegionSuggestionDelegate delegate) {
		super(context);
		this.delegate = delegate;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Window window = getWindow();
		if (window != null) {
			// Copies the current attributes so that only the size changes to fill the screen.
			WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
			wlp.copyFrom(window.getAttributes());
			wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
			wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(wlp);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is called at the end of this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			Window win = getWindow();
			if(win != null) {
				win.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
						WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
				// A value of 0 with the dim mask clears dimming behind the dialog.
				win.setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				win.setBackgroundDrawableResource(R.drawable.green_dialog_bg);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		setCanceledOnTouchOutside(true);
		// Button taps, the close view and outside touches all end up here, so finishRegionSuggest
		// runs on each close.
		setOnDismissListener(this);

		View content = getLayoutInflater().inflate(R.layout.region_helper_dialog, null, false);

		mainButton = content.findViewById(R.id.positive_button);
		mainButton.setOnClickListener(this);

		secondaryButton = content.findViewById(R.id.negative_button);
		secondaryButton.setOnClickListener(this);

		title = content.findViewById(R.id.title);

		text = content.findViewById(R.id.text);

		// A region passed to setRegion before creation is shown right away; the views must be
		// looked up first.
		if(region != null) {
			displayUserRegionConfirmation(region);
		}

		content.findViewById(R.id.close).setOnClickListener(this);

		setContentView(content);
	}

	@Override
	public void onClick(View view) {
		// Only the positive and negative ids are matched; any other clicked view, such as the
		// close view, just dismisses.
		int code = view.getId();
		if(code == R.id.positive_button) {
			if(region != null) {
				delegate.setUserRegion(region, true);
				dismiss();
			}
			else {
				if (!delegate.hasPermission(PERMISSION)) {
					// The outcome arrives in onRequestPermissionResult, which starts the lookup
					// only if access was granted.
					delegate.requestPermission(PERMISSION, this);
				} else {
					isSilentLookup = false;
					findMyCoordinates();
				}
			}
		} else if(code == R.id.negative_button) {
			delegate.openRegionPicker();
			dismiss();
		} else {
			dismiss();
		}
	}

	private void findMyCoordinates() {
		if(loading)
			return;

		this.loading = true;
		// View.post queues the result on the UI thread, so views and toasts are touched there.
		delegate.findLocationCoordinates(location -> title.post(() -> {
			if(location != null) {
				findMyRegion(location);
			} else {
				loading = false;
				if(!isSilentLookup) {
					Toast.makeText(getContext(),
							R.string.no_coordinates_error,
							Toast.LENGTH_LONG)
							.show();
				}
				else {
					Log.e("location", "Unknown location");
				}
			}
		}));
	}

	private void findMyRegion(Location location) {
		delegate.findRegion(location, response -> {
			loading = false;
			// A success only shows the region; the user still has to tap the positive button to
			// commit it.
			if(response.isSuccess()) {
				displayUserRegionConfirmation(response.getResult());
				return;
			}

			if(!isSilentLookup) {
				// S_ERROR is shown as a connection problem; any other failure means no region
				// matched the location.
				if(response.getStatus() == Status.S_ERROR) {
					Toast.makeText(getContext(),
							R.string.no_connection_msg,
							Toast.LENGTH_SHORT)
							.show();
				}
				else {
					Toast.makeText(getContext(),
							R.string.no_region_for_location_error,
							Toast.LENGTH_LONG)
							.show();
				}
			}
			else {
				Log.e("location", "Unknown location");
			}
		});
	}

	/**
	 * This takes effect only if called before onCreate; later calls store the region without
	 * changing the text.
	 */
	public void setRegion(Region region) {
		this.region = region;
	}

	private void displayUserRegionConfirmation(Region region) {
		this.region = region;
		title.setText(title.getResources().getString(R.string.are_you_in_region_tmpl, region.name));
		mainButton.setText(mainButton.getResources().getString(R.string.yes_in_region_tmpl, region.name));
		secondaryButton.setText(R.string.change_location);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		delegate.finishRegionSuggest();
	}

	@Override
	public void onRequestPermissionResult(int code, boolean success) {
		if(success)
			findMyCoordinates();
		else
			Toast.makeText(getContext(),
                            "Action is cancelled! Please provide access to your location",
                            Toast.LENGTH_LONG)
					.show();
	}
}

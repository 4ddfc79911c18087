/*
 * Suggests a region to the user from the device location. When fine location is granted, it gets
 * the coordinates, asks the API for the region at that point, maps it to its top-level parent and
 * shows the suggestion dialog. Without the permission, it shows the dialog with no region. The
 * view is held weakly, and every UI call goes through withView, which drops the call if the view
 * is gone or finishing. Each lookup step and the user's final choice are logged as analytics
 * events.
 */
package ng.jiji.app.presentation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.Locale;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.config.Prefs;
import ng.jiji.location.LocationUtils;
import ng.jiji.presentations.region.IRegionSuggestionDelegate;
import ng.jiji.regions.entities.Region;
import ng.jiji.utils.interfaces.BaseResponse;
import ng.jiji.utils.interfaces.IBaseRequestCallback;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.permissions.IPermissionListener;
import ng.jiji.views.fields.SafeView;

public class RegionSuggestionPresenter implements IRegionSuggestionDelegate {

	public interface IRegionSuggestionView {
		void requestPermission(String permission, IPermissionListener listener);

		void showRegionSuggestDialog(IRegionSuggestionDelegate presenter, Region region);

		void showRegionPicker();

		boolean isFinishing();
	}

	private final Context appContext;
	/**
	 * Weak so the presenter does not keep the activity alive; once it is collected, UI calls are
	 * silently skipped.
	 */
	private final WeakReference<IRegionSuggestionView> viewRef;

	public RegionSuggestionPresenter(Context appContext, IRegionSuggestionView activity) {
		this.appContext = appContext;
		this.viewRef = new WeakReference<>(activity);
	}

	@Override
	public void finishRegionSuggest() {
		// Called when the suggestion flow ends, to turn hints back on.
		JijiApp.app().getHintsPrefs().enableHints(true);
	}

	@Override
	public void suggestUserRegion() {
		if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
			// A null location or a failed region lookup shows nothing, so with the permission
			// granted the dialog only appears with a resolved region.
			findLocationCoordinates(location -> {
				if (location != null) {
					findRegion(location, response -> {
						if (response.isSuccess()) {
							withView(view -> view.showRegionSuggestDialog(RegionSuggestionPresenter.this, response.getResult()));
						}
					});
				}
			});
		} else {
			// Without the permission, the dialog still opens but with a null region.
			withView(view -> view.showRegionSuggestDialog(RegionSuggestionPresenter.this, null));
		}
	}

	@Override
	public void findLocationCoordinates(LocationUtils.OnMyLocation callback) {
		JijiApp.app().getEventsManager().log(new Event.RegionAutoLookup("got_permissions", "1"));
		LocationUtils.findMyLocation(appContext, callback);
	}

	@Override
	public boolean hasPermission(String permission) {
		return ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void requestPermission(final String permission, final IPermissionListener listener) {
		withView(view -> view.requestPermission(permission, listener));
	}

	@Override
	public void findRegion(Location location, IBaseRequestCallback<Region> callback) {
		JijiApp.app().getEventsManager().log(new Event.RegionAutoLookup("found_location", String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude())));
		JijiApp.app().getApi().findRegion(location.getLatitude(), location.getLongitude(), (json, status) -> {
			// The callback runs only while the view is alive and not finishing; otherwise it is
			// never called.
			withView(view -> {
				// Every failure path falls through to the final callback, where a transport status
				// of S_OK becomes S_NOT_FOUND and any other status is passed on unchanged.
				if (status == Status.S_OK && json != null) {
					String resultStatus = JSON.optString(json, "status", "err");
					if (resultStatus.equals("ok")) {
						// A missing region_id defaults to 0, which passes the check below and is
						// looked up in the provider.
						int regionId = json.optInt("region_id", 0);
						if (regionId >= 0) {
							try {
								Region region = JijiApp.app().getRegionsProvider().getRegion(regionId);
								if (region != null) {
									// A child region is replaced by its parent: a region with
									// parentId 5 yields region 5, while parentId 0 keeps the
									// region itself.
									if (region.parentId > 0)
										region = JijiApp.app().getRegionsProvider().getRegion(region.parentId);
									if (region != null) {
										JijiApp.app().getEventsManager().log(new Event.RegionAutoLookup("found_region", region.name));
										callback.onResult(new BaseResponse<>(region, Status.S_OK));
										return;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				// not found or error
				callback.onResult(new BaseResponse<>(null, status == Status.S_OK ? Status.S_NOT_FOUND : status));
			});
		});
	}

	@Override
	public void setUserRegion(Region region, boolean asCurrent) {
		Prefs.setUserRegion(appContext, region.id, asCurrent);
		JijiApp.app().getEventsManager().log(new Event.RegionAutoLookup("confirmed_region", region.name));
	}

	@Override
	public void openRegionPicker() {
		// The event is logged even when the view is gone and the picker never opens.
		withView(IRegionSuggestionView::showRegionPicker);
		JijiApp.app().getEventsManager().log(new Event.RegionAutoLookup("manual_pick", "1"));
	}

	/**
	 * Returns whether the task ran; the callers here ignore the result.
	 */
	private boolean withView(SafeView.IViewTask<IRegionSuggestionView> task) {
		IRegionSuggestionView view = viewRef.get();
		if (view != null && !view.isFinishing()) {
			task.run(view);
			return true;
		}
		return false;
	}

}

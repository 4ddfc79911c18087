/*
 * Runs a region tree picker as an activity opened for a result. start packs the caller's chosen
 * region, category, allowed region ids and per-region ad counts into intent extras and launches
 * the picker. pickItemAndFinish returns one Region under Param.REGION, and the caller reads it
 * back with parseIntent. The presenter and view factory are each built once and reused. The
 * presenter is bound to the view in onStart and unbound in onStop. For the my-location entry, the
 * presenter asks for location permission through ensureGPSPermissionsGranted, and a grant arriving
 * in onRequestPermissionsResult triggers findMyLocation. Each state change renames the shared
 * MyLocation.MY_LOCATION entry and redraws its row.
 */
package ng.jiji.app.pages.pickers.region;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.SparseIntArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Collection;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.pages.pickers.tree.BaseTreePickerActivity;
import ng.jiji.app.storage.RegionsProvider;
import ng.jiji.app.windows.dialogs.BaseDialogFragment;
import ng.jiji.regions.entities.Region;
import ng.jiji.utils.collections.Sets;
import ng.jiji.views.page.IPageContext;
import ng.jiji.views.recyclerview.CheckableTextViewHolder;
import ng.jiji.views.recyclerview.RecyclerViewPage;

import org.json.JSONArray;

public class RegionTreePickerActivity extends BaseTreePickerActivity<RegionLeaf, CheckableTextViewHolder>
		implements IRegionTreePickerView<RegionLeaf>
{

	/**
	 * Request code given to startActivityForResult in start, so a host can recognise this picker's
	 * result before passing the data to parseIntent.
	 */
	public static final int PICK_REGION_REQUEST_CODE = 2938;
	/**
	 * Matched in onRequestPermissionsResult to tell the location permission answer apart from
	 * other permission requests.
	 */
	public static final int GET_GPS_PERMISSIONS_REQUEST_CODE = 777;

	/**
	 * Extra keys shared by start, pickItemAndFinish and parseIntent. REGION_IDS and COUNTS hold
	 * JSON strings rather than arrays.
	 */
	public static final class Param {
		public static final String ID = "id";
		public static final String REGION = "region";
		public static final String REGION_IDS = "region_ids";
		public static final String COUNTS = "counts";
		public static final String CATEGORY_ID = "category_id";
		public static final String PARENT_ALLOWED = "allow_choose_parent";
	}


	private RegionViewFactory itemViewFactory;
	@Override
	protected RegionViewFactory itemViewFactory() {
		// Created on first call and kept, so every caller of itemViewFactory works with the same
		// chosen item, search text and path state.
		if (itemViewFactory == null) {
			itemViewFactory = new RegionViewFactory(this);
		}
		return itemViewFactory;
	}
	private RegionPresenter presenter;
	@Override
	protected RegionPresenter presenter() {
		if (presenter == null) {
			// The regions provider gets the application context rather than this activity.
			presenter = new RegionPresenter(this,
					new RegionLeafProvider(
							new RegionsProvider(getApplicationContext())
					)
			);
		}
		return presenter;
	}

	@Override
	public void pickItemAndFinish(RegionLeaf region) {
		Intent data = new Intent();
		// A null leaf or an id of 0 or below counts as no region. The result then carries a Region
		// with id 0 built from the configured country, so the REGION extra is always set.
		if (region != null && region.region.id > 0) {
			data.putExtra(Param.REGION, region.region);
		} else {
			data.putExtra(Param.REGION, new Region(0, 0, JijiApp.app().getConfigProvider().getCountry(), null));
		}
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	public static void start(IPageContext host,
							 int chosenRegion,
							 int forCategory,
							 boolean parentAllowed,
							 Collection<Integer> regionIds,
							 SparseIntArray counts)
	{
		Intent intent = new Intent(host.getActivityContext(), RegionTreePickerActivity.class);

		// For example, ids 3 and 17 become the string "[3,17]".
		if (regionIds != null) {
			JSONArray ids = new JSONArray();
			for (Integer id : regionIds) {
				ids.put(id.intValue());
			}
			intent.putExtra(Param.REGION_IDS, ids.toString());
		}

		// Values of 0 or below are left out, so the picker sees no chosen region or category.
		if (chosenRegion > 0) {
			intent.putExtra(Param.ID, chosenRegion);
		}

		if (forCategory > 0) {
			intent.putExtra(Param.CATEGORY_ID, forCategory);
		}
		intent.putExtra(Param.PARENT_ALLOWED, parentAllowed);

		// Each entry becomes a two-element array, so counts {5:120, 9:4} become "[[5,120],[9,4]]".
		// If building this throws, the counts are dropped but the picker still opens.
		if (counts != null) {
			try {
				JSONArray json = new JSONArray();
				int size = counts.size();
				for (int i = 0; i < size; i++) {
					int key = counts.keyAt(i);
					int value = counts.valueAt(i);
					json.put(new JSONArray().put(key).put(value));
				}
				intent.putExtra(Param.COUNTS, json.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//pick region for category and finish with results
		host.startActivityForResult(intent, PICK_REGION_REQUEST_CODE);
	}

	/**
	 * A missing REGION extra calls nothing. Any exception, such as one caused by null data, is
	 * logged and not rethrown.
	 */
	public static void parseIntent(Intent data, IRegionChosenListener listener) {
		try {
			Region region = data.getParcelableExtra(Param.REGION);
			if (region != null) {
				listener.onRegionChosen(region);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void showMyLocationState(MyLocation.State state, RegionLeaf myLocationLeaf) {
		// Any other state keeps the current name. In every case the leaf is then redrawn.
		switch (state) {
			case PENDING_PERMISSIONS: {
				MyLocation.MY_LOCATION.setName(getString(R.string.my_location_tap_to_find));
				break;
			}
			case LOADING: {
				MyLocation.MY_LOCATION.setName(getString(R.string.loading));
				break;
			}
			case NOT_FOUND: {
				MyLocation.MY_LOCATION.setName(getString(R.string.my_location_not_found));
				break;
			}
		}
		// Only the first page is refreshed. If that page is missing or is not a RecyclerViewPage,
		// the failure is logged and nothing is redrawn.
		try {
			((RecyclerViewPage)pager.getPageAt(0)).updateItems(Sets.newHashSet(myLocationLeaf));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean ensureGPSPermissionsGranted() {
		// A finishing activity shows no permission dialog and reports the permission as not
		// granted.
		if (isFinishing())
			return false;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.
				ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			// Returns false at once. The user's answer arrives later in
			// onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this,
					new String[]{ Manifest.permission.ACCESS_FINE_LOCATION },
					GET_GPS_PERMISSIONS_REQUEST_CODE);

			return false;
		} else {

			//granted
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Only one permission is requested, so the first result decides. A denial or a
			// cancelled request, which gives empty arrays, does nothing further.
			case GET_GPS_PERMISSIONS_REQUEST_CODE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					presenter().findMyLocation(false);
				}
				return;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void showMyLocationNotFoundError() {
		BaseDialogFragment.alert(this, "Your location is currently unavailable", 0);
	}

	// Activity life cycle
	@Override
	protected void onStart() {
		super.onStart();
		presenter().onViewActive(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unbinding on every stop keeps the presenter from updating a view that is not visible.
		// onStart binds it again.
		presenter().onViewInactive();
		presenter().detachView();
	}

}

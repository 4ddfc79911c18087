/*
 * Shows a grid picker over the device's images. On each start it requests the storage permissions
 * if they are missing, then has the adapter open its media query; on stop the adapter closes that
 * query. Tapping an image cell toggles it in the adapter's selection set and updates the title
 * count. The select button or the title returns the chosen paths as result code 1, the camera and
 * library tiles finish with codes 2 and 3, and back cancels. waitingForPermissions blocks loading
 * while a permission request is pending.
 */
package ng.jiji.app.pages.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Set;

import ng.jiji.app.BaseActivity;
import ng.jiji.app.R;
import ng.jiji.app.windows.dialogs.BaseDialogFragment;
import ng.jiji.utils.texts.TextUtils;

public class CustomPhotoGalleryActivity extends BaseActivity implements View.OnClickListener {
	
	private GalleryImageAdapter adapter;

	private TextView title;
	
	/**
	 * Set just before permissions are requested and cleared in the result callback. While it is
	 * true, prepareImagesFromLibrary returns without touching the cursor.
	 */
	private boolean waitingForPermissions = false;
	
	// activity events start here

	@Override
	public void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);
		
		initSubviews();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		showImages();
	}
	
	private void initSubviews() {
		
		setContentView(R.layout.activity_pick_images);

		findViewById(R.id.btnSelect).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setOnClickListener(this);
		
		GridView grid = (GridView) findViewById(R.id.grdImages);


		// Cell size is fitted to the screen width. Example: width 1080, spacing 8 and size 200
		// give sw 1072, cols = 1072 / 208 = 5, and a cell of 1072 / 5 − 8 = 206 pixels.
		float sp = getResources().getDimension(R.dimen.pick_image_spacing);
		float size = getResources().getDimension(R.dimen.pick_image_size);

		// One spacing is removed first, so the leading gap plus a gap after each of the cols cells
		// fits the width.
		float sw = getResources().getDisplayMetrics().widthPixels - sp;
		int cols = (int) (sw / (size + sp));
		int is = (int) (sw / cols - sp);

	    // The computed size becomes the height of every grid cell, including the camera and
	    // library tiles.
	    adapter = new GalleryImageAdapter(getApplicationContext(), this, is);
	    grid.setAdapter(adapter);
	}
	
    public void updateTitle() {
    	// The selection stays null until the adapter's first reload, so the count reads 0 before
    	// then.
    	int count = (adapter.getSelection() == null) ? 0 : adapter.getSelection().size();

    	if (count == 0) {
    		title.setText(TextUtils.html("No photos selected"));
    		title.setTextColor(getResources().getColor(R.color.silver_text));
    	} else {
    		title.setText(TextUtils.html("Pick <b>" + count + "</b> photos"));
    		title.setTextColor(getResources().getColor(R.color.green));
    	}
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	    waitingForPermissions = false;
	    // 888 matches the code passed in showImages. Only the first result,
	    // WRITE_EXTERNAL_STORAGE, is checked. A denial finishes the activity without setting a
	    // result.
	    if (requestCode == 888) {
		    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			    prepareImagesFromLibrary();
		    } else {
				finish();
		    }
	    }
    }
    
    private boolean permissionsGranted() {
    	return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
			    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
	
	private void prepareImagesFromLibrary() {
		if (waitingForPermissions) return;
		
		// onStop closes the cursor, so each restart runs a new query and begins with an empty
		// selection.
		adapter.reloadIfNeeded();
		updateTitle();
	}
	
	private void showImages() {
    	// The permission check runs only on API 16 and above. Below that, images load directly.
    	if (Build.VERSION.SDK_INT >= 16 && !permissionsGranted()) {
		    waitingForPermissions = true;
		    
		    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 888);
	    } else {
		    prepareImagesFromLibrary();
	    }
    }

	@Override
	protected void onStop() {
		super.onStop();
		
		if (adapter != null) {
			adapter.releaseResources();
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		
		super.onBackPressed();
	}
	
	// activity events end here

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;

		// Falls through on purpose, so a tap on the title acts exactly like the select button.
		case R.id.title:
			// the same as 'select' click
		case R.id.btnSelect:
			Set<Integer> selection = adapter.getSelection();
			String selectedImagesPaths = adapter.getSelectedImagesPaths();
			// With nothing selected, an alert is shown and the activity stays open.
			if (selection.size() == 0) {
				BaseDialogFragment.alert(this, getString(R.string.multiple_empty), 0);
			} else {
				Intent originalIntent = new Intent();
				originalIntent.putExtra("data",  selectedImagesPaths);
				// Result code 1 carries the paths under "data", each followed by "|", for example
				// "a.jpg|b.jpg|".
				setResult(1, originalIntent);
				finish();
			}
			break;

		case R.id.pick_image:
            // Image cells carry the adapter's ViewHolder as their tag. Its position is the cursor
            // row index, which is also what the selection set holds.
            toggleImageChecked((GalleryImageAdapter.ViewHolder) v.getTag());
			break;

		case R.id.pick_from_camera:
			pickFromCamera();
			break;

		case R.id.pick_from_library:
			pickFromGallery();
			break;
		}
	}
	
	private void toggleImageChecked(GalleryImageAdapter.ViewHolder h) {
		// The checkbox state is derived from set membership, so the indicator and the set cannot
		// disagree after a tap.
		boolean isChecked = !adapter.getSelection().contains(h.getPosition());
		h.setChecked(isChecked);
		if (isChecked) {
			adapter.getSelection().add(h.getPosition());
		} else {
			adapter.getSelection().remove(h.getPosition());
		}
		updateTitle();
	}

	private void pickFromGallery() {
		// Result code 3 asks the caller to open the external gallery instead.
		setResult(3, new Intent());
		finish();
	}

	private void pickFromCamera() {
		// Result code 2 asks the caller to open the camera instead.
		setResult(2, new Intent());
		finish();
	}
}

package ng.jiji.app.windows.image;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.bl_entities.ad.image.AdImageInfo;
import ng.jiji.fluentsnackbar.InstantMessageManager;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONArray;

/**
 * Full-screen pager over ad images with a thumbnail strip. It reads "images" (a JSON array),
 * "position" and the optional "save_title" from the intent.
 */
public class ImagePreviewActivity extends FragmentActivity implements View.OnClickListener {

    private ViewPager pager;
    private RecyclerView thumbs;
    private ImageLoader imageLoader;
    private TextView title;
    private String adTitle;
    private View snackbarContainer;

    private FullScreenImageAdapter adapter;
    private ThumbsAdapter thumbsAdapter;

    private final static int REQUEST_PERMISSIONS_FOR_SAVING_IMAGE = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        imageLoader = new ImageLoader(getApplicationContext(), 2, false)
                .withErrorLogger(JijiApp.app().getApi())
                .withSeparateDownload();

        title = (TextView)findViewById(R.id.title);
        title.setOnClickListener(this);

        findViewById(R.id.menu_preview_next).setOnClickListener(this);
        findViewById(R.id.menu_preview_prev).setOnClickListener(this);
        try {
            // A layout without this view makes findViewById return null. The resulting exception
            // is caught, so the rest of onCreate still runs.
            findViewById(R.id.menu_save).setOnClickListener(this);
            findViewById(R.id.menu_save).setOnLongClickListener(v -> {
                showMessage("Tap here to save current image on the device");
                return true;
            });
        }
        catch(Exception ex) { ex.printStackTrace(); }

        try {
            findViewById(R.id.back).setOnClickListener(this);
        }
        catch(Exception ex) { ex.printStackTrace(); }

        if(getIntent().hasExtra("save_title")) {
            adTitle = getIntent().getStringExtra("save_title");
        }
        else {
            adTitle = "Ad image";
        }

        int position = getIntent().getIntExtra("position", 0);

        ArrayList<AdImageInfo> images = parseImages();

        setupPager(images, position);
        setupThumbs(images, position);
    }

    private void setupThumbs(ArrayList<AdImageInfo> images, int position) {
        thumbs = findViewById(R.id.thumbs);
        thumbs.setNestedScrollingEnabled(true);
        CentredItemsLayoutManager thumbsManager = new CentredItemsLayoutManager(this,
                images.size() * (getResources().getDimensionPixelSize(R.dimen.image_thumb_size) + 3)
        );
        thumbs.setLayoutManager(thumbsManager);
        thumbsAdapter = new ThumbsAdapter(this, images, position, v -> pager.setCurrentItem((Integer) v.getTag()), imageLoader);
        thumbs.setAdapter(thumbsAdapter);
        try {
            ((SimpleItemAnimator) thumbs.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        catch(Exception ex) { ex.printStackTrace(); }
        thumbs.scrollToPosition(position);
    }

    private ArrayList<AdImageInfo> parseImages() {
        ArrayList<AdImageInfo> infos = new ArrayList<>();
        try {
            infos = AdImageInfo.parseList(new JSONArray(getIntent().getStringExtra("images")));
        }
        catch(Exception ex) {
            // Missing or malformed JSON yields an empty list rather than failing onCreate.
            infos = new ArrayList<>();
            ex.printStackTrace();
        }
        return infos;
    }

    private void positionChanged(int position) {
        // The position is 0-based, so item 0 of 5 shows as "Image 1 of 5".
        title.setText(TextUtils.html("Image <b>" + (position + 1) + "</b> of <b>" + adapter.getCount() + "</b>"));
        thumbsAdapter.setCurrentPosition(position);
        thumbs.smoothScrollToPosition(position);
    }

    private void setupPager(ArrayList<AdImageInfo> images, int position) {
        pager = (ViewPager)findViewById(R.id.pager);
        adapter = new FullScreenImageAdapter(this, images, this, imageLoader);
        pager.setAdapter(adapter);
        // This runs before the listener is added, so the initial position does not trigger
        // positionChanged.
        pager.setCurrentItem(position);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int lastPosition = -1;

            @Override
            public void onPageSelected(int position) {
                // Repeated callbacks for the same page are ignored.
                if(lastPosition != position) {
                    lastPosition = position;
                    positionChanged(position);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menu_preview_next) {
            if (pager.getCurrentItem() < (adapter.getCount() - 1))
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        } else if (id == R.id.menu_preview_prev) {
            if (pager.getCurrentItem() > 0)
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        } else if (id == R.id.menu_save) {
            if (ensurePermissionsGranted(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_FOR_SAVING_IMAGE)) {
                saveCurrentImageToDisk();
            }
        } else if (id != R.id.image) {
            finish();
        }
    }

    private void saveCurrentImageToDisk() {
        if(adapter == null || imageLoader == null || pager == null) {
            return;
        }
        if(isFinishing()) {
            return;
        }
        AdImageInfo image = null;
        try {
            image = adapter.getImageAt(pager.getCurrentItem());
        }
        catch(Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
            return;
        }
        // A 1-based index for the saved title, such as "Ad image (2/5)".
        final int currentIndex = pager.getCurrentItem() + 1;
        final int totalCount = adapter.getCount();
        File f = imageLoader.cacheFile(image.imageUrl);
        // The already-cached file is saved first. Only if it is missing, unreadable or fails to
        // insert is the bitmap loaded again.
        if(f != null && f.canRead()) {
            try {
                MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), adTitle + " (" + currentIndex + "/" + totalCount + ")", "Saved from Sample app");
                showMessage("Image has been saved to your Gallery");
                return;
            }
            catch(Throwable err) { err.printStackTrace(); }
        }

        imageLoader.loadImageBitmap(image.imageUrl, new ImageLoader.IBitmapListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                try {
                    MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, adTitle + " (" + currentIndex + "/" + totalCount + ")", "Saved from Sample app");
                    showMessage("Image has been saved to your Gallery");
                }
                catch(OutOfMemoryError err) {
                    showMessage("Out of memory. Please stop unnecessary processes (or reboot your device) and try again...");
                }
            }
            @Override
            public void onFail() {
                showMessage("Image couldn't be saved to the Gallery");
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_PERMISSIONS_FOR_SAVING_IMAGE: {
                // If any permission is denied, nothing is saved.
                for(int granted : grantResults) {
                    if(granted != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                saveCurrentImageToDisk();
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns true only when every permission is held. The first missing one requests the whole
     * array, and the caller then waits for onRequestPermissionsResult.
     */
    public boolean ensurePermissionsGranted(String[] permissions, int requestCode) {
        if(isFinishing()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, permissions, requestCode);
                    return false;
                }
            }
        }
        return true;
    }

    void showMessage(String message) {
        if(snackbarContainer == null) {
            snackbarContainer = findViewById(R.id.snackbar_container);
            // The container is looked up once. Its android.R.id.content child is used when
            // present.
            final View content = snackbarContainer.findViewById(android.R.id.content);
            if(content != null)
                snackbarContainer = content;
        }
        new InstantMessageManager(snackbarContainer)
                .newMessage(String.valueOf(message))
                .duration(1000)
                .show();
    }

    @Override
    protected void onDestroy() {
        if(imageLoader != null) {
            try {
                // Stops pending loads before the activity is torn down.
                imageLoader.stopTasksAndClearMemory();
            }
            catch(Exception err) { err.printStackTrace(); }
        }
        super.onDestroy();
    }
}

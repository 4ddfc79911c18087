package ng.jiji.app.windows.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.ProgressActivity;
import ng.jiji.app.R;
import ng.jiji.bl_entities.ad.image.AdImageInfo;
import ng.jiji.fluentsnackbar.InstantMessageManager;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONArray;

/**
 * Full-screen editor for an ad's photos: browse, delete and rotate. When anything changed, it
 * returns the edited list as JSON under "images".
 */
public class ImageEditActivity extends ProgressActivity
        implements View.OnClickListener
{
    
    private ViewPager pager;
    private TextView title;
    private View toolbar, footer;
    private TextView mToolSetMain, mToolRotate;
    private View mToolRotateLeft, mToolRotateRight;
    private InstantMessageManager instantMessageManager;
    
    private EditImageAdapter adapter;
    
    /**
     * Writes the "images" and "position" extras, which onCreate and parseImages read back.
     */
    public static Intent createIntent(Context context, List<AdImageInfo> images, int current)
    {
        Intent intent = new Intent(context, ImageEditActivity.class);
        JSONArray array = new JSONArray();
        for (AdImageInfo info: images)
            array.put(info.asJSON());
        intent.putExtra("images", array.toString());
        intent.putExtra("position", current);
        return intent;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit_preview);
        
        bindViews();
    
        int lastOpenPosition = getIntent().getIntExtra("position", 0);
        
        ArrayList<AdImageInfo> imagesList = parseImages();
        
        setupPager(imagesList, lastOpenPosition);
    }
    
    private void bindViews()
    {
        toolbar = findViewById(R.id.edit_toolbar);
        toolbar.setVisibility(View.GONE);
        footer = findViewById(R.id.footer_text);
        footer.setVisibility(View.GONE);
        title = findViewById(R.id.title);
        findViewById(R.id.menu_preview_next).setOnClickListener(this);
        findViewById(R.id.menu_preview_prev).setOnClickListener(this);

        // If the layout has no back view, the resulting exception is only logged.
        try {findViewById(R.id.back).setOnClickListener(this);} catch (Exception e){e.printStackTrace();}

        mToolSetMain = (TextView) findViewById(R.id.set_main_photo);
        mToolRotate = (TextView) findViewById(R.id.rotate);
        mToolRotateLeft = findViewById(R.id.rotate_left);
        mToolRotateRight = findViewById(R.id.rotate_right);

        findViewById(R.id.delete_photo).setOnClickListener(this);
        title.setOnClickListener(this);

        mToolSetMain.setOnClickListener(this);
        mToolRotate.setOnClickListener(this);
        mToolRotateLeft.setOnClickListener(this);
        mToolRotateRight.setOnClickListener(this);
    }

    /**
     * The tag decides what the next tap on the rotate button does: "save" applies the rotation,
     * "rotate" enters rotate mode.
     */
    private void updateRotateToolbar(boolean show) {
        if (show) {
            mToolRotate.setTag("save");
            mToolRotate.setText(R.string.image_rotate_apply);
            mToolRotateLeft.setVisibility(View.VISIBLE);
            mToolRotateRight.setVisibility(View.VISIBLE);
        } else {
            mToolRotate.setTag("rotate");
            mToolRotate.setText(R.string.rotate_photo);
            mToolRotateLeft.setVisibility(View.GONE);
            mToolRotateRight.setVisibility(View.GONE);
        }
    }
    
    /**
     * A missing or malformed "images" extra yields an empty list instead of failing.
     */
    private ArrayList<AdImageInfo> parseImages()
    {
        ArrayList<AdImageInfo> imagesList;
        try
        {
            String imagesStr = getIntent().getStringExtra("images");
            JSONArray imagesArray = new JSONArray(imagesStr);
            imagesList = AdImageInfo.parseList(imagesArray);
        }
        catch (Exception e) {
            imagesList = new ArrayList<>();
            e.printStackTrace();
        }
        return imagesList;
    }
    
    
    private void positionChanged(int newPosition)
    {
        // Positions are shown 1-based. For example, position 0 of 5 reads "Image 1 of 5".
        title.setText(TextUtils.html("Image <b>" + (newPosition + 1) + "</b> of <b>" + adapter.getCount() + "</b>"));
        updateToolbar(adapter.getImageAt(newPosition));
        // Moving to another page always leaves rotate mode.
        updateRotateToolbar(false);
    }
    
    
    private void setupPager(ArrayList<AdImageInfo> imagesList, int position)
    {
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new EditImageAdapter(this, imagesList, this);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
        
        // The listener is added after setCurrentItem, so the initial page's toolbar is set further
        // below instead.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
    
            int lastPosition = -1;
            
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Rounding the offset switches pages once a swipe passes halfway. For example, i=2
                // and v=0.6 give 3.
                int pos = i + Math.round(v);
                if (lastPosition != pos) {
                    lastPosition = pos;
                    positionChanged(pos);
                }
            }
    
            @Override
            public void onPageSelected(int i) {
                // lastPosition keeps positionChanged to one call per page, although both callbacks
                // report it.
                if (lastPosition != i) {
                    lastPosition = i;
                    positionChanged(i);
                }
            }
    
            @Override
            public void onPageScrollStateChanged(int i) {
    
            }
        });
    
        // With an empty list getImageAt throws, and the exception is only logged.
        try {
            AdImageInfo info = adapter.getImageAt(position);
            updateToolbar(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Relies on instantiateItem tagging each image view with its AdImageInfo. findViewWithTag
     * returns null if that page is not attached.
     */
    private RotatableImageView currentImage() {
      AdImageInfo info = adapter.getImageAt(pager.getCurrentItem());
      return pager.findViewWithTag(info);
    }
    
    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.menu_preview_next) {
            if (pager.getCurrentItem() < adapter.getCount() - 1)
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }
        else if (id == R.id.menu_preview_prev) {
            if (pager.getCurrentItem() > 0)
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        }
        else if (id == R.id.delete_photo) {
            removeCurrent();
        }
        else if (id == R.id.rotate) {
            Object tag = view.getTag();
            if (tag != null && tag.equals("save")) {
              rotateCurrent();
            } else {
              // Entering rotate mode starts the preview from zero rotation.
              currentImage().setMatrixRotation(0);
              updateRotateToolbar(true);
            }
        }
        else if (id == R.id.rotate_left) {
            currentImage().animateRotate(true);
            updateRotateToolbar(true);
        }
        else if (id == R.id.rotate_right) {
          currentImage().animateRotate(false);
          updateRotateToolbar(true);
        }
        else {
            // Every other view, including back and the title, ends editing.
            finishEditing();
        }
    }

    @Override
    public void onBackPressed() {
        finishEditing();
    }


    void finishEditing()
    {
        // RESULT_OK with the JSON list only after a delete or rotate; otherwise RESULT_CANCELED.
        if (adapter.somethingIsChanged)
        {
            Intent data = new Intent();

            data.putExtra("images", adapter.saveAsJSON().toString());
            setResult(Activity.RESULT_OK, data);
        }
        else setResult(Activity.RESULT_CANCELED);
        finish();
    }
    
    
    void showInstantMessage(String text, int duration)
    {
        // Nothing is shown once the activity is finishing.
        if (isFinishing()) return;
    
        getInstantMessageManager().showInstantMessage(duration, text);
    }
    
    
    private InstantMessageManager getInstantMessageManager() {
        if (instantMessageManager == null) {
    
            //find a container view
            View container = findViewById(R.id.snackbar_container);
            // When snackbar_container exists, android.R.id.content is used instead. When it does
            // not exist, the decor view is used.
            if (container != null) {
                View content = findViewById(android.R.id.content);
                if (content != null)
                    container = content;
            }
            if (container == null)
                container = getWindow().getDecorView();
    
            instantMessageManager = new InstantMessageManager(container);
        }
    
        return instantMessageManager;
    }
    
    
    void rotateCurrent()
    {
        try
        {
            AdImageInfo info = adapter.getImageAt(pager.getCurrentItem());

            // turn the preview angle into the angle sent to the server
            RotatableImageView image = currentImage();
            // The server angle runs opposite to the preview angle. For example, a preview of 90
            // sends 270, and 0 or 360 both give 0, which sends nothing.
            int angle = (360 - image.normalizedAngle()) % 360;
            if (angle == 0) {
              getInstantMessageManager()
                      .showInstantMessage(2000, R.string.photo_not_rotated_err);
              return;
            }

            progressShow(R.string.requesting_data);
            JijiApp.app().getApi().userAdvertImageRotate(
                    info.id, angle, (object, status) -> {
                        try { progressHide(); } catch (Exception e) {e.printStackTrace();}

                        // S_OK only means the request completed. The body's "status" must also be
                        // "ok".
                        if (status == Status.S_OK) {

                            // unless the status is "ok", show the server's error message
                            try {
                                // Error text is taken from "message", then "result", then a
                                // generic string.
                                if (object.isNull("status") || !object.getString("status").equals("ok")) {
                                    try {
                                        if (!object.isNull("message")) {
                                            showInstantMessage(object.getString("message"), 1000);
                                        } else if (!object.isNull("result")) {
                                            showInstantMessage(object.getString("result"), 1000);
                                        } else {
                                            showInstantMessage(getString(R.string.error_retry_later), 1000);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // if rotation is successful, let's modify the cache
                            boolean cacheModified = false;
                            // Whether the cached image could be rotated picks which success
                            // message is shown.
                            try { cacheModified = adapter.getImageLoader().rotateCache(image, info.imageUrl, angle, 1000); } catch (Exception e) {e.printStackTrace();}

                            // The server may return a new image id. The current id is kept when
                            // "img_id" is absent.
                            try { adapter.imageRotated(info, object.optInt("img_id", (int) info.id)); } catch (Exception e) {e.printStackTrace();}

                            showInstantMessage(cacheModified ? "Changes have been saved successfully!" : "Changes have been saved and will be applied within 5 minutes!", 1000);

                            // hide the rotate tools
                            ((View)mToolRotate.getParent()).setVisibility(View.GONE);

                        } else showInstantMessage(getString(R.string.connection_error), 1000);
                    });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    void removeCurrent()
    {
        //get confirmation
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_photo)
                .setMessage(R.string.confirm_delete_photo)
                .setPositiveButton(R.string.yes_delete_photo, (dialog, which) -> {
    
                    // an image without a server id is removed locally right away
                    try
                    {
                        AdImageInfo info = adapter.getImageAt(pager.getCurrentItem());
                        // An id of -1 marks a photo not yet on the server, so it is removed
                        // locally without a request.
                        if (info.id == -1)
                            adapter.photoDeleted(info);
                        else
                        {
                            progressShow(R.string.requesting_data);
                            JijiApp.app().getApi().userAdvertImageDelete(info.id,
                                    (object, status) -> {
                                        try { progressHide(); }
                                        catch (Exception e) {e.printStackTrace();}
    
                                        // "error_text" takes precedence. The photo is removed only
                                        // on S_OK without it.
                                        if (object != null && !object.isNull("error_text")) {
                                            showInstantMessage(JSON.optString(object, "error_text"), 2000);
                                        } else if (status == Status.S_OK)
                                            adapter.photoDeleted(info);

                                    });
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
    
    
    void updateToolbar(AdImageInfo info)
    {
        // The edit toolbar appears only for server photos (id > 0). Otherwise the footer is shown.
        toolbar.setVisibility(info.id > 0 ? View.VISIBLE : View.GONE);
        footer.setVisibility(info.id > 0 ? View.GONE : View.VISIBLE);
        mToolSetMain.setVisibility(View.GONE);
    }
    
    
    /**
     * Adds change tracking, deletion and rotation updates to the pager adapter, and uses its own
     * ImageLoader.
     */
    private class EditImageAdapter extends FullScreenImageAdapter
    {
        
        private boolean somethingIsChanged = false;


        EditImageAdapter(Context context, ArrayList<AdImageInfo> images, View.OnClickListener listener)
        {
            super(context, images, listener, new ImageLoader(context.getApplicationContext(), 2, true));
        }
    
        
        @Override
        protected int getStubDrawable() {
            return R.drawable.default_no;
        }
        
        
        void photoDeleted(AdImageInfo info)
        {
            int index = 0;
            
            //delete from the list
            try
            {
                // indexOf uses equals. The fallback searches from the end for the same instance or
                // the same id.
                index = images.indexOf(info);
                if (index == -1)
                    for (int i = images.size() - 1; i >= 0; --i)
                        if (images.get(i) == info
                                || images.get(i).id == info.id) {
                            index = i;
                            break;
                        }
                
                images.remove(index);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            somethingIsChanged = true;
            
            // Deleting the last photo closes the editor and returns an empty list.
            if (images == null || images.size() == 0)
                finishEditing();
            else
            {
                // Shows the previous page. For example, deleting index 2 shows index 1, and
                // deleting index 0 stays on 0.
                if (index > 0) --index;
                try
                {
                    // Re-attaching the adapter rebuilds every page. getItemPosition is not
                    // overridden, so notifyDataSetChanged alone would keep the old pages.
                    pager.setAdapter(null);
                    pager.setAdapter(this);
                    
                    if (index >= 0 && index < images.size())
                    {
                        pager.setCurrentItem(index);
                        // Title and toolbar are refreshed directly rather than through the page
                        // listener.
                        positionChanged(index);
                    }
                    
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
        }

        /**
         * Gives both the matching list entry and info the id returned by the server.
         */
        void imageRotated(AdImageInfo info, int imageId) {
            try {
                for (AdImageInfo image : images) {
                    if (info == image ||
                            image.id == info.id) {
                        try { image.id =imageId; } catch (Exception e) {e.printStackTrace();}
                        try { info.id = imageId; } catch (Exception e) {e.printStackTrace();}
                        break;
                    }
                }
            } catch (Exception e) {
                try { info.id = imageId; } catch (Exception e2) {e2.printStackTrace();}
            }

            somethingIsChanged = true;
        }
        
        
        /**
         * This is the list returned to the caller under "images".
         */
        JSONArray saveAsJSON()
        {
            JSONArray array = new JSONArray();
            if (images != null)
                for (AdImageInfo i : images)
                    array.put(i.asJSON());
            
            return array;
        }
        
        
        ImageLoader getImageLoader() {
            return imageLoader;
        }
        
    }
    
    
}

package ng.jiji.app.windows.image;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.config.AdPrefsNew;
import ng.jiji.app.pages.gallery.CustomPhotoGalleryActivity;
import ng.jiji.app.utils.GenericFileProvider;
import ng.jiji.app.windows.crop.Crop;
import ng.jiji.app.windows.crop.CropUtil;
import ng.jiji.utils.files.SystemMediaUtils;
import ng.jiji.utils.images.FileCache;
import ng.jiji.utils.streams.Streams;

/**
 * Picks images from the camera, the system gallery or the custom multi-select gallery, optionally
 * crops them, and hands the resulting paths to the page.
 */
public class ImagePickerDelegate {

    /**
     * These three are result codes, not request codes; they arrive under
     * PHOTO_CHOOSER_REQUEST_CODE.
     */
    public static final int PICK_FROM_MULTI_RESULT = 1;
    public static final int PICK_FROM_CAMERA_RESULT = 2;
    public static final int PICK_FROM_LIBRARY_RESULT = 3;
    public static final int PHOTO_CHOOSER_REQUEST_CODE = 4;
    private static final int PICK_MULTIPLE_IMAGES_REQUEST_CODE = 2376;
    public static final int PERMISSION_REQUEST_CODE = 1005;

    public enum CropType {
        NONE,
        ADVERT,
        CHAT,
        AVATAR
    }

    private IImageUploadPage page;

    /**
     * Target file for camera apps. It is kept in saveToState so the result can still be read after
     * the activity is recreated.
     */
    private Uri cameraImageUri;
    private boolean allowMulti;

    private CropType cropType;


    public ImagePickerDelegate(IImageUploadPage page, CropType cropType) {
        this.page = page;
        this.cropType = cropType;
    }


    private static Intent galleryChooserIntent(boolean multi) {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");

        // EXTRA_ALLOW_MULTIPLE only exists from API 18, so on older devices the picker is always
        // single-select.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && multi) {
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        galleryIntent.setAction(Intent.ACTION_PICK);
        return galleryIntent;
    }


    /**
     * Returns a local path for the image behind src, or null if the image directory is missing,
     * the stream cannot be opened, or any step throws.
     */
    public static String getFilePathByCopyingUriContents(Context context, Uri src, String filename) {
        try {
            // A URI with no scheme throws here; the exception is swallowed and the copy path below
            // runs instead.
            if (src.getScheme().equals("file")) {
                File file = new File(removeFileSchemeFromPathOrUri(src.toString(), null));
                if (file.exists()) {
                    // An existing file: URI is returned as it is, with its scheme. A copied file
                    // below comes back as a bare path.
                    return src.toString();
                }
            }
        } catch (Exception ex) { ex.printStackTrace(); }
        try {
            File tempDir = FileCache.imageDir(context);
            if (tempDir.exists()) {
                if(filename == null) {
                    // A null filename gets a timestamped name, so two copies in the same
                    // millisecond reuse one file.
                    filename = "IMG_"+ System.currentTimeMillis() + ".jpg";
                }
                Uri destUri = Uri.fromFile(new File(tempDir, filename));
                String path = destUri.toString();
                if(path.startsWith("file:"))
                    path = path.substring(6);
                while(path.startsWith("//"))
                    path = path.substring(1);
                InputStream is = context.getContentResolver().openInputStream(src);
                if (is != null) {
                    OutputStream os = new FileOutputStream(path);
                    Streams.copyStream(is, os);
                    is.close();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // A second stream is opened because the copy consumed the first one. EXIF
                        // rotation is carried over only on API 24 and later.
                        CropUtil.copyExifRotation(context.getContentResolver().openInputStream(src), new File(path));
                    }
                    return path;
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }


    /*
     * Drops everything before the first slash, then collapses leading slashes to one.
     */
    public static String removeFileSchemeFromPathOrUri(String path, Uri uri) {
        if (path == null && uri != null)
            path = uri.toString();
        if (path != null) {
            if (!path.startsWith("/"))
                path = path.substring(path.indexOf("/"));
            while (path.startsWith("//"))
                path = path.substring(1);
        }
        return path;
    }


    public void pickImage(Context context, boolean allowMulti) {
        if(page == null)
            return;

        // This is stored before the permission check because the permission callback reads the
        // field later instead of the argument.
        this.allowMulti = allowMulti;
        if(context == null)
            context = page.getContext();
        if(context == null)
            return;

        // A true result starts the picker at once. Otherwise the callback starts it with the
        // page's current context once the permission request completes.
        if (page.ensurePermissionsGranted(
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                },
                PERMISSION_REQUEST_CODE,
                (code, ok) -> {
                    if (page == null)
                        return;
                    Context ctx = page.getContext();
                    pickImageImpl(ctx);
                }
        )) {
            pickImageImpl(context);
        }
    }

    private void pickImageImpl(Context context) {
        // Multi-select bypasses the chooser entirely. Its result comes back under
        // PHOTO_CHOOSER_REQUEST_CODE as well.
        if(allowMulti) {
            // multiple selection goes through the custom gallery activity
            page.startActivityForResult(new Intent(context, CustomPhotoGalleryActivity.class), PHOTO_CHOOSER_REQUEST_CODE);
            return;
        }

        File tempDir = FileCache.imageDir(context);
        if (!tempDir.exists()) {
            return;
        }

        // The file is only named here, not created; the camera app writes to it through the
        // provider URI.
        File tempFile = new File(tempDir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
        cameraImageUri = GenericFileProvider.getUriForFile(page.getContext(), page.getContext().getApplicationContext().getPackageName() + ".files.provider", tempFile);

        List<Intent> intentList = new ArrayList<>();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        final PackageManager pM = context.getPackageManager();
        List<ResolveInfo> resInfo = pM.queryIntentActivities(cameraIntent, 0);
        // One explicit intent per camera activity, each with the same EXTRA_OUTPUT, so every
        // camera app writes to cameraImageUri.
        for (final ResolveInfo resInfoItem : resInfo) {
            final String packageName = resInfoItem.activityInfo.packageName;
            final Intent i = new Intent(cameraIntent);
            i.setComponent(new ComponentName(resInfoItem.activityInfo.packageName, resInfoItem.activityInfo.name));
            i.setPackage(packageName);
            i.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            intentList.add(i);
        }

        if(allowMulti) {
            intentList.add(pickMulti(context));
        }

        Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
        pickImageIntent.setType("image/*");
        final Intent chooserIntent = Intent.createChooser(pickImageIntent, context.getString(R.string.photo_with_app));
        // ACTION_PICK is the chooser's main target and the camera intents appear as extra entries
        // beside it.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));

        page.startActivityForResult(chooserIntent, PHOTO_CHOOSER_REQUEST_CODE);
    }


    private Intent pickMulti(Context context) {
        Intent pickMultiIntent = new Intent(context, CustomPhotoGalleryActivity.class);
        // LabeledIntent gives the in-app gallery its own label and icon in the chooser list.
        LabeledIntent labeledIntent = new LabeledIntent(pickMultiIntent, context.getPackageName(), R.string.pick_multi, R.drawable.pick_multi);

        return labeledIntent;
    }


    /**
     * @return true if this code was accepted by the delegate
     */
    public boolean onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // This code is consumed even when the result is not OK, so the host never sees it.
            case PICK_MULTIPLE_IMAGES_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    String paths = data.getStringExtra("data");
                    // Paths come pipe-separated in the "data" extra. A failure on one path does
                    // not stop the rest.
                    String[] pathsArray = paths.split("\\|");
                    for (String path : pathsArray) {
                        try {
                            page.onPhotoReadyToUpload(path);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            }

            case PHOTO_CHOOSER_REQUEST_CODE: {
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // After process death the field is empty. The copy saved to prefs by
                        // saveToState is used instead.
                        if(cameraImageUri == null) {
                            try {
                                cameraImageUri = Uri.parse(AdPrefsNew.getCameraUri(context));
                            }
                            catch(Exception ex) { ex.printStackTrace(); }
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            if(data != null) {
                                if(data.getClipData()!= null && data.getClipData().getItemCount() > 0) {
                                    // The break skips single-image handling only if at least one
                                    // clip item was delivered. Otherwise the code falls through
                                    // and tries data.getData().
                                    if(handleMultipleImagesChosenFromGallery(context, data.getClipData())) {
                                        break;
                                    }
                                }
                            }
                        }
                        String photoPath = null;
                        if(data != null) {
                            if (data != null && data.getData() != null) {
                                photoPath = SystemMediaUtils.imageFromLibraryWithUri(context, data.getData(), null);
                            }
                        }

                        // When data carries no URI, the camera app wrote straight to EXTRA_OUTPUT.
                        if (photoPath == null) {
                            // from camera with "Photo with?" -> camera app
                            if (cameraImageUri != null) {
                                photoPath = getFilePathByCopyingUriContents(context, cameraImageUri, null);
                            }
                        }
                        // When no path was found, the camera URI string itself is reduced to a
                        // path.
                        photoPath = removeFileSchemeFromPathOrUri(photoPath, cameraImageUri);
                        if (photoPath != null) {
                            if (!photoPath.startsWith("file:/")) {
                                photoPath = "file://" + photoPath;
                            }
                            Uri uri = Uri.parse(photoPath);
                            switch (cropType) {
                                case ADVERT: {
                                    // The max size 1500x1200 keeps the same 5:4 ratio as the
                                    // aspect.
                                    Crop.of(uri, uri)
                                            .withAspect(5, 4)
                                            .withMinSize(460)
                                            .withMaxSize(1500, 1200)
                                            .start(context, (Fragment) page);
                                    break;
                                }
                                case AVATAR: {
                                    Crop.of(uri, uri)
                                            .asSquare()
                                            .withMaxSize(500, 500)
                                            .start(context, (Fragment) page);
                                    break;
                                }
                                case CHAT: {
                                    Crop.of(uri, uri)
                                            .withMaxSize(1500, 1500)
                                            .start(context, (Fragment) page);
                                    break;
                                }
                                case NONE: {
                                    page.onPhotoReadyToUpload(photoPath);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    // The launched screen returned a choice instead of an image, so the chosen
                    // source is started now.
                    case PICK_FROM_CAMERA_RESULT: {
                        pickFromCamera();
                        break;
                    }
                    case PICK_FROM_LIBRARY_RESULT: {
                        pickFromGallery();
                        break;
                    }
                    case PICK_FROM_MULTI_RESULT: {
                        // The page may accept the whole batch. If it declines, each path is
                        // delivered one by one.
                        String paths = data.getStringExtra("data");
                        String[] pathsArray = paths.split("\\|");
                        try {
                            boolean accepted = page.onMultiplePhotosReadyToUpload(pathsArray);
                            if (!accepted) {
                                for (String path : pathsArray) {
                                    page.onPhotoReadyToUpload(path);
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                break;
            }
            // crop result
            case 6709: {
                // -1 is Activity.RESULT_OK. The cropped image's URI comes in the "output" extra.
                if (resultCode == -1) {
                    try {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Uri imagePath = (Uri) extras.get("output");
                            if (imagePath != null) {
                                String photoPath = imagePath.toString();
                                if (photoPath.startsWith("file://")) {
                                    photoPath = photoPath.substring("file://".length());
                                }
                                page.onPhotoReadyToUpload(photoPath);
                            }
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
                return true;
            }
            default:
                // Unknown codes return false so the host can handle them itself.
                return false;
        }

        return true;
    }

    /**
     * Delivers every readable clip item to the page. Returns true if at least one was delivered. A
     * failing item is logged and skipped.
     */
    private boolean handleMultipleImagesChosenFromGallery(Context context, ClipData data) {
        boolean success = false;
        for(int i=0;i<data.getItemCount();i++) {
            try {
                // The index is appended to the timestamp to separate items in one loop; for
                // example, 500 with i=3 gives "IMG_5003.jpg".
                String name = "IMG_" + System.currentTimeMillis() + i + ".jpg";
                String photoPath = null;
                // A clip item may carry either an Intent or a bare Uri; both forms are handled.
                if(data.getItemAt(i).getIntent() != null) {
                    Intent imageData = data.getItemAt(i).getIntent();
                    if (imageData != null && imageData.getData() != null) {
                        photoPath = SystemMediaUtils.imageFromLibraryWithUri(context, imageData.getData(), name);
                    }
                    else if(cameraImageUri != null) {
                        photoPath = getFilePathByCopyingUriContents(context, cameraImageUri, name);
                    }
                }
                else if(data.getItemAt(i).getUri() != null){
                    photoPath = SystemMediaUtils.imageFromLibraryWithUri(context, data.getItemAt(i).getUri(), name);
                }
                if(photoPath != null) {
                    photoPath = removeFileSchemeFromPathOrUri(photoPath, null);
                    page.onPhotoReadyToUpload(photoPath);
                    success = true;
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return success;
    }


    /**
     * The URI goes both to the bundle and to prefs, so onActivityResult can recover it even
     * without a restored bundle.
     */
    public void saveToState(Context context, Bundle outState) {
        if(cameraImageUri != null) {
            if (outState != null) {
                outState.putString("advert_image_uri", cameraImageUri.toString());
            }
            AdPrefsNew.setCameraUri(context, cameraImageUri.toString());
        }
    }

    public void loadFromState(Bundle savedState) {
        if(savedState != null) {
            if (savedState.containsKey("advert_image_uri")) {
                cameraImageUri = Uri.parse(savedState.getString("advert_image_uri"));
            }
        }
    }


    private void pickFromCamera() {
        File tempDir = FileCache.imageDir(page.getContext());
        if (!tempDir.exists()) {
            return;
        }

        File tempFile = new File(tempDir, "IMG_" + System.currentTimeMillis() + ".jpg");
        cameraImageUri = GenericFileProvider.getUriForFile(page.getContext(), page.getContext().getApplicationContext().getPackageName() + ".files.provider", tempFile);

        List<Intent> intentList = new ArrayList<>();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Grant flags on an intent cover its data and ClipData, not extras. The loop below
        // therefore also grants the EXTRA_OUTPUT URI to each camera package explicitly.
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        final PackageManager pM = page.getContext().getPackageManager();
        List<ResolveInfo> resInfo = pM.queryIntentActivities(cameraIntent, 0);
        for (final ResolveInfo resInfoItem : resInfo) {
            final String packageName = resInfoItem.activityInfo.packageName;
            final Intent i = new Intent(cameraIntent);
            i.setComponent(new ComponentName(resInfoItem.activityInfo.packageName, resInfoItem.activityInfo.name));
            i.setPackage(packageName);
            i.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            page.getContext().grantUriPermission(packageName, cameraImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentList.add(i);
        }

        int intentCount = intentList.size();
        // With no camera app, a multi-select gallery chooser is shown. With one, it starts
        // directly. With several, the first becomes the chooser target and the rest are extra
        // entries; remove(0) stops it appearing twice.
        if (intentCount == 0) {
            Intent chooserIntent = Intent.createChooser(galleryChooserIntent(true), page.getContext().getString(R.string.photo_with_app));
            page.startActivityForResult(chooserIntent, PHOTO_CHOOSER_REQUEST_CODE);
        } else if (intentCount == 1) {
            page.startActivityForResult(intentList.get(0), PHOTO_CHOOSER_REQUEST_CODE);
        } else {
            Intent chooserIntent = Intent.createChooser(intentList.remove(0), page.getContext().getString(R.string.photo_with_app));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));
            page.startActivityForResult(chooserIntent, PHOTO_CHOOSER_REQUEST_CODE);
        }
    }


    private void pickFromGallery() {
        try {
            File tempDir = FileCache.imageDir(page.getContext());
            if (tempDir.exists()) {
                // This replaces any earlier camera target, so a later fallback at result time
                // reads this file URI. Nothing writes to the file here.
                cameraImageUri = Uri.fromFile(new File(tempDir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg"));
            } else
                cameraImageUri = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Intent galleryChooserIntent = galleryChooserIntent(allowMulti);
        page.startActivityForResult(Intent.createChooser(galleryChooserIntent, page.getContext().getString(R.string.photo_with_app)), PHOTO_CHOOSER_REQUEST_CODE);
    }
}

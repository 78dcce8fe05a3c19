/*
 * Opens the camera or the gallery from a Fragment, asking for the runtime permission first and
 * resuming the launch when the result comes back. launchSource is the entry point; when a
 * permission is missing it only sends a request with code 10002, 10003 or 10004. The host forwards
 * that result to onRequestPermissionsResult, which calls launchSource again on grant or shows a
 * toast on denial. The camera path creates an empty JPEG file and gives its path to the callback
 * at once, so the host must keep that path and pass it to handleResult later. For a gallery pick,
 * handleResult re-saves the chosen image as a JPEG copy and returns that copy's path.
 */
package app.imagepicker;

import a6.StringIds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.util.FileUtils;
import app.util.IoUtils;
import app.util.Logger;
import app.util.ToastUtils;
import app.util.PermissionUtils;

public class ImagePicker {

    // Request codes: 10000 camera capture, 10001 gallery pick,
    // 10002 legacy storage permission, 10003 camera permission, 10004 media permission
    public static String handleResult(String cameraImagePath, Context context, int requestCode,
                                                        int resultCode, Intent data) {
        // Any other result code, such as a cancel, falls through to null.
        if (resultCode == Activity.RESULT_OK) {
                // The camera result carries no path, because the photo was written into the file
                // from captureImage, so the path the caller kept is returned. An empty path from a
                // failed capture gives null.
                if(requestCode == 10000 && !TextUtils.isEmpty(cameraImagePath)){
                    return cameraImagePath;
                }else if (requestCode == 10001) {
                    Uri imageUri = data.getData();
                    // The resolved path is only a gate; what is returned is the path of a new JPEG
                    // copy.
                    if(!TextUtils.isEmpty(FileUtils.getPath(context, imageUri))) {
                        return saveBitmapFromUri(context, imageUri);
                    } else {
                        Logger.info("Cannot retrieve the file path");
                    }
                }
        }
        return null;
    }

    /**
     * Handles code 10002, which is used below Android 13 (TIRAMISU).
     */
    private static void handleLegacyStoragePermission(Fragment fragment,ResultCallback callback,String[] permissions, int[] grantResults) {
        if (PermissionUtils.isGranted(permissions, grantResults)) {
            // launchSource checks again, finds the permission present and opens the chooser.
            launchSource(PickSource.GALLERY,fragment,callback);
        } else {
            ToastUtils.showMessage(fragment.getContext(),fragment.getString(StringIds.MISSION_STORAGE_DENIED));
        }
    }

    private static void handleCameraPermission(Fragment fragment,ResultCallback callback,String[] permissions, int[] grantResults) {
        if (PermissionUtils.isGranted(permissions, grantResults)) {
            launchSource(PickSource.CAMERA,fragment,callback);
        } else {
            ToastUtils.showMessage(fragment.getContext(),fragment.getString(StringIds.MISSION_ACCESS_CAMERA));
        }
    }

    /**
     * Handles code 10004, which is used on Android 13 and later, with the same outcome as the
     * legacy handler.
     */
    private static void handleStoragePermission(Fragment fragment,ResultCallback callback,String[] permissions, int[] grantResults) {
        if (PermissionUtils.isGranted(permissions, grantResults)) {
            launchSource(PickSource.GALLERY,fragment,callback);
        } else {
            ToastUtils.showMessage(fragment.getContext(),fragment.getString(StringIds.MISSION_STORAGE_DENIED));
        }
    }

    /**
     * The host must forward its permission results here along with the same callback; any code not
     * listed is ignored.
     */
    public static void onRequestPermissionsResult(Fragment fragment,ResultCallback callback, int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10003:
                handleCameraPermission(fragment,callback, permissions, grantResults);
                break;
            case 10002:
                handleLegacyStoragePermission(fragment,callback, permissions, grantResults);
                break;
            case 10004:
                handleStoragePermission(fragment,callback, permissions, grantResults);
                break;
        }
    }

    /**
     * Lets the camera app write to the content URI placed in EXTRA_OUTPUT.
     */
    private static void addWriteFlag(Context context, Intent intent, Uri fileUri) {
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * Decodes the whole image into memory and writes it again as a quality-100 JPEG in an external
     * temp file. This gives callers a file path even for content that has none, and any read,
     * decode or write failure returns null.
     */
    private static String saveBitmapFromUri(Context context, Uri uri){
        try(InputStream stream = context.getContentResolver().openInputStream(uri)){
            Bitmap bm = BitmapFactory.decodeStream(stream);
            // Null for a format the decoder cannot read, or no stream: nothing is copied.
            if (bm == null) {
                return null;
            }
            FileOutputStream out = null;
            try {
                // Milliseconds are divided down to seconds, so 1700000000123 becomes "1700000000".
                String timeStamp = String.valueOf(System.currentTimeMillis()/1000);

                String fileName = "mwl_om_media_" + timeStamp + ".";

                File imageFile = FileUtils.createExternalTempFile(context,fileName,".jpg");

                out = new FileOutputStream(imageFile);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                return imageFile.getPath();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs whether compress finished or an IOException was thrown; the outer
                // try-with-resources closes the input stream.
                IoUtils.closeQuietly(out);
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    //Capture a photo using camera app
    public static String captureImage(Fragment fragment, int requestCode) {
        try {

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Context context = fragment.getActivity();
            if (cameraIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
                String timeStamp = String.valueOf(System.currentTimeMillis()/1000);
                String fileName = "mwl_om_image_" + timeStamp + ".";
                File imageFile = FileUtils.createExternalTempFile(fragment.getActivity(), fileName,".jpg");
                // The authority is the package name plus ".provider", which has to match a
                // FileProvider declared for the app.
                Uri photoURI = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".provider",imageFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                addWriteFlag(fragment.getActivity(), cameraIntent, photoURI);
                // The result comes back to the fragment with requestCode and should be passed on
                // to handleResult together with the returned path.
                fragment.startActivityForResult(cameraIntent, requestCode);
                return imageFile.getAbsolutePath();
            }
        } catch (IOException e) {
            Logger.logError("Error occurred while creating the File",e);
        }
        return "";
    }

    //For picking a photo from gallery
    public static void startGalleryChooser(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            fragment.startActivityForResult(Intent.createChooser(intent, fragment.getString(StringIds.USE_)), requestCode);
        }
        catch (android.content.ActivityNotFoundException ex) {
            Logger.logError("The file chooser not found", ex);
            ToastUtils.showMessage(fragment.getContext(), "file chooser not found");
        }
    }

    //Picking up an image from either camera or gallery
    //We have to automatically check permission for their
    //API level
    public static void launchSource(PickSource source, Fragment fragment,ResultCallback callback) {

        switch (source) {
            case GALLERY:
                    // The check depends on the Android version: below 13 the gallery needs legacy
                    // storage permission, and from 13 on it needs media permission.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

                        if (!PermissionUtils.hasLegacyStoragePermission(fragment.getActivity())) {
                            PermissionUtils.requestLegacyStoragePermission(fragment, 10002);
                            return;
                        }
                    }else if(!PermissionUtils.hasMediaPermission(fragment.getActivity())){
                        PermissionUtils.requestMediaPermission(fragment, 10004);
                        return;
                    }

                // Reached only when the branch above found the permission already held.
                startGalleryChooser(fragment, 10001);
                break;
            case CAMERA:
                    if (!PermissionUtils.hasCameraPermission(fragment.getActivity())) {
                        PermissionUtils.requestCameraPermission(fragment, 10003);
                    } else {
                        String cameraImagePath = captureImage(fragment, 10000);
                        // The callback fires as soon as the camera is started, before any photo
                        // exists, with the target path or "". The gallery branch never calls it.
                        if(callback != null) callback.onImageReady(cameraImagePath);
                    }
                break;
        }

    }

    /**
     * Receives the camera target path from launchSource; launchSource skips the call when the
     * callback is null.
     */
    public interface ResultCallback {
        void onImageReady(String path);
    }

}

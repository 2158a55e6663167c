/*
 * Launches the camera app to write a photo into a new timestamped JPEG, then hands that file to
 * the registered MediaCallback once the result comes back. getImageFromCamera must run before
 * onActivityResult, because it sets m_cameraFile, which is the only state the two share. The
 * owning activity has to forward its results here. setMediaCallback must be called before any
 * result arrives, since both outcomes call the callback directly.
 */
package com.zenladex.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes a photo with the camera app into a new file and reports it through MediaCallback.
 */
public class MediaManager {
    /**
     * Request code given to startActivityForResult and matched in onActivityResult.
     */
    public static final int REQUEST_CAMERA = 2;

    private Activity m_activity;
    private MediaCallback m_callback;
    private File m_cameraFile;

    /**
     * From this class isCamera is always true, and path_ and path always get the same value.
     */
    public interface MediaCallback {
        void onSelected(Boolean isCamera, Uri uri, Bitmap bitmap, String path_, String path);

        void onFailed(int code, String msg);

        void onDelete();
    }

    public MediaManager(Activity activity) {
        m_activity = activity;
    }

    public void setMediaCallback(MediaCallback callback) {
        m_callback = callback;
    }

    public void getImageFromCamera() {
        File folder = new File(Environment.getExternalStorageDirectory(), Constants.SDCARD_FOLDER);
        folder.mkdirs();
        // Each call makes a new target, so only the most recent capture can be reported.
        m_cameraFile = new File(folder, System.currentTimeMillis() + ".jpg");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app receives a FileProvider content Uri and write permission, not the raw
        // file path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(m_activity, "com.zenladex.user.provider", m_cameraFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        m_activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Another request code, a cancel, or a camera that wrote no file all end in onFailed with
        // resultCode.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && m_cameraFile != null && m_cameraFile.exists()) {
            String path = m_cameraFile.getPath();
            // The bitmap is decoded at full size from the file the camera wrote.
            m_callback.onSelected(true, Uri.fromFile(m_cameraFile), BitmapFactory.decodeFile(path), path, path);
        } else {
            m_callback.onFailed(resultCode, "no photo taken");
        }
    }
}

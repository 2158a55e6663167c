/*
 * Works on images the user picked. It maps picker Uris to file paths through ImageFilePathUtil.
 * For camera photos it reads the EXIF orientation and, when the photo is turned, writes a rotated
 * JPEG copy into the activity's cache directory. The activity given to the constructor supplies
 * both the content resolver context and that cache directory.
 */
package com.zenladex.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.zenladex.user.util.ImageFilePathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Finds the file behind a picked image and turns a rotated photo upright.
 */
public class SelectPhotoManager {
    private Activity m_activity;

    public SelectPhotoManager(Activity activity) {
        m_activity = activity;
    }

    /**
     * path is "file:" and a file path. Gives the Uri of an upright copy when the photo's EXIF
     * orientation says it is rotated, else the file's own Uri.
     */
    public Uri rotateCameraImg(String path) {
        // Parsing as a Uri and taking getPath drops the "file:" scheme and leaves the plain file
        // path.
        File file = new File(Uri.parse(path).getPath());
        try {
            // getRotationDegrees gives 0, 90, 180 or 270, and a missing orientation tag gives 0.
            int degrees = new ExifInterface(file.getPath()).getRotationDegrees();
            if (degrees == 0)
                return Uri.fromFile(file);

            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Example: a 40x30 image tagged ROTATE_90 becomes 30 wide and 40 high.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            // The copy is named after the source, so rotating the same photo again overwrites the
            // earlier copy.
            File upright = new File(m_activity.getCacheDir(), "upright_" + file.getName());
            FileOutputStream out = new FileOutputStream(upright);
            try {
                rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                // The stream is closed even when writing the JPEG fails partway.
                out.close();
            }
            return Uri.fromFile(upright);
        } catch (IOException e) {
            e.printStackTrace();
            // On a read or write error the caller gets back the original, still rotated file.
            return Uri.fromFile(file);
        }
    }

    public String getRealPathFromURI(Uri uri) {
        return ImageFilePathUtil.getPath(m_activity, uri);
    }

    /**
     * The path behind a media documents Uri, whose document id is "type:id".
     */
    public String getRealPathFromURINew(Uri uri) {
        // For "image:7" the id is "7", which is looked up as _ID in the external images table. An
        // id without a colon throws ArrayIndexOutOfBoundsException.
        String id = DocumentsContract.getDocumentId(uri).split(":")[1];
        return ImageFilePathUtil.query(m_activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{id});
    }
}

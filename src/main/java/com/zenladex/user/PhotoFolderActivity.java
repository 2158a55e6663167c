/*
 * Lets the user pick images from the device's media store, grouped by folder, and returns the
 * chosen paths to the caller. onCreate builds the folder list, with a synthetic "all photos" entry
 * first and then one entry per bucket. Tapping a folder swaps the folder list for a grid of that
 * folder's images; both views live in one layout and are toggled by visibility. Confirm hands the
 * gallery adapter's selectedImages back as RESULT_OK, and close returns RESULT_CANCELED. The
 * methods after the SaveImage region build output files, content Uris and downsampled bitmaps.
 */
package com.zenladex.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.zenladex.user.model.PhotoFolderItem;
import com.zenladex.user.model.PhotoInfoItem;
import com.zenladex.user.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PhotoFolderActivity extends AppCompatActivity {
    /**
     * Recreated on every folder tap and null until the first one; the confirm handler reads its
     * selectedImages.
     */
    GalleryAdapter imageGalleryAdapter = null;

    private RoundCornerProgressBar progressBar;

    PhotoFolderListAdapter adapter;

    ListView  m_lvPhotoFolder;
    /**
     * Read from the "multi" intent extra, defaulting to 1; a value of 0 makes confirm reject
     * selections of more than one image.
     */
    public int m_nMulti;
    RelativeLayout rl_main, rl_gallery, rl_progressbar;
    TextView tv_progress, tv_title;
    GridView gridView;
    Button btn_confirm;

    /**
     * Paths for the folder currently open in the grid; cleared and refilled on each folder tap and
     * passed to the new GalleryAdapter.
     */
    public ArrayList<String> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_folder);

        loadLayout();

        m_nMulti = getIntent().getIntExtra("multi", 1);

        // This listener uses tv_title, gridView and rl_gallery, which are only bound by
        // loadLayoutGallery at the end of onCreate; this works because taps arrive only after
        // onCreate returns.
        adapter =  new PhotoFolderListAdapter(this, new PhotoFolderListAdapter.ItemSelectListener() {
            @Override
            public void onClicked(int nPosition) {
                // Copies the folder's photo paths in the folder's own order, so the grid shows
                // them in that order.
                PhotoFolderItem item = adapter.getItem(nPosition);
                images.clear();

                for(int i = 0; i < item.getPhotoCount(); i++) {
                    images.add(item.at(i).m_strUrl );
                }
                tv_title.setText(item.strFolderName);

                imageGalleryAdapter = new GalleryAdapter(PhotoFolderActivity.this, images);
                gridView.setAdapter(imageGalleryAdapter);

                rl_main.setVisibility(View.GONE);
                rl_gallery.setVisibility(View.VISIBLE);
            }
        });

        m_lvPhotoFolder.setAdapter(adapter);

        // The folders are filled before the notify call, so the list first draws with every entry
        // present.
        getAllPhotos();
        adapter.notifyDataSetChanged();

        loadLayoutGallery();
    }

    /**
     * Each image goes into entry 0 ("all photos", empty folder id) and also into the first later
     * folder whose checkPhotoFolder accepts it, or into a new folder appended at the end. The
     * cursor is sorted newest taken first, so photos within a folder run newest first. Folders
     * appear in the order their newest image is met.
     */
    private void getAllPhotos() {

        PhotoFolderItem item = new PhotoFolderItem("", getString(R.string.all_photos));
        adapter.add(item);

        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_MODIFIED};
        Cursor mediaCursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,null, "datetaken COLLATE LOCALIZED DESC");

        // A null cursor or an empty result leaves only the "all photos" entry, with no photos.
        if (mediaCursor != null && mediaCursor.moveToFirst()) {

            int nIndexId = mediaCursor.getColumnIndex(MediaStore.Images.Media._ID);
            int nIndexUrl = mediaCursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int nIndexFolderName = mediaCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int nIndexFolderID = mediaCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int nIndexFileDate = mediaCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);

            do {

                long lId = mediaCursor.getLong(nIndexId);
                String strUrl = mediaCursor.getString( nIndexUrl );
                String strFolderName = mediaCursor.getString( nIndexFolderName );
                String strFolderID = mediaCursor.getString( nIndexFolderID );
                long lDate = mediaCursor.getLong( nIndexFileDate );

                // Rows with no path, or with a missing or empty bucket name or id, are skipped
                // entirely, even for "all photos"; continue in a do-while still runs moveToNext,
                // so the loop advances.
                if( strUrl == null || strFolderName == null || strFolderID == null  ||
                        strFolderName.equals("") || strFolderID.equals("") )
                    continue;

                PhotoInfoItem photoItem = new PhotoInfoItem();
                photoItem.m_lFileId = lId;
                photoItem.m_strFolderId = strFolderID;
                photoItem.m_strFolderName = strFolderName;
                photoItem.m_strUrl = strUrl;
                photoItem.m_lTakenDateTime = lDate;

                adapter.getItem(0).addNewPhoto(photoItem);
                // Index 0 is "all photos", so the search starts at 1. Example: entries [all,
                // Camera] and a photo from a Screenshots bucket match nothing, nFolderIndex ends
                // at 2 == getCount(), and a Screenshots entry is appended.
                int nFolderIndex = 1;

                for (; nFolderIndex < adapter.getCount(); nFolderIndex++)
                {
                    PhotoFolderItem pfi = adapter.getItem( nFolderIndex );
                    if (pfi.checkPhotoFolder( photoItem ))
                    {
                        pfi.addNewPhoto( photoItem );
                        break;
                    }
                }

                if (nFolderIndex >= adapter.getCount())
                {
                    PhotoFolderItem pfi = new PhotoFolderItem( photoItem.m_strFolderId, photoItem.m_strFolderName);
                    pfi.addNewPhoto( photoItem );

                    adapter.add( pfi );
                }

            } while (mediaCursor.moveToNext());
        }
        // Closed whenever non-null, including when the query returned no rows.
        if (mediaCursor != null)
            mediaCursor.close();
    }


    public void loadLayout() {
        rl_main = findViewById(R.id.rl_main);

        m_lvPhotoFolder = findViewById(R.id.lvFolderList);

        // Cancelling puts an empty string under ARG_FILEPATH, while confirm puts a string list
        // under the same key, so the caller must check the result code before reading it.
        findViewById(R.id.rly_close).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.putExtra(MainActivity.ARG_FILEPATH, "");
                setResult(Activity.RESULT_CANCELED, in);
                finish();
            }
        } );

        tv_progress = findViewById(R.id.tv_progress);
        rl_progressbar = findViewById(R.id.rl_progressbar);
        // The progress overlay starts invisible.
        rl_progressbar.setVisibility(View.INVISIBLE);

        progressBar = findViewById(R.id.pb_progressbar);
        progressBar.setProgressBackgroundColor(getResources().getColor(R.color.color_efefef));
        progressBar.setProgressColor(getResources().getColor(R.color.color_d9b366));
    }

    /**
     * Binds the gallery half of the screen and hides it; the folder list stays visible until a
     * folder is tapped.
     */
    public void loadLayoutGallery() {
        rl_gallery = findViewById(R.id.rl_main_gallery);
        rl_gallery.setVisibility(View.GONE);

        tv_title = findViewById(R.id.tv_title_gallery);

        gridView = findViewById(R.id.gridView);
        btn_confirm = findViewById(R.id.btn_confirm);

        findViewById(R.id.rly_close2).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the folder list without clearing the selection; the next folder tap
                // replaces imageGalleryAdapter.
                rl_main.setVisibility(View.VISIBLE);
                rl_gallery.setVisibility(View.GONE);
            }
        } );

        findViewById(R.id.btn_confirm).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's activated state, set through setNextButtonValid, decides whether
                // confirm proceeds; otherwise a toast is shown and the screen stays open.
                if (!btn_confirm.isActivated()) {
                    Util.showToast(PhotoFolderActivity.this, getString(R.string.comment4));
                } else {
                    // With m_nMulti 0 only a single selection passes; for example, two selected
                    // images show a toast instead of returning.
                    if (m_nMulti == 0 && imageGalleryAdapter.selectedImages.size() > 1) {
                        Util.showToast(PhotoFolderActivity.this, getString(R.string.comment5));
                    } else {
                        addImage();
                    }
                }

            }
        } );
    }

    /**
     * Package-private, so other classes in this package can switch whether confirm is accepted.
     */
    void setNextButtonValid(boolean valid) {
        btn_confirm.setActivated(valid);
    }

    public void addImage() {
        Intent intent = new Intent();
        // The selection is returned as a string ArrayList under ARG_FILEPATH.
        intent.putStringArrayListExtra(MainActivity.ARG_FILEPATH, imageGalleryAdapter.selectedImages);
        setResult( Activity.RESULT_OK, intent );
        finish();
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult gives the caller the default RESULT_CANCELED with no data,
        // unlike the close button, which attaches an empty path.
        finish();
    }

    //region SaveImage
    private File createFile(boolean isVideo) {
        // The directory is created if missing. The name is the current Unix time in seconds plus
        // .png or .mp4, for example 1234567890.png, so two calls within the same second produce
        // the same name.
        File folder = new File(getFolderPath());
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String ext = ".png";
        if (isVideo) {
            ext = ".mp4";
        }

        String fn = ts + ext;

        return new File(folder.toString(), fn);
    }

    private String getFolderPath() {
        // External storage root joined with Constants.SDCARD_FOLDER.
        return Environment.getExternalStorageDirectory() + "/" + Constants.SDCARD_FOLDER;
    }

    private Uri getUri(Context context, File file) {
        // From API 24 (N) on, a FileProvider content Uri is used, and its authority string must
        // match a provider declared in the manifest; older versions get a plain file Uri.
        if (checkHighSDK()) {
            return getUriFromFile(context, file);
        } else {
            return Uri.fromFile(file);
        }
    }

    private boolean checkHighSDK() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    private Uri getUriFromFile(Context context, File file) {
        return FileProvider.getUriForFile(context, "com.zenladex.user.provider", file);
    }

    /**
     * Decodes only the image bounds, so outWidth and outHeight are filled without allocating
     * pixels; the returned options feed getRatio.
     */
    private BitmapFactory.Options getBitmapFactory(Uri uri) {
        InputStream input = null;
        try {
            input = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        //opt.inJustDecodeBounds 를 true, 디코딩시 bitmap을 생성하지 않고, Bitmap형태의 결과값만 받습니다.
        opt.inJustDecodeBounds = true;
        opt.inDither = true;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(input, null, opt);
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return opt;
    }

    private double getRatio(BitmapFactory.Options opt) {
        // The larger dimension is an int divided by the int 800, so the quotient is truncated
        // before it becomes a double: 4000x3000 gives 5 and 1000x700 gives 1. Results below 1 are
        // raised to 1.
        double ratio = StrictMath.max(opt.outWidth, opt.outHeight) / 800;
        return StrictMath.max(ratio, 1);
    }

    private Bitmap resizeBitmap(Uri uri, double ratio){
        InputStream input = null;
        try {
            input = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The sample size is the largest power of two not above the ratio, and each side is
        // decoded that many times smaller: ratio 5 gives inSampleSize 4, so a width of 4000
        // becomes 1000.
        opt.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        opt.inDither = true;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap resizedImage = BitmapFactory.decodeStream(input, null, opt);
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resizedImage;
    }

    private static int getPowerOfTwoForSampleRatio(double ratio) {
        // Floors the ratio and keeps its highest set bit, so 3.0 gives 2 and 8.0 gives 8. A ratio
        // below 1 floors to 0, whose highest bit is 0, so 1 is returned.
        int k = Integer.highestOneBit((int)Math.floor(ratio));
        if (k ==0) return 1;
        else return k;
    }

}

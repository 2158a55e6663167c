/*
 * Tests the photo pick and upload path. MainActivity's bridge opens PhotoFolderActivity, which
 * lists MediaStore photos by folder, and the chosen files go back to MainActivity, which uploads
 * them and passes the server's answer to the page. MediaStore is replaced by MediaProvider, which
 * serves whatever photo() has put in the static PHOTOS list, so each test builds its own phone and
 * the @Before method must empty the list. Picker tests build a row or cell with the adapters'
 * getView and click its button instead of laying out the screen. Upload tests call startServer()
 * before start(true).
 */
package com.zenladex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class UploadTest extends AppTestBase {
    /** The phone's photos, as MediaStore lists them: id, path, folder name, folder id, date. */
    static final List<Object[]> PHOTOS = new ArrayList<>();

    /**
     * Answers every query with all PHOTOS rows in insertion order and ignores projection,
     * selection and sort order, so any grouping or filtering the tests see comes from the picker.
     * The write methods change nothing.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The column order must match the Object[] rows that photo() adds.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_MODIFIED});
            for (Object[] photo : PHOTOS)
                cursor.addRow(photo);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Creates a real file under the cache folder and registers it as a photo. The name's bytes
     * come first, so each file has its own content for the byte comparison after upload. setLength
     * then sets the file to exactly size bytes, so the picker's size check sees, for example, 20
     * MiB for big.jpg.
     */
    private File photo(String folder, String name, long size) throws Exception {
        File dir = new File(app.getCacheDir(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
            data.write(name.getBytes());
            data.setLength(size);
        }
        // Ids follow insertion order from 1, and the folder id is the folder name's hashCode, so
        // every photo of one folder shares it. All photos get the same date.
        PHOTOS.add(new Object[]{PHOTOS.size() + 1, file.getPath(), folder, folder.hashCode(), 1700000000L});
        return file;
    }

    @Before
    public void phoneWithoutPhotos() {
        // PHOTOS is static and would carry rows between tests, so it is cleared and the provider
        // is registered again under MediaStore's authority.
        PHOTOS.clear();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    private PhotoFolderActivity openPicker(Intent intent) {
        // setup() runs the activity through to resume, so the folder list is filled before any
        // tap.
        return Robolectric.buildActivity(PhotoFolderActivity.class, intent).setup().get();
    }

    private void tapFolder(PhotoFolderActivity picker, int row) {
        // Clicks the select button of one folder row, which opens that folder's grid; row 0 is the
        // all-photos row.
        picker.adapter.getView(row, null, picker.m_lvPhotoFolder).findViewById(R.id.btn_folder_select).performClick();
    }

    private void tapImage(PhotoFolderActivity picker, int cell) {
        // Clicks one cell of the open grid; cells follow PHOTOS order within the folder.
        picker.imageGalleryAdapter.getView(cell, null, picker.gridView).findViewById(R.id.iv_img).performClick();
    }

    @Test
    public void appVersionGoesToThePage() {
        start(true);
        bridge.get_app_version();
        // The version name and code come quoted, followed by a bare 1.
        assertEquals(List.of("set_app_version('1.2.0', '5',1);"), js());
    }

    @Test
    public void galleryPicksAreUploadedAndTheViewTypesCallbackGetsTheServersAnswer() throws Exception {
        startServer();
        start(true);
        // The picker intent this starts carries multi=1, the mode that allows several picks.
        bridge.bridge_add_image(1, 1, 1);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, request.getIntExtra("multi", -1));

        File beach = photo("Camera", "beach.jpg", 2048);
        photo("Screenshots", "menu.png", 1024);
        photo("Camera", "cake.jpg", 512);
        PhotoFolderActivity picker = openPicker(request);
        ListView folders = picker.m_lvPhotoFolder;
        assertEquals(3, folders.getAdapter().getCount());
        // Three rows: all photos first with the total of 3, then Camera with 2 (beach, cake) and
        // Screenshots with 1.
        assertEquals(List.of(app.getString(R.string.all_photos) + " 3", "Camera 2", "Screenshots 1"),
                List.of(row(picker, 0), row(picker, 1), row(picker, 2)));

        tapFolder(picker, 1);
        assertEquals(View.VISIBLE, picker.rl_gallery.getVisibility());
        assertEquals(2, picker.gridView.getAdapter().getCount());
        // Cell 0 of Camera is beach.jpg, the first Camera photo added.
        tapImage(picker, 0);
        picker.btn_confirm.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(List.of(beach.getPath()), picked.getStringArrayListExtra(MainActivity.ARG_FILEPATH));

        // Feeding the picker's result back makes MainActivity upload the file. The server stores
        // it as its first file, 0_beach.jpg, and its URL and path reach the page as
        // ReviewUploadedImages(url, path).
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, picked);
        // The port is read from server.url() because the server binds a free port.
        String url = "http://127.0.0.1:" + Uri.parse(server.url()).getPort() + "/uploads/0_beach.jpg";
        assertEquals("ReviewUploadedImages('" + url + "','uploads/0_beach.jpg');", awaitJs("ReviewUploadedImages"));
        // Equal bytes show that the multipart body carried the file unchanged.
        assertArrayEquals(Files.readAllBytes(beach.toPath()), Files.readAllBytes(server.stored.get(0).toPath()));
    }

    /**
     * One row's folder name and count joined by a space, such as "Camera 2".
     */
    private String row(PhotoFolderActivity picker, int position) {
        View view = picker.adapter.getView(position, null, picker.m_lvPhotoFolder);
        return ((TextView) view.findViewById(R.id.tv_folder_name)).getText() + " "
                + ((TextView) view.findViewById(R.id.tv_folder_count)).getText();
    }

    @Test
    public void failedUploadToastsItsMessage() throws Exception {
        startServer();
        // Pointing the base URL at missing.php changes the upload path, so the server answers 404.
        System.setProperty("zenladex.server_url", server.url().replace("/index.php", "/missing.php"));
        start(true);
        activity.selectedImages = new ArrayList<>(List.of(photo("Camera", "a.jpg", 10).getPath()));
        activity.addImage();
        // The upload finishes asynchronously, so the test waits for a toast to appear.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows Not Found, the 404 status text, not the lowercase error in the JSON
        // body.
        assertEquals("Not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerRules() throws Exception {
        List<File> photos = new ArrayList<>();
        for (int i = 0; i < 11; i++)
            photos.add(photo("Camera", i + ".jpg", 100));
        // Camera now holds 12 photos: cells 0–10 are 100-byte files and cell 11 is big.jpg at 20
        // MiB.
        photo("Camera", "big.jpg", 20L * 1024 * 1024);
        PhotoFolderActivity picker = openPicker(new Intent(app, PhotoFolderActivity.class).putExtra("multi", 1));
        tapFolder(picker, 0);

        // Confirming with nothing picked is refused with the comment4 toast.
        picker.btn_confirm.performClick();
        assertEquals(app.getString(R.string.comment4), ShadowToast.getTextOfLatestToast());

        // The oversized file is refused with a warning and is not selected.
        tapImage(picker, 11);
        assertEquals(app.getString(R.string.warning_photo_size), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.imageGalleryAdapter.selectedImages.isEmpty());

        // Eleven taps: the first ten are accepted and the eleventh is refused, so the limit is 10.
        for (int i = 0; i < 11; i++)
            tapImage(picker, i);
        assertEquals(app.getString(R.string.select_fixed_count), ShadowToast.getTextOfLatestToast());
        assertEquals(10, picker.imageGalleryAdapter.selectedImages.size());

        // Tapping a selected photo again deselects it, leaving 9.
        tapImage(picker, 0);
        assertEquals(9, picker.imageGalleryAdapter.selectedImages.size());
        assertFalse(picker.imageGalleryAdapter.selectedImages.contains(photos.get(0).getPath()));

        // rly_close2 leaves the grid and shows the folder list again.
        picker.findViewById(R.id.rly_close2).performClick();
        assertEquals(View.VISIBLE, picker.rl_main.getVisibility());
        assertEquals(View.GONE, picker.rl_gallery.getVisibility());

        // rly_close cancels, and the extra is an empty string rather than a list.
        picker.findViewById(R.id.rly_close).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertEquals("", shadowOf(picker).getResultIntent().getStringExtra(MainActivity.ARG_FILEPATH));
    }

    @Test
    public void singleModeKeepsOnlyTheLastPick() throws Exception {
        photo("Camera", "first.jpg", 100);
        File last = photo("Camera", "last.jpg", 100);
        photo("Camera", "big.jpg", 20L * 1024 * 1024);
        PhotoFolderActivity picker = openPicker(new Intent(app, PhotoFolderActivity.class).putExtra("multi", 0));
        // Row 1 is Camera, whose cells are first, last and big in that order.
        tapFolder(picker, 1);
        tapImage(picker, 0);
        tapImage(picker, 1);
        // This cell is built while last.jpg is selected. Clicked after the refused big.jpg tap, it
        // deselects last.jpg, so the confirm button goes inactive.
        View picked = picker.imageGalleryAdapter.getView(1, null, picker.gridView);
        tapImage(picker, 2);
        assertEquals(List.of(last.getPath()), picker.imageGalleryAdapter.selectedImages);
        picked.findViewById(R.id.iv_img).performClick();
        assertFalse(picker.btn_confirm.isActivated());
        // Picking last.jpg again is needed before confirm returns it.
        tapImage(picker, 1);
        picker.btn_confirm.performClick();
        assertEquals(List.of(last.getPath()), shadowOf(picker).getResultIntent().getStringArrayListExtra(MainActivity.ARG_FILEPATH));
    }
}

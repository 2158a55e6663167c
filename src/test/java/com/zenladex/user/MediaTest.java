/*
 * Tests photo and file input from end to end. A camera result and a picked file must be uploaded
 * to the server and announced to the page, and cancelling must send nothing. Rotated photos for
 * the page's file input must come back upright, and content and document Uris must resolve to
 * files through MediaStore. The images are real JPEGs made with ImageIO, tagged with ExifInterface
 * and written under the app's external files directory.
 */
package com.zenladex.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

public class MediaTest extends AppTestBase {

    /**
     * A blank RGB image of the given size, encoded as JPEG.
     */
    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private File jpegFile(String name, String orientation) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        // A fixed 40x30 size, so the rotation test can expect 30x40.
        Files.write(file.toPath(), jpeg(40, 30));
        // null leaves the orientation tag unset, which reads as no rotation.
        if (orientation != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
        return file;
    }

    @Test
    public void cameraPhotoIsUploadedAndACancelledOneIsNot() throws Exception {
        startServer();
        start(true);
        // The test expects this bridge call to start ACTION_IMAGE_CAPTURE.
        bridge.bridge_add_image(2, 1, 2);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        byte[] photo = jpeg(40, 30);
        // Writes through the EXTRA_OUTPUT Uri as the camera app would, so the capture file exists
        // when the result arrives.
        try (OutputStream out = app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(awaitJs("CommunityUploadedImages").matches("CommunityUploadedImages\\('http://127\\.0\\.0\\.1:\\d+/uploads/0_\\d+\\.jpg','uploads/0_\\d+\\.jpg'\\);"));
        // The stored bytes must equal the written photo, so the upload does not re-encode it.
        assertArrayEquals(photo, Files.readAllBytes(server.stored.get(0).toPath()));

        bridge.bridge_add_image(2, 1, 2);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // Gives any upload time to start before checking that neither the page nor the server got
        // anything.
        Thread.sleep(300);
        assertEquals(List.of(), js());
        assertEquals(1, server.stored.size());
    }

    @Test
    public void chosenFileIsUploadedAndNoChoiceUploadsNothing() throws Exception {
        startServer();
        start(true);
        bridge.bridge_add_file();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser title MainActivity sets, compared as is.
        assertEquals("파일선택", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        File file = jpegFile("receipt.jpg", null);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The uploaded name keeps the picked file's name, so receipt.jpg comes back as
        // 0_receipt.jpg.
        assertTrue(awaitJs("uploadedImages").endsWith("/uploads/0_receipt.jpg','uploads/0_receipt.jpg');"));

        bridge.bridge_add_file();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        Thread.sleep(300);
        assertEquals(List.of(), js());
        assertEquals(1, server.stored.size());
    }

    private Uri[] choose(Intent result) {
        // Starts as {Uri.EMPTY}, so a callback that never runs can be told apart from one given
        // null.
        Uri[][] chosen = {{Uri.EMPTY}};
        // Calls the page's file-input path directly and records what its callback receives.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> chosen[0] = uris, null);
        // A null result means the user backed out and is sent as RESULT_CANCELED.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        return chosen[0];
    }

    @Test
    public void pageFileInputGetsAnUprightImageOrNull() throws Exception {
        start(true);
        File rotated = jpegFile("rotated.jpg", String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        Uri upright = choose(new Intent().setData(Uri.fromFile(rotated)))[0];
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(upright.getPath(), bounds);
        // A 40x30 photo tagged ROTATE_90 must come back 30 wide and 40 high; only the bounds are
        // decoded.
        assertEquals(List.of(30, 40), List.of(bounds.outWidth, bounds.outHeight));

        File straight = jpegFile("straight.jpg", null);
        // An untagged photo comes back as its own file Uri, not as a copy.
        assertArrayEquals(new Uri[]{Uri.fromFile(straight)}, choose(new Intent().setData(Uri.fromFile(straight))));

        // Cancelling must pass null to the page, not an empty array.
        assertNull(choose(null));
    }

    @Test
    public void contentUrisAreResolvedThroughMediaStore() throws Exception {
        startServer();
        start(true);
        File photo = jpegFile("menu.jpg", null);
        // The list is shared with UploadTest, so it is cleared to keep rows from other tests out.
        // The row layout is UploadTest's.
        UploadTest.PHOTOS.clear();
        UploadTest.PHOTOS.add(new Object[]{7, photo.getPath(), "Camera", 1, 0L});
        Robolectric.setupContentProvider(UploadTest.MediaProvider.class, MediaStore.AUTHORITY);

        bridge.bridge_add_file();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertTrue(awaitJs("uploadedImages").endsWith("/uploads/0_menu.jpg','uploads/0_menu.jpg');"));

        // The document id "image:7" goes through the "type:id" split and reaches row 7.
        Uri document = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:7");
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, choose(new Intent().setData(document)));
    }
}

/*
 * Tests the two photo pickers under Robolectric against a fake MediaStore provider, which is
 * registered before each test. DeviceImages answers every query with three image rows in two
 * buckets. It serves each row's bytes from a test resource chosen by id, and image builds the
 * content URIs the pickers must return. openMulti starts the multi picker and pumps the main
 * looper until its album list has an adapter; openAlbum and tapPhoto then drive the grid, and the
 * tests read the counter text and the result intent. pickSingle drives the single picker by
 * answering its ACTION_PICK request directly.
 */
package com.miribex.screenlocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.miribex.screenlocker.activity.CustomMultiPhotoSelectActivity;
import com.miribex.screenlocker.activity.CustomSinglePhotoSelectActivity;
import com.miribex.screenlocker.model.collage.PhotoChooseBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {
    /**
     * Resource names for ids 1 to 3: openFile maps id n to FILES[n - 1], so image(2) is served
     * from /media/green.jpg.
     */
    static final String[] FILES = {"red", "green", "blue"};

    /** The device's MediaStore images: red and green in Camera, blue in Screenshots. */
    public static class DeviceImages extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // Ids 1 and 2 share bucket b1 and id 3 has b2, so the picker sees two albums: Camera
            // with two photos and Screenshots with one.
            c.addRow(new Object[] {1, "b1", "Camera"});
            c.addRow(new Object[] {2, "b1", "Camera"});
            c.addRow(new Object[] {3, "b2", "Screenshots"});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The id is the URI's last segment; a segment that is not a number throws
            // NumberFormatException rather than FileNotFoundException.
            int id = Integer.parseInt(uri.getLastPathSegment());
            // Ids outside 1..3, such as image(9) in the single-picker error test, fail as a
            // missing file, which is how an unreadable photo is produced.
            if (id < 1 || id > FILES.length) throw new FileNotFoundException(uri.toString());
            try {
                // Each open copies the resource into a fresh temp file, because
                // ParcelFileDescriptor.open needs a real file; deleteOnExit removes it when the
                // JVM exits.
                File f = File.createTempFile("img", ".jpg");
                f.deleteOnExit();
                Files.copy(getClass().getResourceAsStream("/media/" + FILES[id - 1] + ".jpg"),
                        f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.IOException e) {
                // I/O failures are rethrown as FileNotFoundException, the only checked exception
                // openFile may declare.
                throw new FileNotFoundException(e.toString());
            }
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * The provider is read-only: insert, delete and update change nothing and report no rows.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static Uri image(int id) {
        // For example, image(3) is EXTERNAL_CONTENT_URI with "/3" appended; the tests compare its
        // string form with the strings the pickers return.
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    @Before
    public void registerMediaStore() {
        // Runs before every test, so both pickers' MediaStore queries and file opens reach
        // DeviceImages through the MediaStore authority.
        Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
    }

    /** Starts the multi picker asking for max photos and waits for its album list. */
    private CustomMultiPhotoSelectActivity openMulti(int max) throws InterruptedException {
        // The max extra sets the target that the counter shows, as in "(2 needed)".
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                CustomMultiPhotoSelectActivity.class).putExtra("choose_pictures_max", max);
        CustomMultiPhotoSelectActivity activity =
                Robolectric.buildActivity(CustomMultiPhotoSelectActivity.class, intent).setup().get();
        ListView albums = activity.findViewById(R.id.listView1);
        // The album list fills asynchronously, so the loop sleeps and drains the main looper until
        // the adapter appears. It gives up silently after 500 × 10 ms, about 5 s, and the caller
        // then fails on the missing adapter.
        for (int i = 0; i < 500 && albums.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private GridView openAlbum(CustomMultiPhotoSelectActivity activity, int position) {
        ListView albums = activity.findViewById(R.id.listView1);
        // Idling after the click lets the album's fragment commit, so the container fragment's
        // view is that album's photo grid.
        shadowOf(albums).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (GridView) activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private static void tapPhoto(GridView grid, int position) {
        // Builds the cell view from the adapter and passes position both as the position and as
        // the item id to the click listener.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void multiPickerListsAlbumsAndReturnsTheChosenPhotos() throws Exception {
        CustomMultiPhotoSelectActivity activity = openMulti(2);
        ListView albums = activity.findViewById(R.id.listView1);
        // Two albums, one per bucket of the provider.
        assertEquals(2, albums.getAdapter().getCount());
        assertEquals("0 selected (2 needed)", text(activity, R.id.tx_middle));

        GridView grid = openAlbum(activity, 0);
        assertEquals("Camera", text(activity, R.id.tx_title));
        assertEquals(View.INVISIBLE, albums.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        // Photo 1 (id 2) is tapped before photo 0 (id 1).
        tapPhoto(grid, 1);
        tapPhoto(grid, 0);
        assertEquals("2 selected (2 needed)", text(activity, R.id.tx_middle));

        activity.findViewById(R.id.btOK).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result lists image(2) before image(1), so the returned list keeps tap order rather
        // than grid order.
        assertEquals(new ArrayList<>(Arrays.asList(image(2).toString(), image(1).toString())),
                shadow.getResultIntent().getStringArrayListExtra("intent_from_photoselect_multi"));
    }

    @Test
    public void tooFewPhotosShowTheHintAndKeepThePickerOpen() throws Exception {
        // Three photos are needed, but the Screenshots album holds only one.
        CustomMultiPhotoSelectActivity activity = openMulti(3);
        GridView grid = openAlbum(activity, 1);
        assertEquals("Screenshots", text(activity, R.id.tx_title));
        assertEquals(1, grid.getAdapter().getCount());
        tapPhoto(grid, 0);
        // The second tap on the same photo adds it again; the bar click below removes one copy,
        // which leaves the count at 1.
        tapPhoto(grid, 0);
        // tapping a chosen photo in the bar takes it out again
        PhotoChooseBarView bar = activity.findViewById(R.id.photoChooseBarView1);
        ((android.view.ViewGroup) bar.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("1 selected (3 needed)", text(activity, R.id.tx_middle));

        activity.findViewById(R.id.btOK).performClick();
        // Too few photos: OK shows the hint toast instead of returning a result.
        assertEquals(activity.getString(R.string.picture_not_enough), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // back leaves the album for the list, then closes the picker
        activity.findViewById(R.id.btBack).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listView1).getVisibility());
        assertEquals(activity.getString(R.string.lib_album), text(activity, R.id.tx_title));
        assertFalse(activity.isFinishing());
        // With the album list already showing, a second back finishes the picker.
        activity.findViewById(R.id.btBack).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Opens the single picker and answers its gallery request with the given photo. */
    private CustomSinglePhotoSelectActivity pickSingle(Uri picked) {
        ActivityController<CustomSinglePhotoSelectActivity> controller =
                Robolectric.buildActivity(CustomSinglePhotoSelectActivity.class).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        // Delivers the picked URI as the result's data, as a gallery would.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        return controller.get();
    }

    @Test
    public void singlePickerReturnsThePickedPhoto() {
        CustomSinglePhotoSelectActivity activity = pickSingle(image(3));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(image(3).toString(), shadowOf(activity).getResultIntent()
                .getStringExtra("intent_from_photoselect_single"));
    }

    @Test
    public void singlePickerShowsTheErrorWhenThePhotoCannotBeRead() {
        // Id 9 is outside 1..3, so openFile throws and the photo cannot be read.
        CustomSinglePhotoSelectActivity activity = pickSingle(image(9));
        assertEquals("data error!", ShadowToast.getTextOfLatestToast());
        // A failed read must not finish with RESULT_OK.
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}

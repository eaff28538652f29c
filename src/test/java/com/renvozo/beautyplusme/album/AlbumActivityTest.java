/*
 * Exercises the album picker against an in-memory MediaStore. setUp grants storage and camera
 * permissions, mounts external storage and registers MediaProvider, a SQLite-backed provider,
 * under the "media" authority. addImage then writes a real JPEG to external storage and inserts
 * its row there, so the app's queries read those rows. The album loads folders and images on pool
 * threads, so every check that depends on them goes through waitFor, which runs the main looper
 * until the condition holds or fails after about 250 rounds. The helpers are public static because
 * MediaQueryTest reuses them.
 */
package com.renvozo.beautyplusme.album;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.beautyplusme.AppStartTest;
import com.renvozo.beautyplusme.beautify.activity.BeautyMainActivity;
import com.renvozo.beautyplusme.common.widget.CommonAlertDialog;
import com.renvozo.beautyplusme.home.activity.HomeActivity;
import com.renvozo.hwbusinesskit.core.widget.NativeAdView;
import com.renvozo.plusme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Before
    public void setUp() {
        // Granted before each test; the denial test takes the two storage permissions back
        // afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // MediaStore URIs then resolve to the in-memory table below.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100000 blocks in total, 50000 of them free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    /** Two folders in the MediaStore: the list shows both, the grid a folder's images, a pick opens the editor. */
    @Test
    public void picksAnImageFromAFolder() throws Exception {
        // Camera gets one image and Shots gets two, one of them a wide 400 by 100.
        addImage("DCIM/Camera/a.jpg", "Camera", 80, 60);
        addImage("Pictures/Shots/b.jpg", "Shots", 60, 80);
        String wide = addImage("Pictures/Shots/wide.jpg", "Shots", 400, 100);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.iv_home_beautify).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        RecyclerView grid = album.findViewById(R.id.rv_album);
        // The first grid shows one image, the Camera folder's single one.
        waitFor(() -> grid.getAdapter().getItemCount() == 1);

        ((CheckBox) album.findViewById(R.id.cb_album_title)).setChecked(true);
        // Checking the title opens the folder list, whose view is looked up again because it may
        // not exist yet.
        waitFor(() -> album.findViewById(R.id.album_list) != null && ((ListView) album.findViewById(R.id.album_list)).getCount() == 2);
        ListView list = album.findViewById(R.id.album_list);
        // Position 1 of the list is Shots, the second folder.
        assertEquals("Shots", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.album_dir_name)).getText());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor(() -> ((CheckBox) album.findViewById(R.id.cb_album_title)).getText().equals("Shots"));
        // Waits both for the two Shots images and for two laid-out children, so that getChildAt(0)
        // is not null.
        waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);

        // The test expects the first cell to be wide.jpg, the path checked in the editor's extra.
        grid.getChildAt(0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonAlertDialog);
        // This pick first shows a CommonAlertDialog; nothing starts until its positive button is
        // tapped.
        assertNull(shadowOf(album).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Intent editor = shadowOf(album).getNextStartedActivity();
        assertEquals(BeautyMainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(wide, editor.getStringExtra("EXTRA_IMAGE_PATH"));
    }

    /** Four folders: the list shows them with the bucket slot's ad row at position 3, asked of admob then facebook. */
    @Test
    public void fourFoldersShowAnAdRow() throws Exception {
        // Registered before Home starts, so that every ad request made from then on is recorded.
        List<String> asked = AppStartTest.adRequests();
        for (String folder : new String[]{"A", "B", "C", "D"}) {
            addImage("Pictures/" + folder + "/a.jpg", folder, 60, 60);
        }
        HomeActivity home = AppStartTest.home();
        home.findViewById(R.id.iv_home_beautify).performClick();
        AlbumActivity album = AppStartTest.next(home, AlbumActivity.class);
        ((CheckBox) album.findViewById(R.id.cb_album_title)).setChecked(true);
        // Five rows: the four folders plus one ad row.
        waitFor(() -> album.findViewById(R.id.album_list) != null && ((ListView) album.findViewById(R.id.album_list)).getCount() == 5);
        ListView list = album.findViewById(R.id.album_list);
        assertTrue(list.getAdapter().getView(3, null, list) instanceof NativeAdView);
        waitFor(() -> asked.contains("ad_slot_bucket:facebook"));
        // The last two requests must be for the bucket slot, on admob and then facebook.
        assertEquals(Arrays.asList("ad_slot_bucket:admob", "ad_slot_bucket:facebook"), asked.subList(asked.size() - 2, asked.size()));
    }

    /** Storage denied: the album shows no grid, and coming back to it after a pause keeps it open. */
    @Test
    public void deniedStorageSurvivesAPauseAndResume() throws Exception {
        addImage("DCIM/Camera/a.jpg", "Camera", 80, 60);
        // Takes back the storage permissions that setUp granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class).setup();
        AlbumActivity album = controller.get();
        // Delivers a denied result for request code 1, as the permission prompt would.
        album.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Pausing and resuming with storage still denied must not finish the activity.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!album.isFinishing());
    }

    /**
     * Creates a real JPEG of the given size and registers it, returning its absolute path for
     * comparison with intent extras.
     */
    public static String addImage(String path, String bucket, int width, int height) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        // The bucket id is the parent directory's hash, so "Pictures/Shots/b.jpg" and
        // "Pictures/Shots/wide.jpg" fall in one bucket.
        values.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(file.getParent().hashCode()));
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // MediaStore keeps this column in seconds, while lastModified gives milliseconds.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    /** Runs the main looper until the condition holds; the screens load on pool threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of a looper run and a 20 ms sleep, about 5 s, ending early once the
        // condition holds.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The final check fails the test if time ran out first.
        assertTrue(condition.getAsBoolean());
    }

    /** The MediaStore's image table, queried with the SQL that the code gives. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, discarded with the provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT, bucket_display_name TEXT,"
                    + " mime_type TEXT, date_modified INTEGER, datetaken INTEGER, title TEXT, _display_name TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // An item URI such as ".../external/images/media/5" has four path segments. The query
            // is then narrowed to _id=5, replacing the caller's selection.
            if (uri.getPathSegments().size() > 3) {
                selection = "_id=" + ContentUris.parseId(uri);
            }
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the table URI, as the real provider does.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // Every row is reported as a JPEG, whatever it holds.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("images", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("images", values, selection, args);
        }
    }
}

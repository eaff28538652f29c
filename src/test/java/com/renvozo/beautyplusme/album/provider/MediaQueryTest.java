/*
 * Checks how MediaQuery.loadBuckets hands folders to its callback: the Camera folder first in a
 * batch of its own, then the rest in batches of at most ten, then onComplete. The images are
 * inserted through AlbumActivityTest's in-memory provider and its addImage helper.
 */
package com.renvozo.beautyplusme.album.provider;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.renvozo.beautyplusme.album.AlbumActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MediaQueryTest {

    /** The Camera folder first, then the other buckets in batches of ten; a bucket of WBMP images only is left out. */
    @Test
    public void fixedFoldersFirstThenBatchesOfTen() throws Exception {
        // Registers the same SQLite-backed provider that the album tests use.
        Robolectric.setupContentProvider(AlbumActivityTest.MediaProvider.class, "media");
        AlbumActivityTest.addImage("DCIM/Camera/c.jpg", "Camera", 1, 1);
        for (int i = 0; i < 11; i++) {
            // Eleven more folders, b0 to b10, with one image each.
            AlbumActivityTest.addImage("Pictures/b" + i + "/x.jpg", "b" + i, 1, 1);
        }
        ContentValues wbmp = new ContentValues();
        wbmp.put(MediaStore.Images.Media.BUCKET_ID, "wbmp");
        wbmp.put(MediaStore.Images.Media.MIME_TYPE, "image/vnd.wap.wbmp");
        // This row has only a bucket id and the WBMP type, no file path or name; the test expects
        // its bucket to be left out.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, wbmp);

        List<Integer> batches = new ArrayList<>();
        List<String> names = new ArrayList<>();
        boolean[] empty = {true};
        // The assertions follow this call directly, so the test expects every callback to have run
        // before it returns.
        MediaQuery.loadBuckets(RuntimeEnvironment.getApplication(), new MediaQuery.BucketCallback() {
            @Override
            public void onBucketsReady(List<BucketInfo> buckets) {
                // A null batch is counted as size 0.
                batches.add(buckets == null ? 0 : buckets.size());
                for (int i = 0; buckets != null && i < buckets.size(); i++) {
                    names.add(buckets.get(i).getDirName());
                }
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onComplete(boolean noDirectories) {
                empty[0] = noDirectories;
            }
        });
        // Camera alone, then ten folders, then the eleventh: 12 names in all, the WBMP bucket
        // excluded.
        assertEquals(Arrays.asList(1, 10, 1), batches);
        assertEquals("Camera", names.get(0));
        assertEquals(12, names.size());
        assertEquals(false, empty[0]);
    }
}

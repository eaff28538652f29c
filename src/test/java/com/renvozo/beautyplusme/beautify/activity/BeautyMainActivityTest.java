/*
 * Drives the editor that EditorRun opens through its own controls and checks two things: the
 * session image and the bitmap last queued for GL display. Every test starts from the 120×80
 * gradient that open() writes. cropSquare() makes the one edit most tests need, cutting the
 * picture to an 80-pixel square. Undo, redo, compare, save and exit can then be read off the
 * widths 120 and 80. shown() reads what the renderer would draw, since no GL frame runs here.
 */
package com.renvozo.beautyplusme.beautify.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.Button;

import com.renvozo.beautyplusme.beautify.opengl.MTGLSurfaceView;
import com.renvozo.beautyplusme.common.activity.ImageShareActivity;
import com.renvozo.plusme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's own jobs: open and show, the tool menu, history, compare and save. */
@RunWith(RobolectricTestRunner.class)
public class BeautyMainActivityTest extends EditorRun {

    @Before
    public void setUp() throws Exception {
        // Granted before open() so the editor starts with read access already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open();
    }

    /** The bitmap last handed to the GL renderer (Robolectric draws no frame, so it stays queued). */
    private Bitmap shown() {
        MTGLSurfaceView view = (MTGLSurfaceView) activity.findViewById(R.id.surface_view_beauty);
        // Reads the renderer's private queue of draw tasks; get(size - 1) takes the newest one and
        // throws if nothing has been queued yet.
        List<Runnable> queue = ReflectionHelpers.getField(view.getMTGLRenderer(), "runOnDraw");
        // The newest task's captured bitmap is the image that frame would have drawn.
        return ReflectionHelpers.getField(queue.get(queue.size() - 1), "val$bitmap");
    }

    private void cropSquare() throws InterruptedException {
        // Menu position 9 opens the crop page; on the 120×80 picture a 1:1 crop keeps the shorter
        // side, so the result is 80 wide.
        tool(9);
        click(R.id.rbtn_beauty_1_1_mode);
        click(R.id.ibtn_beauty_apply);
    }

    @Test
    public void opensShowsAndListsTheTools() {
        assertEquals(120, shown().getWidth());
        assertTrue(same(image(), shown()));
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.rv_beauty_submodule_menu);
        // Ten tools sit at menu positions 0 to 9, and the tests open them by these positions.
        assertEquals(10, menu.getAdapter().getItemCount());
        Button first = (Button) menu.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_beauty_submodule);
        assertEquals(activity.getString(R.string.beauty_main_tones), first.getText().toString());
        // Undo starts disabled because no edit has been applied yet.
        assertFalse(activity.findViewById(R.id.ibtn_beauty_main_undo).isEnabled());
    }

    @Test
    public void opensAnExifTurnedPhotoUpright() throws Exception {
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        start();
        Bitmap upright = image();
        // A quarter turn swaps the sides, so the 120×80 file opens 80 wide and 120 tall; the
        // tolerance of 4 allows for JPEG error.
        assertEquals(80, upright.getWidth());
        assertEquals(120, upright.getHeight());
        // A quarter turn clockwise: the photo's top-left corner is now top-right, its bottom-left top-left.
        assertEquals(110, Color.green(upright.getPixel(79, 0)), 4);
        assertEquals(189, Color.green(upright.getPixel(0, 0)), 4);
    }

    @Test
    public void aFileThatDoesNotDecodeClosesTheEditor() throws Exception {
        // Overwrites the JPEG with plain text so that decoding fails on start.
        Files.write(file.toPath(), "not a picture".getBytes());
        start();
        assertEquals(activity.getString(R.string.image_bad), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void undoRedoAndCompare() throws Exception {
        cropSquare();
        assertEquals(80, shown().getWidth());
        long now = SystemClock.uptimeMillis();
        // Pressing compare swaps the display to the uncropped 120-wide original; the release 50 ms
        // later brings back the 80-wide edit.
        activity.findViewById(R.id.ibtn_beauty_contrast).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(120, shown().getWidth());
        activity.findViewById(R.id.ibtn_beauty_contrast).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(80, shown().getWidth());
        // Undo restores both the session image and what is shown, and leaves one step to redo.
        click(R.id.ibtn_beauty_main_undo);
        assertEquals(120, image().getWidth());
        assertEquals(120, shown().getWidth());
        assertTrue(activity.findViewById(R.id.ibtn_beauty_main_redo).isEnabled());
        click(R.id.ibtn_beauty_main_redo);
        assertEquals(80, image().getWidth());
        // After the one redo nothing is left to redo, so the button disables again.
        assertFalse(activity.findViewById(R.id.ibtn_beauty_main_redo).isEnabled());
    }

    @Test
    public void saveWritesRegistersAndShares() throws Exception {
        cropSquare();
        click(R.id.ibtn_beauty_save);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageShareActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("EXTRA_SAVE_PIC_PATH");
        assertTrue(share.getBooleanExtra("EXTRA_NEED_SAVE_PIC", false));
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(path)) {
            assertEquals(2, in.read(head));
        }
        // Bytes are masked to 0–255 before joining because Java bytes are signed: 0xff and 0xd8
        // give (0xff << 8) | 0xd8 = 0xffd8, the JPEG start-of-image marker.
        assertEquals(0xffd8, (head[0] & 0xff) << 8 | head[1] & 0xff);
        // A width of 80 shows that the cropped image, not the original, was written.
        assertEquals(80, BitmapFactory.decodeFile(path).getWidth());
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // The first MediaStore insert must carry the saved file's path in its DATA column.
        assertEquals(path, resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
    }

    @Test
    public void unchangedImagePassesItsOwnPath() throws Exception {
        click(R.id.ibtn_beauty_save);
        Intent share = shadowOf(activity).getNextStartedActivity();
        // With no edits, the editor shares the input file itself and asks for no save; the default
        // of true makes a missing extra fail.
        assertEquals(file.getPath(), share.getStringExtra("EXTRA_SAVE_PIC_PATH"));
        assertFalse(share.getBooleanExtra("EXTRA_NEED_SAVE_PIC", true));
    }

    @Test
    public void exitAsksOnlyWhileEditsStand() throws Exception {
        cropSquare();
        click(R.id.ibtn_beauty_exit);
        // While the crop stands, exit asks through a dialog instead of finishing.
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Undo takes the session back to the unedited picture, so the second exit finishes without
        // asking.
        click(R.id.ibtn_beauty_main_undo);
        click(R.id.ibtn_beauty_exit);
        assertTrue(activity.isFinishing());
    }
}

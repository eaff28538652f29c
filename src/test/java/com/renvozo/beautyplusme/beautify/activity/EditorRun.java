/*
 * Base for the editor tests. open() writes a 120×80 JPEG into the app's cache, and start()
 * resolves and launches the activity that handles an ACTION_EDIT intent for it. The tap, touch and
 * click helpers each end in idle(), so the next assertion sees a settled screen. Subclasses read
 * results through image(), the edit session's current picture.
 */
package com.renvozo.beautyplusme.beautify.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.beautyplusme.beautify.nativecontroller.EditSession;
import com.renvozo.plusme.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The editor as the app starts it: the EDIT intent the manifest declares, on a skin-toned gradient
 * with a dark spot in the middle; helpers to tap its tools and read its image.
 */
public abstract class EditorRun {
    protected File file;
    protected BeautyMainActivity activity;

    protected void open() throws Exception {
        file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.jpg");
        int[] pixels = new int[120 * 80];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % 120, y = i / 120;
            // The spot is every pixel within squared distance 16 of (60, 40), a disc under 4
            // pixels in radius.
            boolean spot = (x - 60) * (x - 60) + (y - 40) * (y - 40) < 16;
            // Elsewhere red runs 150–228 in a 40-pixel repeat, green rises one a row from 110 to
            // 189, and blue grows with x from 90 to 149; pixel (10, 10) is rgb(170, 120, 95).
            pixels[i] = spot ? Color.rgb(60, 30, 20) : Color.rgb(150 + x % 40 * 2, 110 + y, 90 + x / 2);
        }
        write(Bitmap.createBitmap(pixels, 120, 80, Bitmap.Config.ARGB_8888));
        start();
    }

    protected void write(Bitmap picture) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Even quality 100 loses a little colour, so tests compare pixels with a tolerance.
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /** Opens the editor on the file. */
    protected void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(file), "image/*")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity the manifest declares for this intent, so the test follows the
        // app's real entry rather than a fixed class.
        String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        // asSubclass throws unless that entry is a BeautyMainActivity; setup() takes it through
        // create, start and resume.
        activity = (BeautyMainActivity) Robolectric.buildActivity(Class.forName(name).asSubclass(BeautyMainActivity.class), intent).setup().get();
        idle();
    }

    /** Lets the worker threads and the main looper run out. */
    protected void idle() throws InterruptedException {
        // Each of 8 rounds sleeps 60 ms of real time for background threads, then advances the
        // main looper 400 ms so that anything they posted gets run.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    /** Taps the tool menu's entry at this position. */
    protected void tool(int position) throws InterruptedException {
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.rv_beauty_submodule_menu);
        // A holder exists only for laid-out rows, so the row is scrolled in and laid out before it
        // is looked up.
        menu.scrollToPosition(position);
        idle();
        menu.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_beauty_submodule).performClick();
        idle();
    }

    protected void click(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A touch gesture on the view, from the first point to the last, in view coordinates. */
    protected void touch(View view, float... xy) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN, the last UP and any between MOVE; a lone pair sends only
            // DOWN, because the first test wins.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Times step 40 ms per point since i counts by two: three points give DOWN at 0, MOVE
            // at 40 and UP at 80 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action, xy[i], xy[i + 1], 0));
        }
        idle();
    }

    protected static EditSession session() {
        return EditSession.getInstance();
    }

    protected static Bitmap image() {
        return session().getRealBitmap().getImage();
    }

    protected static boolean same(Bitmap a, Bitmap b) {
        // Sizes are compared first, so bitmaps of different sizes compare false before sameAs
        // looks at the pixels.
        return a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight() && a.sameAs(b);
    }
}

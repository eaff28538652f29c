/*
 * Opens the share screen with the extras the photo screens put on it after a save, then checks
 * what the screen shows and what its buttons start. afterSave builds that intent around a fixed
 * path. click clears the started-activity queue, clicks, runs pending work and returns the next
 * started intent, so each result belongs to that one click. One test covers the saved-folder text
 * and the failure text. The other installs a Facebook package only, so Facebook shares through a
 * content URI while Twitter starts nothing and shows a toast.
 */
package com.renvozo.beautyplusme.common.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.renvozo.beautyplusme.AppStartTest;
import com.renvozo.beautyplusme.album.AlbumActivity;
import com.renvozo.beautyplusme.camera.activity.FilterCameraActivity;
import com.renvozo.beautyplusme.home.activity.HomeActivity;
import com.renvozo.plusme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageShareActivityTest {

    /**
     * Only the path is used: it gives the folder text the screen shows and the content URI it
     * shares; this test never writes a file there.
     */
    private static final String PATH = new File(Environment.getExternalStorageDirectory(), "DCIM/PlusMe/a.jpg").getPath();

    /** The share screen as the photo screens open it after a save (PictureEffectActivity.openShareActivity). */
    private static ImageShareActivity afterSave(boolean saved) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageShareActivity.class);
        intent.putExtra("EXTRA_SAVE_PIC_SUCCESSFUL", saved);
        intent.putExtra("EXTRA_SHARE_PIC_FROM", 1);
        intent.putExtra("EXTRA_SAVE_PIC_PATH", PATH);
        intent.putExtra("EXTRA_NEED_SAVE_PIC", true);
        return AppStartTest.start(intent);
    }

    private static String text(ImageShareActivity share, int id) {
        return ((TextView) share.findViewById(id)).getText().toString();
    }

    private static Intent click(ImageShareActivity share, int id) throws Exception {
        // Clearing first makes the returned intent the click's own, and null when the click starts
        // nothing, as the Twitter check relies on.
        shadowOf(share).clearNextStartedActivities();
        share.findViewById(id).performClick();
        // AppStartTest.idle runs the work the click posted before the started intents are read.
        AppStartTest.idle();
        return shadowOf(share).getNextStartedActivity();
    }

    @Test
    public void showsTheSavedFolderOrTheFailure() throws Exception {
        // The screen shows the saved file's parent folder, here DCIM/PlusMe under external
        // storage, not the file name.
        assertEquals(new File(PATH).getParent(), text(afterSave(true), R.id.tv_save_share_save_path));
        ImageShareActivity failed = afterSave(false);
        assertEquals(failed.getString(R.string.save_share_save_fail), text(failed, R.id.tv_image_save_to_album));
    }

    @Test
    public void buttonsShareThroughTheFileProviderOrOpenTheirScreens() throws Exception {
        // Installing a package with the Facebook app's name lets the Facebook button find its
        // target; Twitter is left uninstalled on purpose.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        // Both permissions are granted before afterSave starts the screen, so the later camera and
        // album button clicks run with them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ImageShareActivity share = afterSave(true);

        Intent sent = click(share, R.id.iv_facebook);
        assertEquals(Intent.ACTION_SEND + " com.facebook.katana image/jpeg", sent.getAction() + " " + sent.getPackage() + " " + sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the file provider's authority, then the external root name, then the path
        // relative to external storage.
        assertEquals("content://com.commsource.beautyplusme.fileprovider/external/DCIM/PlusMe/a.jpg", stream.toString());

        assertEquals(null, click(share, R.id.iv_twitter));
        assertEquals(share.getString(R.string.share_app_not_installed, "Twitter"), ShadowToast.getTextOfLatestToast());

        assertEquals(HomeActivity.class.getName(), click(share, R.id.ibtn_toolbar_home).getComponent().getClassName());
        for (int button : new int[]{R.id.iv_image_save_share_btn_camera, R.id.iv_image_save_share_btn_beauty}) {
            // These buttons start Home and then their own screen; click returns the later one, and
            // the next getNextStartedActivity call yields Home.
            String opened = click(share, button).getComponent().getClassName(); // the last started, over Home
            assertEquals(HomeActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
            assertEquals(button == R.id.iv_image_save_share_btn_camera ? FilterCameraActivity.class.getName() : AlbumActivity.class.getName(), opened);
        }
    }
}

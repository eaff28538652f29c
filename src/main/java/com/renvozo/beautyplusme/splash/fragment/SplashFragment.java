/*
 * Splash-screen fragment that picks the next screen and reports it to the host through
 * OnSplashFragmentCallBack. On the first resume it shows a language dialog whose completion routes
 * to the guide. Later resumes post a runnable: guide if the welcome page has not been shown,
 * otherwise home. Routing first makes sure a device id exists. When none is stored, the
 * advertising id is fetched on a background executor, and the callback then runs on that thread.
 * Creation also clears temporary and cache directories in the background when read-storage
 * permission is granted.
 */
package com.renvozo.beautyplusme.splash.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.commsource.utils.FileHelper;
import com.commsource.utils.ThreadUtil;
import com.renvozo.beautyplusme.common.utils.PermissionUtils;
import com.renvozo.beautyplusme.common.utils.SdCardUtils;
import com.renvozo.beautyplusme.common.utils.StoragePaths;
import com.renvozo.beautyplusme.common.widget.LanguageDialog;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.beautyplusme.splash.SplashFinishListener;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.beautyplusme.share.DeviceIdUtils;
import com.renvozo.beautyplusme.util.math.BackgroundExecutor;
import com.renvozo.library.util.io.FileUtil;
import com.renvozo.plusme.R;

import java.io.File;

public class SplashFragment extends Fragment {
    public static final String TAG = SplashFragment.class.getName();
    /**
     * Compared with the host's package name in onViewCreated. The corner mark stays visible only
     * under any other package name.
     */
    private static final String PACKAGE_NAME = "com.renvozo.plusme";

    /**
     * Host activity, cast in onAttach, which is why the host must implement the interface.
     */
    private OnSplashFragmentCallBack callback;

    private View rootView;
    private Handler handler;
    private Activity activity;

    private LanguageDialog languageDialog;

    private int startAction = ACTION_NONE;
    private static final int ACTION_NONE = 0;
    private static final int ACTION_HOME = 1;
    private static final int ACTION_GUIDE = 2;

    private ShowHomeRunnable homeRunnable;
    private ShowGuideRunnable guideRunnable;
    private ImageView cornerMark;

    public static SplashFragment newInstance() {
        SplashFragment fragment = new SplashFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With a stored device id, the action runs at once on the calling thread. Without one,
     * getGaid(true) and then the action run together on the background executor, so the host
     * callback runs off the main thread.
     */
    private void routeToAction(final int action) {
        String deviceId = SettingsStore.getDeviceUuid(activity);
        if (deviceId == null || TextUtils.isEmpty(deviceId)) {
            // No stored device id yet: obtain it in the background before moving on
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    DeviceIdUtils.getGaid(true);
                    performAction(action);
                }
            });
        } else {
            performAction(action);
        }
    }

    private void initRunnables() {
        handler = new Handler();
        homeRunnable = new ShowHomeRunnable();
        guideRunnable = new ShowGuideRunnable();
    }

    /**
     * Any value other than ACTION_HOME opens the guide, so ACTION_NONE would also lead there.
     */
    private void performAction(int action) {
        if (action == ACTION_HOME) {
            callback.onEnterHome();
        } else {
            callback.onEnterGuide();
        }
    }

    private void clearCaches() {
        // Deletion runs in the background and routing does not wait for it to finish.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                FileHelper.deleteDir(SdCardUtils.TEMP_DIR);
                FileUtil.delete(new File(StoragePaths.beautyCacheDir()), true);
                FileUtil.delete(new File(StoragePaths.cameraBeautyCacheDir()), true);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FirebaseEventLogger.logEvent(activity, "ad_start_page_show", null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            // A host without the interface fails here at attach time, with a message naming the
            // activity.
            callback = (OnSplashFragmentCallBack) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSplashFragmentCallBack");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing runs only when read-storage permission is already granted. Otherwise the
        // directories are left in place.
        if (PermissionUtils.checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            clearCaches();
        }

        // The Handler is created on the main thread here, so runnables posted in onResume run
        // there. This must come before onResume, which checks for it.
        initRunnables();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_splash, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes pending routes when the screen pauses before they run. The next onResume posts
        // them again.
        if (handler != null && homeRunnable != null) {
            handler.removeCallbacks(homeRunnable);
        }


        if (handler != null && guideRunnable != null) {
            handler.removeCallbacks(guideRunnable);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // The shown flag is set as soon as the dialog opens, not when it finishes, so any later
        // resume takes the runnable branch.
        if (!SettingsStore.hasLanguageDialogShowed(activity)) {
            LanguageDialog.LanguageDialogBuilder builder = new LanguageDialog.LanguageDialogBuilder(activity);
            builder.setCancelable(true);
            builder.setTitle(R.string.language_dialog_title);
            builder.setSubtitle(R.string.language_dialog_subtitle);
            builder.setLanguageChangeListener(new SplashFinishListener() {
                @Override
                public void onFinish() {
                    routeToAction(ACTION_GUIDE);
                }
            });
            languageDialog = builder.create();
            languageDialog.show();
            SettingsStore.setHasLanguageDialogShowed(activity, true);
        } else {
            if (!SettingsStore.isWelcomePageShowed(activity) && handler != null && guideRunnable != null) {
                // A zero delay still defers routing until after onResume returns.
                handler.postDelayed(guideRunnable, 0);
            } else {
                if (handler != null && homeRunnable != null) {
                    handler.postDelayed(homeRunnable, 0);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cornerMark = (ImageView) view.findViewById(R.id.iv_startup_corner_mark);
        if (activity.getPackageName().equals(PACKAGE_NAME)) {
            cornerMark.setVisibility(View.GONE);
        }
    }

    private class ShowGuideRunnable implements Runnable {

        @Override
        public void run() {
            // A null callback skips routing.
            if (callback != null) {
                routeToAction(SplashFragment.ACTION_GUIDE);
            }
        }
    }

    private class ShowHomeRunnable implements Runnable {

        @Override
        public void run() {
            if (callback != null) {
                routeToAction(SplashFragment.ACTION_HOME);
            }
        }
    }

    /**
     * Must be implemented by the host activity. Exactly one of these methods is called per route.
     */
    public interface OnSplashFragmentCallBack {
        public void onEnterHome();
        public void onEnterGuide();
    }
}

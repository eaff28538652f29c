/*
 * Last page of the onboarding guide. Its start button leads to HomeActivity, applies the app
 * locale first when the stored loading state is 2, and finishes the host activity.
 * showPermissionDialog asks for consent to collect the device id, stores the answer, and goes home
 * whichever answer is given.
 */
package com.renvozo.beautyplusme.splash.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.beautyplusme.common.utils.LocaleUtil;
import com.renvozo.beautyplusme.common.widget.FlippedSendDialog;
import com.renvozo.beautyplusme.common.widget.FlippedSendListener;
import com.renvozo.beautyplusme.home.activity.HomeActivity;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.plusme.R;

import java.util.Locale;

public class GuideFragment extends Fragment {
    private View rootView;
    private TextView startButton;
    private int versionState = 0;
    private FlippedSendDialog permissionDialog;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public GuideFragment() {
    }

    private void initViews(View rootView) {
        // The loading state is written by SplashActivity.onCreate.
        versionState = SettingsStore.getLoadingState(getContext());

        startButton = (TextView) rootView.findViewById(R.id.tv_guide_start);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToHome();
            }
        });
    }

    public void showPermissionDialog() {
        // The dialog can be closed with back but not by touching outside it.
        FlippedSendDialog.FlippedSendDialogBuilder builder = new FlippedSendDialog.FlippedSendDialogBuilder(getContext());
        builder.setCanceledOnTouchOutside(false);
        builder.setTitle(R.string.get_device_id);
        builder.setSendText(R.string.flipped_agree);
        builder.setCancelText(R.string.send_cancel);
        builder.setCancelable(true);
        builder.setShowCancel(true);
        // Either answer stores a consent flag first, so the flag is always written before the app
        // goes home.
        builder.setListener(new FlippedSendListener() {
            @Override
            public void onSend() {
                SettingsStore.setCanCollectDeviceId(getContext(), true);
                goToHome();
            }

            @Override
            public void onCancel() {
                SettingsStore.setCanCollectDeviceId(getContext(), false);
                goToHome();
            }
        });
        permissionDialog = builder.create();
        permissionDialog.show();
    }

    public void goToHome() {
        // Reads the store directly, not the field, and applies the locale the same way
        // SplashActivity.goHome does.
        if (SettingsStore.getLoadingState(getContext()) == 2) {
            Locale locale = LocaleUtil.getAppLocale(getActivity());
            Resources mResources = getResources();
            Configuration mConfiguration = mResources.getConfiguration();
            DisplayMetrics mDisplayMetrics = mResources.getDisplayMetrics();
            mConfiguration.locale = locale;
            mResources.updateConfiguration(mConfiguration, mDisplayMetrics);
        }

        Intent intent = new Intent(getContext(), HomeActivity.class);
        // CLEAR_TOP finishes any activities above an existing HomeActivity in the task. This
        // fragment's activity is finished once home has started.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // getActivity returns null once the fragment is detached. In that case home is still
        // started, but nothing is finished or animated.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            getActivity().finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the ViewPager adds the page view itself.
        rootView = inflater.inflate(R.layout.fragment_guide_three, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}

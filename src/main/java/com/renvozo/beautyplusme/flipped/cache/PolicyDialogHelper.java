/*
 * Shows a privacy policy dialog and, when needed, a device id consent dialog, storing the user's
 * choices in SettingsStore. Every answer to either dialog ends by calling the listener set through
 * setCallback, so setCallback must run before the user can answer. Agreeing to the policy goes
 * straight to that callback if device id collection is already allowed, and otherwise opens the
 * device id dialog. Both answers of the device id dialog, and declining the policy, clear the
 * policy flag and continue. dismissDialogs closes whichever dialog is still showing.
 */
package com.renvozo.beautyplusme.flipped.cache;

import android.app.Activity;
import android.text.SpannableString;

import com.renvozo.beautyplusme.common.widget.FlippedSendDialog;
import com.renvozo.beautyplusme.common.widget.FlippedSendListener;
import com.renvozo.beautyplusme.flipped.listener.FlippedActionListener;
import com.renvozo.beautyplusme.flipped.widget.PrivacyPolicySpan;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.plusme.R;

/**
 * Helps show the dialog of the privacy policy and device id collecting, and make sure the upload device id callback.
 *
 */
public class PolicyDialogHelper {

	/**
	 * Reference of the activity.
	 */
	private Activity activity;
	/**
	 * Callback to do some action after showing dialog.
	 */
	private FlippedActionListener callback;

	/**
	 * Construction with activity instance.
	 *
	 * @param activity instance of activity.
	 */
	public PolicyDialogHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Flipped dialog privacy policy dialog.
	 */
	public void showPrivacyPolicy() {

		FlippedSendDialog.FlippedSendDialogBuilder builder
				= new FlippedSendDialog.FlippedSendDialogBuilder(activity);

		builder.setCanceledOnTouchOutside(false);

		String content = activity.getString(R.string.privacy_policy);
		SpannableString policyText =
				new SpannableString(activity.getString(R.string.policy_content) + " " +
						content + ".");

		// The span starts at the first occurrence of the link text. For example, with a
		// 20-character body that does not contain that text, start is 21, just after the added
		// space, and the span covers the link text but not the final period.
		int start = policyText.toString().indexOf(content);
		PrivacyPolicySpan clickableSpan = new PrivacyPolicySpan(activity);
		policyText.setSpan(clickableSpan, start, start + content.length(),
				android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSubtitle(policyText);
		builder.setTitle(R.string.policy_title);
		builder.setCancelText(R.string.send_cancel);
		builder.setSendText(R.string.flipped_agree);
		builder.setCancelable(true);
		builder.setShowCancel(true);
		builder.setListener(new FlippedSendListener() {
			@Override
			public void onSend() {

				// The policy flag is cleared on either answer, so the policy dialog is not
				// requested again whichever button was pressed.
				SettingsStore.setShouldShowPolicy(activity, false);

				// Device id consent is asked only when it has not already been granted.
				if (SettingsStore.canCollectDeviceId(activity)) {
					callback.onContinue();
				} else {
					showDeviceIdDialog();
				}
			}

			@Override
			public void onCancel() {

				// Declining the policy still continues, without asking about the device id.
				SettingsStore.setShouldShowPolicy(activity, false);
				callback.onContinue();
			}
		});

		// The reference is kept only so that dismissDialogs can close this dialog.
		policyDialog = builder.create();
		policyDialog.show();
	}

	/**
	 * Policy dialog reference.
	 */
	private FlippedSendDialog policyDialog;

	/**
	 * The callback is read without a null check in every dialog listener, so it has to be set
	 * before any dialog is answered.
	 */
	public void setCallback(FlippedActionListener callback) {
		this.callback = callback;
	}

	/**
	 * Get device-id dialog reference.
	 */
	private FlippedSendDialog deviceIdDialog;

	/**
	 * Flipped dialog to get the permission of device id.
	 */
	public void showDeviceIdDialog() {

		FlippedSendDialog.FlippedSendDialogBuilder builder =
				new FlippedSendDialog.FlippedSendDialogBuilder(activity);

		builder.setCanceledOnTouchOutside(false);

		builder.setTitle(R.string.get_device_id);
		builder.setSendText(R.string.flipped_agree);
		builder.setCancelText(R.string.send_cancel);
		builder.setCancelable(true);
		builder.setShowCancel(true);
		builder.setListener(new FlippedSendListener() {
			@Override
			public void onSend() {

				SettingsStore.setShouldShowPolicy(activity, false);
				// Agreeing stores consent, which later makes the policy dialog's agree button skip
				// this dialog.
				SettingsStore.setCanCollectDeviceId(activity, true);
				callback.onContinue();
			}

			@Override
			public void onCancel() {

				SettingsStore.setShouldShowPolicy(activity, false);
				// Declining stores false, so the next policy agreement will open this dialog
				// again.
				SettingsStore.setCanCollectDeviceId(activity, false);
				callback.onContinue();
			}
		});

		deviceIdDialog = builder.create();
		deviceIdDialog.show();
	}

	/**
	 * Dismiss privacy policy and device id dialogs.
	 */
	public void dismissDialogs() {

		// A reference is cleared only if its dialog was still showing; a dialog that has already
		// closed keeps its reference.
		if (deviceIdDialog != null && deviceIdDialog.isShowing()) {
			deviceIdDialog.dismiss();
			deviceIdDialog = null;
		}

		if (policyDialog != null && policyDialog.isShowing()) {
			policyDialog.dismiss();
			policyDialog = null;
		}
	}
}

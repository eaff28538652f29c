/*
 * Builds a standard Android alert dialog from resource ids stored in the fragment arguments and
 * forwards its button clicks to the hosting activity. A caller creates it through one of the two
 * factory methods, which write the ids into a Bundle. onAttach then casts the activity to the
 * listener interface, and onCreateDialog reads the ids back and adds only the parts whose id is
 * non-zero. Both button callbacks pass the fragment itself, so one activity can tell apart several
 * dialogs of this type.
 */
package com.renvozo.beautyplusme.common.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renvozo.plusme.R;

public class AlertDialogFragment extends DialogFragment {

    private static final String TITLE_KEY = "title_key";
    private static final String MESSAGE_KEY = "message_key";
    private static final String CANCEL_BUTTON_TITLE_KEY = "cancel_button_title_key";
    private static final String OTHER_BUTTON_TITLES_KEY = "other_button_titles_key";

    /**
     * Implemented by the host activity; onPositiveClick is tied to the ok-style button and
     * onNegativeClick to the cancel-style button.
     */
    public interface AlertDialogFragmentListener {
        public void onPositiveClick(AlertDialogFragment dialog);

        public void onNegativeClick(AlertDialogFragment dialog);
    }

    private AlertDialogFragmentListener listener = null;

    /**
     * Message-only variant: no title key is written, so it reads back as 0 and the dialog has no
     * title; the buttons default to the cancel and ok strings.
     */
    public static AlertDialogFragment newInstance(int messageId) {
        AlertDialogFragment instance = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt(MESSAGE_KEY, messageId);
        args.putInt(CANCEL_BUTTON_TITLE_KEY, R.string.cancel);
        args.putInt(OTHER_BUTTON_TITLES_KEY, R.string.ok);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Any id given as 0 leaves that element out, because onCreateDialog skips zero ids.
     */
    public static AlertDialogFragment newInstance(int titleId, int messageId, int cancelBtnTitleId, int otherBtnTitleId) {
        AlertDialogFragment instance = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE_KEY, titleId);
        args.putInt(MESSAGE_KEY, messageId);
        args.putInt(CANCEL_BUTTON_TITLE_KEY, cancelBtnTitleId);
        args.putInt(OTHER_BUTTON_TITLES_KEY, otherBtnTitleId);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The button handlers call the listener without a null check, so a host activity that does
        // not implement the interface fails here at attach time rather than on the first click.
        try {
            listener = (AlertDialogFragmentListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getName() + "Activity must implement AlertDialogFragmentListener.");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // getInt returns 0 for a key that was never written, and 0 is read as not set.
        int titleId = bundle.getInt(TITLE_KEY);
        int messageId = bundle.getInt(MESSAGE_KEY);
        int cancelButtonTitleId = bundle.getInt(CANCEL_BUTTON_TITLE_KEY);
        int otherButtonTitlesId = bundle.getInt(OTHER_BUTTON_TITLES_KEY);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (titleId != 0) {
            builder.setTitle(titleId);
        }

        if (messageId != 0) {
            builder.setMessage(messageId);
        }

        if (cancelButtonTitleId != 0) {
            // The cancel title becomes the platform's negative button and reports through
            // onNegativeClick.
            builder.setNegativeButton(cancelButtonTitleId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    listener.onNegativeClick(AlertDialogFragment.this);
                }
            });
        }

        if (otherButtonTitlesId != 0) {
            // The other title becomes the positive button and reports through onPositiveClick.
            builder.setPositiveButton(otherButtonTitlesId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    listener.onPositiveClick(AlertDialogFragment.this);
                }
            });
        }

        return builder.create();
    }

}

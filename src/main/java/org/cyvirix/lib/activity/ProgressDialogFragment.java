/*
 * Builds a non-cancellable dialog that holds only a spinner. newInstance stores the tag in the
 * arguments, onCreateDialog builds the dialog, and dismiss tolerates a detached fragment.
 */
package org.cyvirix.lib.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ProgressBar;

import com.miribex.screenlocker.R;

/** The progress dialog fragment: a spinner over the screen while work runs. */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance(String tag) {
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        dialog.setArguments(args);
        // Back presses and outside touches do not close it; only dismiss does.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.setContentView(new ProgressBar(getActivity()));
        return dialog;
    }

    @Override
    public void dismiss() {
        // Without a fragment manager the fragment is not attached, so there is nothing to dismiss.
        // dismissAllowingStateLoss still works after the activity has saved its state.
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }
}

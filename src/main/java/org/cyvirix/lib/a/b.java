package org.cyvirix.lib.a;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ProgressBar;

import com.miribex.screenlocker.R;

/** The progress dialog fragment: a spinner over the screen while work runs. */
public class b extends DialogFragment {

    public static b a(String tag) {
        b dialog = new b();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        dialog.setArguments(args);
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
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }
}

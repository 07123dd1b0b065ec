/*
 * Builds an AlertDialog whose title, message and two button labels are picked from the type
 * argument, and sends each button tap, with that type, to the host. The listener is taken in
 * onAttach when the context implements the interface and cleared in onDetach. Taps from a host
 * that does not listen, or after detach, are dropped. Only type is stored in the arguments, so a
 * re-created dialog rebuilds the same texts.
 */
package com.lorrolio.apps.igub2.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.utils.Utils;

/**
 * The test's own dialogs, each with its title, text and two buttons: 20 asks to finish the test,
 * 21 says the time ran out, 22 says the test is finished. The host activity is the listener; the
 * type comes back in both callbacks.
 */
public class FRAG_DIALOG_2 extends DialogFragment {

    private static final String ARG_TYPE = "type";

    /**
     * Stays null when the host does not implement the interface; every callback checks it first.
     */
    private OnFragmentDialogInteractionListener mListener;

    public static FRAG_DIALOG_2 newInstance(int type) {
        FRAG_DIALOG_2 fragment = new FRAG_DIALOG_2();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentDialogInteractionListener) {
            mListener = (OnFragmentDialogInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps the dialog from holding or calling a detached host.
        mListener = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws when the dialog was made without newInstance.
        final int type = requireArguments().getInt(ARG_TYPE);

        int title, text, ok, ko;
        if (type == Utils.DIALOG.TEST_TIME_OUT) {
            title = R.string.test_time_out_title;
            text = R.string.test_time_out_text;
            ok = R.string.test_time_out_ok;
            ko = R.string.test_time_out_ko;
        } else if (type == Utils.DIALOG.TEST_FINISHED) {
            title = R.string.test_finished_title;
            text = R.string.test_finished_text;
            ok = R.string.test_finished_ok;
            ko = R.string.test_finished_ko;
        } else {
            title = R.string.test_completed_title;
            text = R.string.test_completed_text;
            ok = R.string.test_completed_ok;
            ko = R.string.test_completed_ko;
        }

        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(ok, (dialog, which) -> {
                    // The type is passed back so one host can tell which of these dialogs was
                    // answered.
                    if (mListener != null) {
                        mListener.onDialogPositiveClick(type);
                    }
                })
                .setNegativeButton(ko, (dialog, which) -> {
                    if (mListener != null) {
                        mListener.onDialogNegativeClick(type);
                    }
                })
                .create();
    }

    public interface OnFragmentDialogInteractionListener {
        void onDialogPositiveClick(int type);

        void onDialogNegativeClick(int type);
    }
}

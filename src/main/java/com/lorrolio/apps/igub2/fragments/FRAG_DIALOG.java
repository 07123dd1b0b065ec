package com.lorrolio.apps.igub2.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * The app's dialog: a title, then either a message or a list of items, and the buttons whose
 * labels are given. The id comes back in every callback, so one listener tells its dialogs apart.
 * Every button and item closes the dialog.
 */
public class FRAG_DIALOG extends DialogFragment {

    private static final String ARG_ID = "id";
    private static final String ARG_TITLE = "title";
    private static final String ARG_TEXT = "text";
    private static final String ARG_OK_ONLY = "ok_only";
    private static final String ARG_ITEMS = "items";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";

    private OnFragmentDialogInteractionListener mListener;

    /**
     * @param ok_only  true shows the positive button alone, even when a negative label is given
     * @param items    when not null, the rows of a list shown instead of the text; a tap on one
     *                 calls onDialogItemClick with its index
     * @param positive label of the positive button, none when null
     * @param negative label of the negative button, none when null
     */
    public static FRAG_DIALOG newInstance(int id, String title, String text, boolean ok_only, ArrayList<String> items, String positive, String negative) {
        FRAG_DIALOG fragment = new FRAG_DIALOG();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TEXT, text);
        args.putBoolean(ARG_OK_ONLY, ok_only);
        args.putStringArrayList(ARG_ITEMS, items);
        args.putString(ARG_POSITIVE, positive);
        args.putString(ARG_NEGATIVE, negative);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnFragmentDialogInteractionListener listener) {
        mListener = listener;
    }

    /**
     * The listener given by setListener, or after a re-creation, which loses it, the parent
     * fragment or else the activity when it listens.
     */
    private OnFragmentDialogInteractionListener getListener() {
        if (mListener == null) {
            if (getParentFragment() instanceof OnFragmentDialogInteractionListener) {
                mListener = (OnFragmentDialogInteractionListener) getParentFragment();
            } else if (getActivity() instanceof OnFragmentDialogInteractionListener) {
                mListener = (OnFragmentDialogInteractionListener) getActivity();
            }
        }
        return mListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final int id = args.getInt(ARG_ID);
        ArrayList<String> items = args.getStringArrayList(ARG_ITEMS);
        String positive = args.getString(ARG_POSITIVE);
        String negative = args.getString(ARG_NEGATIVE);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(args.getString(ARG_TITLE));
        if (items != null) {
            builder.setItems(items.toArray(new String[0]), (dialog, which) -> {
                if (getListener() != null) {
                    getListener().onDialogItemClick(id, which);
                }
            });
        } else {
            builder.setMessage(args.getString(ARG_TEXT));
        }
        if (positive != null) {
            builder.setPositiveButton(positive, (dialog, which) -> {
                if (getListener() != null) {
                    getListener().onDialogPositiveClick(id);
                }
            });
        }
        if (negative != null && !args.getBoolean(ARG_OK_ONLY)) {
            builder.setNegativeButton(negative, (dialog, which) -> {
                if (getListener() != null) {
                    getListener().onDialogNegativeClick(id);
                }
            });
        }
        return builder.create();
    }

    public interface OnFragmentDialogInteractionListener {
        void onDialogPositiveClick(int id);

        void onDialogNegativeClick(int id);

        void onDialogNeutralClick(int id);

        void onDialogItemClick(int id, int item);

        void onDialogInputClick(int id, String a, String b);
    }
}

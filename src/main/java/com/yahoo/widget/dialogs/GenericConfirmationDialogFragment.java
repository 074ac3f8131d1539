/*
 * Shows an alert with a title, a message and two buttons, and tells a listener which button was
 * pressed. newInstance stores the four strings in the fragment's arguments, which the framework
 * restores when it recreates the fragment. onCreateDialog then builds the dialog from those
 * arguments.
 */
package com.yahoo.widget.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A yes/no dialog with a title and a message. The listener is not kept across recreation: the
 * host sets it again with setListener.
 */
public class GenericConfirmationDialogFragment extends DialogFragment {
    /**
     * Bundle keys shared by newInstance and onCreateDialog; renaming a key on only one side leaves
     * that text null.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_YES = "yes";
    private static final String ARG_NO = "no";

    public interface ConfirmationDialogActionListener {
        void onYes();

        void onNo();
    }

    private ConfirmationDialogActionListener listener;

    public static GenericConfirmationDialogFragment newInstance(String title, String message, String yesButton,
                                                                String noButton, ConfirmationDialogActionListener listener) {
        GenericConfirmationDialogFragment fragment = new GenericConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_YES, yesButton);
        args.putString(ARG_NO, noButton);
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(ConfirmationDialogActionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when the fragment was created without
        // newInstance and so has no arguments.
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_YES), (DialogInterface dialog, int which) -> {
                    // The listener is read when a button is pressed, not when the dialog is built,
                    // so one set after creation is still used. While it is null, a press only
                    // closes the dialog.
                    if (listener != null) {
                        listener.onYes();
                    }
                })
                .setNegativeButton(args.getString(ARG_NO), (DialogInterface dialog, int which) -> {
                    if (listener != null) {
                        listener.onNo();
                    }
                })
                .create();
    }
}

/*
 * Shows a single-choice dialog listing two sort orders, with the current mode from setSortMode
 * pre-selected, and passes the tapped choice to the listener from setListener before closing. Both
 * setters must be called before the dialog is created for the selection and the callback to take
 * effect.
 */
package com.prilano.argus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

public class SortDialog extends DialogFragment {

    /**
     * Defaults to alphabetical, so index 0 is pre-selected unless setSortMode changes it.
     */
    private SortMode            mMode = SortMode.Alphabetically;
    private SortDialogListener  mListener;

    public void setSortMode(SortMode mode) {
        mMode = mode;
    }

    public void setListener(SortDialogListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get resource
        Resources res = getActivity().getResources();

        String[] sortNames = {
                res.getString(R.string.sort_alphabetically),
                res.getString(R.string.sort_last_installed)
        };

        // Alphabetically maps to index 0 and any other mode to index 1, so the order of sortNames
        // must match this mapping.
        builder.setTitle(R.string.sort_title)
                .setSingleChoiceItems(sortNames, mMode == SortMode.Alphabetically ? 0 : 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener a tap is ignored and the dialog stays open, because
                        // the dismiss call is inside this check.
                        if (mListener != null) {
                            // Index 0 reports Alphabetically; any other index reports
                            // LastInstalled.
                            if (which == 0)
                                mListener.onSortSelected(SortMode.Alphabetically);
                            else
                                mListener.onSortSelected(SortMode.LastInstalled);

                            getDialog().dismiss();
                        }
                    }
                });


        // Create the AlertDialog object and return it
        return builder.create();
    }
}

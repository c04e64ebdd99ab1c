/*
 * Callback through which a sort dialog reports the chosen ordering.
 */
package com.prilano.argus;

public interface SortDialogListener {
    void onSortSelected(SortMode mode);
}

/*
 * Callback for a listener asked to refresh its user interface.
 */
package com.prilano.argus;

public interface UIListener {
    void onUpdateUI();
}

package com.prilano.argus;

/**
 * Orderings for the app list: by name or by install recency.
 */
public enum SortMode {
    Alphabetically,
    LastInstalled
}

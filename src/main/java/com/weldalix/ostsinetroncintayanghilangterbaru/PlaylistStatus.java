/*
 * Constants only, with no fields or methods; since they are stored by name, reordering or adding
 * constants keeps stored values readable.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

/**
 * State of a playlist manager's last job. The managers store it by name in their preferences, so
 * renaming a constant breaks values already stored.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}

/*
 * Holds the service only weakly, so a client that keeps the binder does not keep the service from
 * being collected; serviceRef.get() can then return null.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder of a service that runs in the app's own process: a client reaches the service itself
 * through serviceRef.
 */
public class LocalBinder<T> extends Binder {
    public final WeakReference<T> serviceRef;

    public LocalBinder(T service) {
        serviceRef = new WeakReference<T>(service);
    }
}

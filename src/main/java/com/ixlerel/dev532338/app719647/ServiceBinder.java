package com.ixlerel.dev532338.app719647;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder that AudioService and AudioCacheService hand to the screens that bind them: it keeps
 * a weak reference to the service, so a bound screen does not keep a destroyed service alive.
 */
public class ServiceBinder<S> extends Binder {

    public final WeakReference<S> serviceReference;

    public ServiceBinder(S service) {
        serviceReference = new WeakReference<>(service);
    }
}

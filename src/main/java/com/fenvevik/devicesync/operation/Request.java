/*
 * Base for operations on a OneTouchDevice: each subclass fixes a RequestType, and T is the result
 * type its CompletionListener receives. The context is held weakly, and a mutable status starts at
 * IDLE and is changed through setState by whoever runs the request.
 */
package com.fenvevik.devicesync.operation;

import android.content.Context;

import com.fenvevik.devicesync.model.CompletionListener;
import com.fenvevik.devicesync.model.OneTouchDevice;

import java.lang.ref.WeakReference;

public abstract class Request<T> {

    /**
     * Weak so a queued request does not keep a Context alive; getContext returns null once it is
     * collected, so callers must check.
     */
    private final WeakReference<Context> contextRef;
    private final OneTouchDevice device;
    private final CompletionListener<T> listener;
    private OperationStatus state = OperationStatus.IDLE;

    /**
     * Package-private, so subclasses must live in this package.
     */
    Request(Context context,
            OneTouchDevice device,
            CompletionListener<T> listener) {
        this.contextRef = new WeakReference<>(context);
        this.device = device;
        this.listener = listener;
    }

    public CompletionListener<T> getListener() { return listener; }

    public void setState(OperationStatus state) {
        this.state = state;
    }

    public Context getContext() {
        return this.contextRef.get();
    }

    public OneTouchDevice getDevice() {
        return this.device;
    }

    public OperationStatus getState() {
        return this.state;
    }

    public abstract RequestType getType();
}

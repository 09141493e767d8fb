/*
 * Keeps one shared OneTouchDeviceManager, created lazily by the first getInstance call.
 */
package com.fenvevik.devicesync.model;

import android.content.Context;

import com.fenvevik.devicesync.listener.OperationCallback;
import com.fenvevik.devicesync.operation.Request;

/**
 * <p>
 * Singleton manager for connections to OneTouch blood glucose meters.
 *
 */
public class OneTouchDeviceManager extends OneTouchBaseDeviceManager {

    private static OneTouchDeviceManager sSingleton;

    private OneTouchDeviceManager(Context context) {
        super(context);
    }

    /**
     * Passes the inverse of testMode to the parent, so testMode true sends false.
     */
    private OneTouchDeviceManager(Context context, boolean testMode) {
        super(context, !testMode);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their arguments, including calls to the testMode variant below.
     */
    public static OneTouchDeviceManager getInstance(Context context) {
        if (sSingleton == null)
            sSingleton = new OneTouchDeviceManager(context);
        return sSingleton;
    }

    static OneTouchDeviceManager getInstance(Context context, boolean testMode) {
        if (sSingleton == null)
            sSingleton = new OneTouchDeviceManager(context, testMode);
        return sSingleton;
    }

    @Override
    protected void executeOperation(Request request, Context context, OneTouchDevice device, OperationCallback callback) {
    }
}

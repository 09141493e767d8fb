package com.fenvevik.devicesync.model;

import com.fenvevik.devicesync.enumeration.OneTouchError;

/**
 * <p>
 * A listener class with onFailure, onSuccess, and onFailButRetrievedSomeRecords callbacks of a managed operation.
 *
 */
public class CompletionListener<T> {

    /**
     * This method is executed when the operation failed.
     *
     */
    public void onFailure(OneTouchError error) {
    }

    /**
     * This method is executed when the operation failed but still was able to fetch some records from the device.
     *
     * @param result the partial result fetched before the error occurred.
     */
    public void onFailButRetrievedSomeRecords(OneTouchError error, OneTouchDevice device, T result) {
    }

    /**
     * This method is executed when the operation completed successfully and no results were returned.
     */
    public void onSuccess(OneTouchDevice device) {
    }

    /**
     * This method is executed when the operation completed successfully with a result.
     *
     * @param result the self managed result object.
     */
    public void onSuccess(OneTouchDevice device, T result) {
    }
}

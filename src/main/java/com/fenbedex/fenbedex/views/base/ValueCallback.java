/*
 * Generic single-method callback that hands one value of type T to onResult.
 */
package com.fenbedex.fenbedex.views.base;

public interface ValueCallback<T> {
    void onResult(T t);
}

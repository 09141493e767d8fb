package com.fenbedex.fenbedex.webservices;

// Declared in Java so Kotlin implementers of WebservicesManager.ErrorListener may take String or String?.
public interface RequestListener {
    void onError(String error);
}

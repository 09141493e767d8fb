/*
 * Error listener that ignores the error string and always shows the generic error dialog; its
 * constructor is package-private.
 */
package com.fenbedex.fenbedex.pages.verify;

import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.manager.DialogManager;

public final class VerifyErrorCallback implements WebservicesManager.ErrorListener {
    VerifyErrorCallback() {
    }

    @Override
    public void onError(String error) {
        DialogManager.Companion.getInstance().showGenericError(null);
    }
}

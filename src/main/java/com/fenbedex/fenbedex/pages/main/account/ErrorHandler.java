/*
 * Handles a failed profile request by closing the current dialog; the error message is not shown.
 */
package com.fenbedex.fenbedex.pages.main.account;

import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

public final class ErrorHandler  implements WebservicesManager.ErrorListener {

    ErrorHandler() {
    }

    @Override
    public void onError(String message) {
        DialogManager.Companion.getInstance().fadeOutAndDismiss();
    }
}

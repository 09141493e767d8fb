/*
 * Shows DialogManager's shared error dialog whenever a web service call reports an error, ignoring
 * the message text.
 */
package com.fenbedex.fenbedex.pages.main.account.preferences;

import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.manager.DialogManager;

public final class SocketErrorHandler implements WebservicesManager.ErrorListener {
    SocketErrorHandler() {
    }

    @Override
    public void onError(String message) {
        DialogManager.Companion.getInstance().showError();
    }
}

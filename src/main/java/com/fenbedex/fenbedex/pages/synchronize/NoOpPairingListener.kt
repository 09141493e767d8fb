/*
 * Error listener whose onError ignores the message, for requests whose failures need no handling.
 */
package com.fenbedex.fenbedex.pages.synchronize

import com.fenbedex.fenbedex.webservices.WebservicesManager

internal class NoOpPairingListener : WebservicesManager.ErrorListener {
    override fun onError(message: String?) {
        // nothing
    }
}

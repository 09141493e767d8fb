/*
 * Implements ErrorListener by ignoring each reported error, including a null message.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.general

import com.fenbedex.fenbedex.webservices.WebservicesManager

class NoOpCallback : WebservicesManager.ErrorListener {
    override fun onError(error: String?) {
    }
}

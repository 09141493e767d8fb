/*
 * Delete-device callback whose onComplete does nothing, for deletions needing no follow-up.
 */
package com.fenbedex.fenbedex.pages.synchronize

import com.fenbedex.fenbedex.api.request.DeleteDeviceRequest

internal class NoOpSyncListener : DeleteDeviceRequest.DeleteDeviceCallback {
    override fun onComplete() {
        // nothing
    }
}

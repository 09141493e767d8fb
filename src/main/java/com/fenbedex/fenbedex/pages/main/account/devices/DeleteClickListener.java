/*
 * Handles the "yes" button of the delete dialog by asking the server to delete the device. Only
 * after success does it log the analytics event, drop the device from AppState's list and tell the
 * activity's adapter which row went away. It then lets AlarmScheduler cancel its alarm when no
 * clipsuline is left. On failure the shared error dialog is shown and nothing local changes.
 */
package com.fenbedex.fenbedex.pages.main.account.devices;

import android.view.View;

import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.api.request.DeleteDeviceRequest;
import com.fenbedex.fenbedex.background.notification.AlarmScheduler;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.device.DiabDevice;

class DeleteClickListener implements View.OnClickListener {

    final AccountDevicesActivity activity;
    final DiabDevice device;
    final int position;

    DeleteClickListener(final AccountDevicesActivity activity, final DiabDevice device, final int position) {
        this.activity = activity;
        this.device = device;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        new DeleteDeviceRequest(device.getId(), new DeleteDeviceRequest.DeleteDeviceCallback() {
            @Override
            public void onComplete() {
                activity.deleteDevice(device.getProduct().getId());
                // The index is looked up again because rows may have moved while the request ran.
                // If indexOf returns -1, nothing is removed, but the alarm check still runs.
                final int index = AppState.getInstance().getDevices().indexOf(device);
                if (index >= 0) {
                    AppState.getInstance().getDevices().remove(index);
                    activity.devicesList.getAdapter().notifyItemRemoved(index);
                }
                AlarmScheduler.cancelAlarmIfNoClipsulines(AppState.getInstance().getDevices());
            }
        }, new WebservicesManager.ErrorListener() {
            @Override
            public void onError(String error) {
                DialogManager.obtainInstance().showError();
            }
        }).execute();
    }
}

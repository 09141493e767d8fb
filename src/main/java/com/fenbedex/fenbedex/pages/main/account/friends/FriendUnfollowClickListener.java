package com.fenbedex.fenbedex.pages.main.account.friends;

import android.view.View;

import com.fenbedex.fenbedex.api.request.UnfriendRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.profile.Task;

class FriendUnfollowClickListener implements View.OnClickListener {
    final FriendActionHandler handler;
    final Task task;
    final int position;

    FriendUnfollowClickListener(FriendActionHandler handler, Task task, int position) {
        this.handler = handler;
        this.task = task;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        UnfriendRequest unfriendRequest = new UnfriendRequest(
                task.getId(),
                new FriendUnfollowConfirmHandler(this),
                new WebservicesManager.ErrorListener() {
                    @Override
                    public void onError(String errorCode) {
                        DialogManager.obtainInstance().showError();
                    }
                });
        unfriendRequest.send();
    }
}

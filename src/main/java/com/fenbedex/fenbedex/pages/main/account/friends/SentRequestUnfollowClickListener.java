package com.fenbedex.fenbedex.pages.main.account.friends;

import android.view.View;

import com.fenbedex.fenbedex.api.request.CancelFriendshipRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.profile.Task;

class SentRequestUnfollowClickListener implements View.OnClickListener {
    final FriendActionHandler handler;
    final Task task;
    final int position;

    SentRequestUnfollowClickListener(FriendActionHandler handler, Task task, int position) {
        this.handler = handler;
        this.task = task;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        CancelFriendshipRequest cancelFriendshipRequest = new CancelFriendshipRequest(
                task.getId(),
                new UnfollowConfirmHandler(this),
                new WebservicesManager.ErrorListener() {
                    @Override
                    public void onError(String errorCode) {
                        DialogManager.obtainInstance().showError();
                    }
                });
        cancelFriendshipRequest.send();
    }
}

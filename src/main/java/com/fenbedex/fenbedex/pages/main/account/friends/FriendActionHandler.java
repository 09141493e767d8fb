package com.fenbedex.fenbedex.pages.main.account.friends;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.AcceptFriendshipRequest;
import com.fenbedex.fenbedex.api.request.DeclineFriendshipRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.profile.Task;
import com.fenbedex.fenbedex.monogram.MonogramBuilder;

class FriendActionHandler implements FriendsAdapter.FriendActionListener {
    final AccountFriendsActivity activity;

    FriendActionHandler(AccountFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDecline(Task task, int position) {
        new DeclineFriendshipRequest(
                task.getId(),
                new DeclineRequestHandler(this, task, position),
                new WebservicesManager.ErrorListener() {
                    @Override
                    public void onError(String errorCode) {
                        DialogManager.obtainInstance().showError();
                    }
                }).send();
    }

    @Override
    public void onAccept(Task task, int position) {
        AcceptFriendshipRequest acceptFriendshipRequest = new AcceptFriendshipRequest(
                task.getId(),
                new AcceptRequestHandler(this, task, position),
                new WebservicesManager.ErrorListener() {
                    @Override
                    public void onError(String errorCode) {
                        DialogManager.obtainInstance().showError();
                    }
                });
        acceptFriendshipRequest.send();
    }

    @Override
    public void onUnfollow(Task task, int position) {
        String friendTag = task.getTag().isEmpty()
                ? MonogramBuilder.buildMonogram(task.getDescription(), task.getName(), task.getId())
                : task.getTag();

        if (activity.sentRequests.contains(task)) {
            DialogManager.obtainInstance().showTwoButtonDialog(
                    activity.getString(R.string.confirmation),
                    activity.getString(R.string.do_you_really_want_to_unfollow) + friendTag + "?",
                    activity.getString(R.string.unfollow),
                    new SentRequestUnfollowClickListener(this, task, position),
                    activity.getString(R.string.cancel),
                    null
            );
        } else if (activity.friends.contains(task)) {
            DialogManager.obtainInstance().showTwoButtonDialog(
                    activity.getString(R.string.confirmation),
                    activity.getString(R.string.do_you_really_want_to_unfollow) + friendTag + "?",
                    activity.getString(R.string.unfollow),
                    new FriendUnfollowClickListener(this, task, position),
                    activity.getString(R.string.cancel),
                    null
            );
        }
    }
}

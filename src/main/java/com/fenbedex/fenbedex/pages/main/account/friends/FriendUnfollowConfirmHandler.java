package com.fenbedex.fenbedex.pages.main.account.friends;

import com.fenbedex.fenbedex.api.request.UnfriendRequest;

class FriendUnfollowConfirmHandler implements UnfriendRequest.UnfriendCallback {
    final FriendUnfollowClickListener listener;

    FriendUnfollowConfirmHandler(FriendUnfollowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete() {
        listener.handler.activity.trackFriendAction("unfollow", listener.task.getId());
        listener.handler.activity.friends.remove(listener.task);
        int index = listener.handler.activity.items.indexOf(listener.task);
        if (index >= 0) {
            listener.handler.activity.items.remove(index);
            listener.handler.activity.recyclerView.getAdapter().notifyItemRemoved(index);
        }
    }
}

package com.fenbedex.fenbedex.pages.main.account.friends;

import com.fenbedex.fenbedex.api.request.CancelFriendshipRequest;

class UnfollowConfirmHandler implements CancelFriendshipRequest.CancelFriendshipCallback {
    final SentRequestUnfollowClickListener listener;

    UnfollowConfirmHandler(SentRequestUnfollowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFriendshipCancelled() {
        listener.handler.activity.trackFriendAction("unfollow", listener.task.getId());
        listener.handler.activity.sentRequests.remove(listener.task);
        int index = listener.handler.activity.items.indexOf(listener.task);
        if (index >= 0) {
            listener.handler.activity.items.remove(index);
            listener.handler.activity.recyclerView.getAdapter().notifyItemRemoved(index);
        }
    }
}

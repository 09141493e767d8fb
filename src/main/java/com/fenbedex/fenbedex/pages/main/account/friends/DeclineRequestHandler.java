package com.fenbedex.fenbedex.pages.main.account.friends;

import com.fenbedex.fenbedex.api.request.DeclineFriendshipRequest;
import com.fenbedex.fenbedex.profile.Task;

class DeclineRequestHandler implements DeclineFriendshipRequest.DeclineFriendshipCallback {
    final FriendActionHandler handler;
    final Task task;
    final int position;

    DeclineRequestHandler(FriendActionHandler handler, Task task, int position) {
        this.handler = handler;
        this.task = task;
        this.position = position;
    }

    @Override
    public void onRequestDeclined() {
        handler.activity.trackFriendAction("decline", task.getId());
        handler.activity.receivedRequests.remove(task);
        int index = handler.activity.items.indexOf(task);
        if (index >= 0) {
            handler.activity.items.remove(index);
            handler.activity.recyclerView.getAdapter().notifyItemRemoved(index);
        }
    }
}

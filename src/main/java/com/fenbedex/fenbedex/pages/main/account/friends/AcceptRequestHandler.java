package com.fenbedex.fenbedex.pages.main.account.friends;

import com.fenbedex.fenbedex.api.request.AcceptFriendshipRequest;
import com.fenbedex.fenbedex.profile.Task;

class AcceptRequestHandler implements AcceptFriendshipRequest.AcceptFriendshipCallback {
    final FriendActionHandler handler;
    final Task task;
    final int position;

    AcceptRequestHandler(FriendActionHandler handler, Task task, int position) {
        this.handler = handler;
        this.task = task;
        this.position = position;
    }

    @Override
    public void onComplete() {
        handler.activity.trackFriendAction("accept", task.getId());
        handler.activity.receivedRequests.remove(task);
        int index = handler.activity.items.indexOf(task);
        if (index >= 0) {
            handler.activity.items.remove(index);
            handler.activity.recyclerView.getAdapter().notifyItemRemoved(index);
        }
        handler.activity.friends.add(task);
        handler.activity.items = handler.activity.buildItems(handler.activity.items);
        handler.activity.recyclerView.getAdapter().notifyDataSetChanged();
    }
}

/*
 * Searches users by the typed text and sends a friend request to a tapped result. The search
 * callback replaces the users list and the adapter's display strings in the same order, so a row's
 * position indexes the matching user. A successful friend request closes the screen, and a failure
 * in either request shows the generic error dialog.
 */
package com.fenbedex.fenbedex.pages.main.social.discover.search;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.RequestFriendRequest;
import com.fenbedex.fenbedex.api.request.SearchFriendsRequest;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.profile.Task;
import com.fenbedex.fenbedex.views.base.BaseActivity;

import java.util.ArrayList;

/** Finds users by name (SEARCH_FRIENDS); a tapped one gets a friend request (REQUEST_FRIEND). */
public final class SearchContactActivity extends BaseActivity {
    /**
     * Kept in step with the adapter rows; each row shows the user's first and last name joined by
     * a space.
     */
    private final ArrayList<Task> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contact);
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.listView);
        list.setAdapter(adapter);
        // The position indexes users directly, which works because both lists are filled from the
        // same results in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> new RequestFriendRequest(
                users.get(position).getId(), this::finish, error -> DialogManager.getInstance().showError()).send());
        EditText input = findViewById(R.id.searchInput);
        findViewById(R.id.btnSearch).setOnClickListener(v -> new SearchFriendsRequest(input.getText().toString(), found -> {
            users.clear();
            users.addAll(found);
            adapter.clear();
            for (Task user : found) adapter.add(user.getFirstName() + " " + user.getLastName());
        }, error -> DialogManager.getInstance().showError()).send());
    }
}

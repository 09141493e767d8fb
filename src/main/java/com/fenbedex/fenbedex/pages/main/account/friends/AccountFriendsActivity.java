package com.fenbedex.fenbedex.pages.main.account.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.GetFriendsRequest;
import com.fenbedex.fenbedex.api.request.GetFriendshipRequestsRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.profile.Task;
import com.fenbedex.fenbedex.pages.main.social.discover.search.SearchContactActivity;
import com.fenbedex.fenbedex.views.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Friend list screen with sent/received request and friendship lists.
 */
public class AccountFriendsActivity extends BaseActivity {
    RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyLabel;
    private LinearLayout errorContainer;
    private TextView retryButton;
    private boolean refreshOnResume;

    ArrayList<Object> items;
    ArrayList<Task> sentRequests;
    ArrayList<Task> friends;
    ArrayList<Task> receivedRequests;
    private boolean friendsLoaded;
    private boolean requestsLoaded;

    final void trackFriendAction(String action, int friendId) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("id", friendId);
            AnalyticsManager.getInstance().sendEvent("friendsScreen:" + action + ":friend", payload);
        } catch (JSONException ignored) {
        }
    }


    final ArrayList<Object> buildItems(ArrayList<Object> reuse) {
        ArrayList<Object> out = reuse == null ? new ArrayList<Object>() : reuse;
        out.clear();

        if (!sentRequests.isEmpty()) {
            setItemsType(sentRequests, 1);
            out.add(getString(R.string.follow_request_sent_to));
            out.addAll(sentRequests);
        } else {
            out.add(getString(R.string.follow_request_sent_to));
        }

        if (!receivedRequests.isEmpty()) {
            setItemsType(receivedRequests, 2);
            out.add(getString(R.string.follow_request_sent_from));
            out.addAll(receivedRequests);
        } else {
            out.add(getString(R.string.follow_request_sent_from));
        }

        if (!friends.isEmpty()) {
            setItemsType(friends, 1);
            out.add(getString(R.string.friend_with));
            out.addAll(friends);
        } else {
            out.add(getString(R.string.friend_with));
        }

        return out;
    }

    private void showList() {
        progressBar.setVisibility(View.GONE);

        items = buildItems(items);

        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.swapAdapter(new FriendsAdapter(items, new FriendActionHandler(this)), false);
    }

    private void setItemsType(ArrayList<Task> list, int priority) {
        for (int index = 0; index < list.size(); index++) {
            list.get(index).setPriority(priority);
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        AnalyticsManager.getInstance().trackEvent("friendsScreen:show");
        setContentView(R.layout.activity_account_friends);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        progressBar = (ProgressBar) findViewById(R.id.loader);
        emptyLabel = (TextView) findViewById(R.id.labelEmpty);
        errorContainer = (LinearLayout) findViewById(R.id.errorContainer);
        retryButton = (TextView) findViewById(R.id.btnRetry);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadData();
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.btnAddFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshOnResume = true;
                startActivity(new Intent(AccountFriendsActivity.this, SearchContactActivity.class));
            }
        });

        reloadData();
    }

    public void reloadData() {
        items = null;
        sentRequests = null;
        friends = null;
        receivedRequests = null;

        progressBar.setVisibility(View.VISIBLE);
        emptyLabel.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        friendsLoaded = false;
        requestsLoaded = false;

        // Load sent requests and friends
        new GetFriendsRequest(new GetFriendsRequest.GetFriendsCallback() {
            @Override
            public void onFriendsLoaded(ArrayList<Task> sentRequests, ArrayList<Task> friends) {
                AccountFriendsActivity.this.sentRequests = sentRequests;
                AccountFriendsActivity.this.friends = friends;
                friendsLoaded = true;

                if (requestsLoaded) {
                    showList();
                }
            }
        }, new WebservicesManager.ErrorListener() {
            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
            }
        }).execute(false);

        // Load friend requests
        new GetFriendshipRequestsRequest(new GetFriendshipRequestsRequest.GetFriendshipRequestsCallback() {
            @Override
            public void onSuccess(ArrayList<Task> receivedRequests) {
                AccountFriendsActivity.this.receivedRequests = receivedRequests;
                requestsLoaded = true;

                if (friendsLoaded) {
                    showList();
                }
            }
        }, new WebservicesManager.ErrorListener() {
            @Override
            public void onError(String message) {
                progressBar.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
            }
        }).execute(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refreshOnResume) {
            refreshOnResume = false;
            reloadData();
        }
    }

}

/*
 * Shows the Club list from AppState.getLogs() in a RecyclerView through ClubAdapter and lets the
 * user leave a club. Tapping leave opens a confirmation dialog, and confirming runs a
 * LeaveClubRequest. On success the club is removed from that shared list, the adapter is told of
 * the removal and the empty label is updated. setupContent also records a screen-show analytics
 * event and wires the back button.
 */
package com.fenbedex.fenbedex.pages.main.account.clubs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.LeaveClubRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.club.Club;
import com.fenbedex.fenbedex.views.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Display the list of clubs user is registered too
 * Requires {@link com.fenbedex.fenbedex.manager.AppState#getLogs()} filled
 */
public class AccountClubsActivity extends BaseActivity {

    RecyclerView clubList;

    TextView emptyLabel;

    /**
     * Sends only a "clubListScreen:del:club" analytics event with the club id; the caller changes
     * the list itself. If the JSON payload cannot be built, no event is sent.
     */
    final void deleteClub(int id) {
        JSONObject analyticsData = new JSONObject();
        try {
            analyticsData.put("id", id);
            AnalyticsManager.getInstance().sendEvent("clubListScreen:del:club", analyticsData);
        } catch (JSONException ignored) {
        }
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        AnalyticsManager.getInstance().trackEvent("clubListScreen:show");

        setContentView(R.layout.activity_account_clubs);
        clubList = findViewById(R.id.recyclerView);

        clubList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        clubList.setAdapter(new ClubAdapter(AppState.getInstance().getLogs(),
                new ClubAdapter.ClubActionListener() {
                    @Override
                    public void onLeaveClicked(Club club, int position) {
                        String title = getString(R.string.confirmation);
                        String msg = getString(R.string.do_you_really_want_to_leave_this_club);
                        String yes = getString(R.string.yes);
                        String no = getString(R.string.cancel);
                        DialogManager.obtainInstance().showTwoButtonDialog(title, msg, yes, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Runs only after the user confirms; the cancel button is given a
                                // null listener, so cancelling sends no request.
                                new LeaveClubRequest(club.getId(), new LeaveClubRequest.LeaveClubCallback() {
                                    @Override
                                    public void onClubLeft() {
                                        deleteClub(club.getId());
                                        // The club is looked up again instead of using the tapped
                                        // position, since the list may have changed while the
                                        // request ran; if the club is no longer there, nothing is
                                        // removed or notified.
                                        int index = AppState.getInstance().getLogs().indexOf(club);
                                        if (index >= 0) {
                                            AppState.getInstance().getLogs().remove(index);
                                            clubList.getAdapter().notifyItemRemoved(index);
                                        }
                                        // Checked again after every leave so that the label
                                        // appears once the last club is removed.
                                        emptyLabel.setVisibility(AppState.getInstance().getLogs().isEmpty() ? View.VISIBLE : View.GONE);
                                    }
                                }, new WebservicesManager.ErrorListener() {
                                    @Override
                                    public void onError(String requestErrorMsg) {
                                        // The server's OWNER_CANNOT_LEAVE code gets a specific
                                        // message; any other error text falls back to the generic
                                        // error dialog.
                                        if (requestErrorMsg.equals("OWNER_CANNOT_LEAVE")) {
                                            String title = getString(R.string.oooooops);
                                            String msg = getString(R.string.you_cannot_leave_your_own_club);
                                            DialogManager.obtainInstance().showMessage(title, msg);
                                        } else
                                            DialogManager.obtainInstance().showError();
                                    }
                                }).execute();
                            }
                        }, no, null);
                    }
                }));

        // Assigned after the adapter is set but before any leave callback can use it, since those
        // callbacks only fire after a user tap and a finished request.
        emptyLabel = findViewById(R.id.labelEmpty);
        emptyLabel.setVisibility(AppState.getInstance().getLogs().isEmpty() ? View.VISIBLE : View.GONE);

        findViewById(R.id.btnBack).setOnClickListener(v -> onBackClicked(v));
    }

}

/*
 * Runs the club explorer tab. It loads every club from the server on each resume and keeps that
 * full list in clubs. Whenever the name text, the location text or the category changes, it
 * rebuilds filteredClubs and swaps a fresh ClubsAdapter into the two-column grid. Tapping a club
 * fetches its feed, marks whether the current profile already belongs to it and opens the feed
 * details screen. The nearby button asks for location permission, takes a single location fix and
 * writes the geocoded city into the location filter, which refilters through its text watcher.
 */
package com.fenbedex.fenbedex.pages.main.clubs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.GetClubFeedRequest;
import com.fenbedex.fenbedex.api.request.GetClubsRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.club.Club;
import com.fenbedex.fenbedex.e.g.Post;
import com.fenbedex.fenbedex.profile.Task;
import com.fenbedex.fenbedex.pages.main.clubs.create.CreateClubActivity;
import com.fenbedex.fenbedex.pages.main.clubs.feed.ClubFeedDetailsActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClubsFragment extends Fragment {
    private ImageView addClubButton;
    private EditText filterNameInput;
    private EditText filterLocationInput;
    private ImageView nearbyButton;
    private RecyclerView clubRecycler;
    private RecyclerView categoryRecycler;

    /**
     * Location state shared by updateNearbyFilter, its one-shot callback and onDestroyView: a
     * non-null locationRequest means an update is pending, and lastLocation holds the last fix the
     * geocoder has not rejected.
     */
    private FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest;
    private Location lastLocation;
    private LocationCallback locationCallback;

    /**
     * Full server list; it stays null until the first load succeeds, and applyFilters does nothing
     * until then. filteredClubs is the same list object on every pass, cleared and refilled each
     * time.
     */
    private ArrayList<Club> clubs;
    ArrayList<Club> filteredClubs = new ArrayList<>();

    /**
     * 0 means the All row; any other value n selects AppState.ClubType.values()[n - 1], which
     * matches the order CategoryAdapter was built with.
     */
    private int selectedCategory = 0;


    /**
     * Each success replaces the whole list and refilters; errors are ignored, which leaves the
     * previous list on screen.
     */
    private void loadClubs() {
        new GetClubsRequest(new GetClubsRequest.GetClubsCallback() {
            @Override
            public void onSuccess(ArrayList<Club> clubs) {
                ClubsFragment.this.clubs = clubs;
                applyFilters();
            }
        }, new WebservicesManager.ErrorListener() {
            @Override
            public void onError(String errorKey) {

            }
        }).send(false);
    }

    private void applyFilters() {
        if (clubs == null) return;
        filteredClubs.clear();
        for (Club club : clubs) {
            // Matching is a case-insensitive substring search, so an empty field matches every
            // club. A club passes when its name matches, its city or its country matches the
            // location text, and it has the chosen category. Example: name run, location lyon and
            // selectedCategory 2 keep a club named Running Lyon only if its categories contain
            // values()[1].
            if (
                    club.getName().toLowerCase().contains(filterNameInput.getText().toString().toLowerCase()) &&
                            (
                                    club.getCity().toLowerCase().contains(filterLocationInput.getText().toString().toLowerCase()) ||
                                            club.getCountry().toLowerCase().contains(filterLocationInput.getText().toString().toLowerCase())
                            ) &&
                            (selectedCategory == 0 || club.getCategories().contains(AppState.ClubType.values()[selectedCategory - 1]))
            ) {
                filteredClubs.add(club);
            }
        }
        // A new adapter built over the refilled list replaces the old one on every pass.
        clubRecycler.swapAdapter(new ClubsAdapter(filteredClubs, new ClubsAdapter.ClubClickListener() {
            @Override
            public void onClubClick(Club club, int position) {
                // The feed is fetched before the details screen opens so the club's joined flag
                // and its posts can go along with it; if the fetch fails, the error is ignored and
                // nothing opens.
                new GetClubFeedRequest(club.getId(), new GetClubFeedRequest.GetClubFeedCallback() {
                    @Override
                    public void onFeedLoaded(ArrayList<Post> posts, ArrayList<Task> tasks) {
                        boolean alreadyJoined = false;
                        // The club counts as joined when any task id in the feed equals the
                        // current profile's id; the loop stops at the first match.
                        for (Task t : tasks) {
                            if (t.getId() == AppState.getInstance().getPrimaryConfig().getProfile().getId()) {
                                alreadyJoined = true;
                                break;
                            }
                        }
                        // The flag is set on the Club object before it goes into the intent, so
                        // the details screen receives it.
                        club.setAlreadyJoined(alreadyJoined);
                        startActivity(
                                new Intent(getActivity(), ClubFeedDetailsActivity.class)
                                        .putExtra("club", club)
                                        .putExtra("posts", posts)
                        );
                    }
                }, new WebservicesManager.ErrorListener() {
                    @Override
                    public void onError(String errorKey) {

                    }
                }).execute();
            }
        }), false);
    }

    /**
     * alert is false for the silent check when the view is created and true when the nearby button
     * is pressed; dialogs appear only in the second case. A location fix arrives asynchronously
     * and is only stored, so the filter is filled on a later call once lastLocation is set.
     */
    private void updateNearbyFilter(boolean alert) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!alert) return;
            String title = getString(R.string.information);
            String message = getString(R.string.we_need_to_access_your_position_to_search_clubs_around_you_For_this_please_authorize_the_application_to_access_your_position);
            String btOk = getString(R.string.allow);
            String btCancel = getString(R.string.cancel);

            // Allow requests the permission with request code 1, and onRequestPermissionsResult
            // answers a grant by pressing the nearby button again.
            DialogManager.obtainInstance().showTwoButtonDialog(title, message, btOk, v -> {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }, btCancel, v -> {

            });
        } else {
            // Only one request is in flight at a time; a null request means none is pending.
            if (locationRequest == null) {
                locationRequest = LocationRequest.create();
                locationRequest.setInterval(10000L);
                locationRequest.setFastestInterval(5000L);
                locationRequest.setPriority(100);

                // The callback is one-shot: it unregisters itself after the first result and
                // clears both fields, so the next call can start a fresh request.
                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        locationClient.removeLocationUpdates(this);
                        locationRequest = null;
                        locationCallback = null;
                        lastLocation = locationResult.getLastLocation();
                    }
                };
                locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            }

            // With no fix yet, the user is told to wait when alert is set; the request started
            // above may deliver a fix in time for the next press.
            if (lastLocation == null) {
                if (alert) {
                    String title = getString(R.string.oooooops);
                    String message = getString(R.string.you_position_has_not_been_detected_yet);
                    DialogManager.obtainInstance().showMessage(title, message);
                }
            } else {
                Geocoder geocoder = new Geocoder(getContext());
                String address = null;
                try {
                    // Asks for at most one address and uses its locality; a geocoder failure is
                    // swallowed and handled like a missing address.
                    List<Address> addresses = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        address = addresses.get(0).getLocality();
                    }
                } catch (Exception e) {

                }
                if (address != null) {
                    // Setting the text fires the location filter's watcher, which reruns
                    // applyFilters.
                    filterLocationInput.setText(address);
                } else {
                    // The unusable fix is dropped, so a later call that finds no pending request
                    // and no fix starts a new request.
                    lastLocation = null;
                    if (alert) {
                        String title = getString(R.string.oooooops);
                        DialogManager.obtainInstance().showMessage(title, "You position has not been detected yet!");
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from the add-club button. The new club is put first and the list is
        // refiltered; the reload in the onResume that follows replaces the list once the server
        // answers.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                Club club = (Club) data.getSerializableExtra("club");
                if (clubs == null) clubs = new ArrayList<>();
                clubs.add(0, club);
                applyFilters();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including a return from the create or details screens.
        loadClubs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes a location request that is still pending so its callback does not outlive the
        // view, and clears the fields so the next updateNearbyFilter starts over.
        if (locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
            locationCallback = null;
            locationRequest = null;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_clubs, container, false);

        // Set before updateNearbyFilter runs at the end of this method, because that call may
        // request location updates.
        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        addClubButton = v.findViewById(R.id.btnAddClub);
        addClubButton.setOnClickListener((l) -> {
            startActivityForResult(new Intent(getActivity(), CreateClubActivity.class), 0);
        });

        filterNameInput = v.findViewById(R.id.editFilterName);
        filterNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                applyFilters();
            }
        });

        filterLocationInput = v.findViewById(R.id.editFilterLocation);
        filterLocationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                applyFilters();
            }
        });

        nearbyButton = v.findViewById(R.id.btnNearby);
        nearbyButton.setOnClickListener((l) -> {
            updateNearbyFilter(true);
        });

        categoryRecycler = v.findViewById(R.id.recyclerViewFilters);
        // With no item animator, the rows rebound by setSelectedPosition change without a change
        // animation.
        categoryRecycler.setItemAnimator(null);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Categories come from ClubType.values() in declaration order, the same order applyFilters
        // indexes into.
        categoryRecycler.setAdapter(
                new CategoryAdapter(new ArrayList<>(Arrays.asList(AppState.ClubType.values())),
                        new CategoryAdapter.CategoryClickListener() {
                            @Override
                            public void onCategorySelected(AppState.ClubType category, int position) {
                                ((CategoryAdapter) categoryRecycler.getAdapter()).setSelectedPosition(position);
                                // The adapter position is stored as it is: 0 for All, and n for
                                // values()[n - 1].
                                ClubsFragment.this.selectedCategory = position;
                                applyFilters();
                            }
                        })
        );
        ((CategoryAdapter) categoryRecycler.getAdapter()).setSelectedPosition(this.selectedCategory);

        clubRecycler = v.findViewById(R.id.recyclerView);
        clubRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // Silent check: it fills the location filter only if permission is granted and a fix is
        // already known.
        updateNearbyFilter(false);

        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Logs the screen view each time the fragment is shown again after being hidden.
            AnalyticsManager.getInstance().trackEvent("expoloerScreen:show");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When request 1 is granted, pressing the nearby button reruns updateNearbyFilter with
        // alert on, now that the permission is held.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            nearbyButton.performClick();
        }
    }
}

/*
 * Shows nearby users as markers on a map, built from two inputs that arrive asynchronously and in
 * either order: the map from getMapAsync, and the people list. The list comes from a location
 * update followed by a people request. Both callbacks go through showPeople, which stores the list
 * and draws only once both the map and the list are present, so whichever arrives second does the
 * drawing. The location permission is asked for at creation; refusing it closes the screen.
 */
package com.fenbedex.fenbedex.pages.main.social.map;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.GetPeopleAroundRequest;
import com.fenbedex.fenbedex.api.request.UpdateLocationRequest;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.manager.LocationHelper;
import com.fenbedex.fenbedex.profile.Person;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * People around the user on a map: the user's last known position is published (UPDATE_LOCATION),
 * then the users near it (GET_PEOPLE_AROUND) are placed as markers once both the map and the list
 * are there.
 */
public class SocialMapsActivity extends FragmentActivity {
    /**
     * Null until getMapAsync delivers the map; showPeople does nothing while it is null.
     */
    private GoogleMap map;
    /**
     * Set in loadPeople before either request starts, so it is already known when showPeople
     * centres the camera on it.
     */
    private LatLng position;
    /**
     * Latest list received, kept so that a map arriving after the list can still draw it.
     */
    private ArrayList<Person> people;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_maps);
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> {
            map = googleMap;
            showPeople(people);
        });

        // With the permission already granted, loading starts at once; otherwise the result comes
        // back in onRequestPermissionsResult, which does not look at the request code 1.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            loadPeople();
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array counts as a refusal and finishes the activity, just as a
        // denial does.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            loadPeople();
        else
            finish();
    }

    private void loadPeople() {
        // A null last known position ends the flow: the dialog's button finishes the activity and
        // no request is sent.
        position = LocationHelper.getInstance().getLastKnownLatLng(this);
        if (position == null) {
            DialogManager.obtainInstance().showDialog(getString(R.string.oooooops),
                    getString(R.string.you_position_has_not_been_detected_yet), getString(R.string.ok), v -> finish());
            return;
        }
        // The people request starts only after the location update succeeds, with the same
        // coordinates, longitude first; a failure in either step shows the generic error and
        // leaves the screen open without markers.
        new UpdateLocationRequest(position.longitude, position.latitude,
                () -> new GetPeopleAroundRequest(position.longitude, position.latitude, this::showPeople,
                        error -> DialogManager.obtainInstance().showError()).start(),
                error -> DialogManager.obtainInstance().showError()).start();
    }

    private void showPeople(ArrayList<Person> people) {
        // Stored before the null checks so a later map callback finds it.
        this.people = people;
        if (map == null || people == null)
            return;
        // The camera is centred on the user's own position at zoom 10, not fitted to the markers.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 10));
        for (Person person : people) {
            // People without a post position get no marker; the title is the nickname and the
            // snippet the glycemia rate.
            if (person.getPostLatLng() != null)
                map.addMarker(new MarkerOptions().position(person.getPostLatLng())
                        .title(person.getNickname()).snippet(person.getGlycemiaRate()));
        }
    }
}

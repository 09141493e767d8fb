/*
 * Shows one club's city on a map. onCreate reads the Club passed in the launching intent under
 * "club", shows a loader and asks the map fragment for its map. Once the map is ready, a
 * background thread geocodes the club's city and country. The UI thread then dismisses the loader
 * and either drops a titled marker at the match or shows a dialog whose button closes the screen.
 */
package com.fenbedex.fenbedex.pages.main.clubs.feed.map;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.club.Club;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class ClubMapActivity extends FragmentActivity {

    /**
     * Set only in onMapReady. The UI-thread callback that reads it is posted from the geocode
     * thread started after this assignment, so it is never read unset.
     */
    private GoogleMap map;

    private Club club;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsManager.getInstance().trackEvent("clubMapScreen:show");
        setContentView(R.layout.activity_club_map);

        // The extra must hold a Club, because getCity, getCountry and getName are read from it
        // later on the geocode and UI threads.
        club = (Club) getIntent().getSerializableExtra("club");

        SupportMapFragment supportMapFragment=(SupportMapFragment) getSupportFragmentManager().findFragmentById (R.id.map);

        // The loader stays up through map loading and geocoding, and both outcome branches below
        // dismiss it before showing a marker or a dialog.
        DialogManager.obtainInstance().showLoader();

        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;

                // Geocoding may go to the network, so it runs off the main thread, and the map is
                // filled back on the main thread.
                new Thread(() -> {
                    Geocoder coder = new Geocoder(getApplicationContext());
                    Address found = null;
                    try {
                        // Geocodes "city country" as one query and asks for at most one match; an
                        // empty or null result, or any exception, leaves found null.
                        List<Address> adresses = coder.getFromLocationName(club.getCity() + " " + club.getCountry(), 1);
                        if (adresses != null && adresses.size() > 0) {
                            found = adresses.get(0);
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                    // Copies found into a variable that is never reassigned, because the lambda
                    // below can only capture effectively final locals and found is assigned inside
                    // the try block.
                    Address address = found;
                    runOnUiThread(() -> {
                        DialogManager.obtainInstance().fadeOutAndDismiss();

                        if (address != null) {
                            Marker marker = map.addMarker(
                                    new MarkerOptions()
                                            .position(new LatLng(address.getLatitude(), address.getLongitude()))
                                            .title(club.getName())
                            );
                            // Opens the info window at once, so the club name set as the title
                            // shows without a tap.
                            marker.showInfoWindow();

                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 12));
                        } else {
                            String title = getString(R.string.oooooops);
                            String description = getString(R.string.the_location_of_the_club_could_not_be_retrieved);
                            String confirmText = getString(R.string.ok);

                            DialogManager.obtainInstance().showDialog(
                                    title, description, confirmText, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Confirming the dialog finishes the activity, so an
                                            // unresolved location sends the user back instead of
                                            // leaving an empty map on screen.
                                            ClubMapActivity.this.finish();
                                        }
                                    }
                            );
                        }
                    });
                }).start();
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}

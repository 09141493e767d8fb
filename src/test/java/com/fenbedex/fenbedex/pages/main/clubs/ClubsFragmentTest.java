/*
 * Drives the clubs tab of the main screen end to end. openTab signs in with a seeded token, starts
 * from the splash screen, selects the tab and waits for the grid to fill. Each test then filters,
 * creates, opens, joins, posts in, edits, deletes or maps a club. card lays a list out at a fixed
 * 480 by 800 so the holder of a position exists, and names, header and openClub build on it.
 * serverClubs and serverClub read state back through GetClubsRequest, so results are checked
 * beyond the screen. PlayedGeocoder is a Robolectric shadow for the whole class, and its found
 * list must be set before a screen geocodes.
 */
package com.fenbedex.fenbedex.pages.main.clubs;

import static com.fenbedex.fenbedex.pages.main.social.SocialFragmentTest.choose;
import static com.fenbedex.fenbedex.pages.main.social.SocialFragmentTest.confirm;
import static com.fenbedex.fenbedex.pages.main.social.SocialFragmentTest.row;
import static com.fenbedex.fenbedex.pages.main.social.SocialFragmentTest.string;
import static com.fenbedex.fenbedex.pages.main.social.SocialFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.AppFlow;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.CreateClubRequest;
import com.fenbedex.fenbedex.api.request.GetClubFeedRequest;
import com.fenbedex.fenbedex.api.request.GetClubsRequest;
import com.fenbedex.fenbedex.club.Club;
import com.fenbedex.fenbedex.dialog.PostImageDialog;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.pages.main.clubs.create.CreateClubActivity;
import com.fenbedex.fenbedex.pages.main.clubs.edit.EditClubActivity;
import com.fenbedex.fenbedex.pages.main.clubs.feed.ClubFeedDetailsActivity;
import com.fenbedex.fenbedex.pages.main.clubs.feed.map.ClubMapActivity;
import com.fenbedex.fenbedex.pages.main.social.PlayedMap;
import com.fenbedex.fenbedex.pages.main.social.comments.PostFeedDetailsActivity;
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity;
import com.fenbedex.fenbedex.profile.Task;
import com.fenbedex.fenbedex.e.g.Post;
import com.fenbedex.fenbedex.e.g.PostFeedGlucose;
import com.fenbedex.fenbedex.e.g.PostFeedImage;
import com.fenbedex.fenbedex.e.g.PostFeedText;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.pages.main.social.SocialFragmentTest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The clubs tab of MainActivity against the server replacement, as Alice (owner of "Running with T1"; Bruno owns "Veggie cooks"). */
@Config(shadows = ClubsFragmentTest.PlayedGeocoder.class)
public class ClubsFragmentTest extends AppFlow {
    /** Plays the geocoding service (no backend here): every query finds the addresses set. */
    @Implements(Geocoder.class)
    public static class PlayedGeocoder {
        /**
         * Static so a test can set it before a screen queries. It starts empty, so geocoding finds
         * nothing until a test fills it.
         */
        static List<Address> found = Collections.emptyList();
        /**
         * Holds the thread of the last name lookup so a test can check that it ran off the main
         * thread.
         */
        static Thread caller;

        /**
         * Reverse lookups ignore the coordinates and the maximum count and return the same list as
         * name lookups.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return found;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            caller = Thread.currentThread();
            return found;
        }
    }

    /**
     * These three fields are set by openTab and read by the helpers and tests that follow, so each
     * test calls openTab first.
     */
    private FragmentActivity main;
    private Fragment fragment;
    private View tab;

    private RecyclerView openTab() throws Exception {
        // The seeded token is stored before the splash screen starts, so that screen's next
        // started activity is the signed-in main screen.
        AppState.getInstance().setToken(RuntimeEnvironment.getApplication(), "seed-token-alice");
        main = open(next(open(SplashScreenActivity.class)));
        click(main, R.id.menuClubs);
        fragment = main.getSupportFragmentManager().findFragmentById(R.id.fragmentClubs);
        tab = fragment.getView();
        RecyclerView grid = tab.findViewById(R.id.recyclerView);
        // Waiting for more than one item, not just for an adapter, lets the seeded clubs arrive
        // before tests read names.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
        return grid;
    }

    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        // Reads every adapter position through card, so clubs off screen are named too.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) names.add(text(card(grid, i), R.id.name));
        return names;
    }

    private static View card(RecyclerView grid, int position) {
        // Scrolling, then measuring and laying out at exactly 480 by 800, makes RecyclerView bind
        // the requested position. Without this layout pass findViewHolderForAdapterPosition has no
        // holder to return.
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        // Null when no holder is bound at that position.
        return holder == null ? null : holder.itemView;
    }

    /** Opens the club's screen from its card. */
    private ClubFeedDetailsActivity openClub(RecyclerView grid, String name) throws Exception {
        // indexOf gives -1 for a name not in the grid, so the club must already be listed.
        card(grid, names(grid).indexOf(name)).findViewById(R.id.rootView).performClick();
        Intent intent = next(main);
        assertScreen(ClubFeedDetailsActivity.class.getName(), intent);
        return open(intent);
    }

    private static View header(ClubFeedDetailsActivity club) {
        // Position 0 of a club's feed is its header card, holding the club's name, location,
        // member count and action buttons.
        RecyclerView feed = club.findViewById(R.id.recyclerView);
        return card(feed, 0);
    }

    private static List<Club> serverClubs() {
        List<Club> clubs = new ArrayList<>();
        boolean[] done = new boolean[1];
        // send(false) with a callback that collects the list and raises the flag. The error
        // callback is empty, so only success ends the wait.
        new GetClubsRequest(c -> { clubs.addAll(c); done[0] = true; }, e -> { }).send(false);
        await(() -> done[0]);
        return clubs;
    }

    private static Club serverClub(String name) {
        // Null when no server club has exactly that name, which the delete test asserts.
        for (Club club : serverClubs()) if (club.getName().equals(name)) return club;
        return null;
    }

    static ShadowActivity.IntentForResult started(Activity screen, Class<?> type) {
        // Matches started-for-result intents by component class name; intents without a component
        // are skipped.
        return started(screen, i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
    }

    /**
     * Taps the button, waits for the given refusal message and dismisses it, so the next field can
     * be filled.
     */
    private static void refused(Activity screen, int button, int message) {
        click(screen, button);
        awaitDialog(message).findViewById(R.id.btnPositive).performClick();
    }

    @Test
    public void clubsAreBrowsedAndFilteredByNameLocationAndCategory() throws Exception {
        RecyclerView grid = openTab();
        assertTrue(names(grid).containsAll(Arrays.asList("Running with T1", "Veggie cooks")));
        // The name filter ignores case: "RUN" keeps only the running club.
        type(main, R.id.editFilterName, "RUN");
        assertEquals(Collections.singletonList("Running with T1"), names(grid));
        type(main, R.id.editFilterName, "");
        // The location filter "lyon" keeps only the club located in Lyon.
        type(main, R.id.editFilterLocation, "lyon");
        assertEquals(Collections.singletonList("Veggie cooks"), names(grid));
        type(main, R.id.editFilterLocation, "");

        RecyclerView strip = tab.findViewById(R.id.recyclerViewFilters);
        // In the category strip, index 2 is the diet category. Tapping it selects the label and
        // keeps only diet clubs, and index 0 then brings the others back.
        card(strip, 2).findViewById(R.id.label).performClick();
        assertEquals(string(R.string.club_diet), text(card(strip, 2), R.id.label));
        assertTrue(card(strip, 2).findViewById(R.id.label).isSelected());
        assertTrue(names(grid).contains("Veggie cooks") && !names(grid).contains("Running with T1"));
        card(strip, 0).findViewById(R.id.label).performClick();
        assertTrue(names(grid).contains("Running with T1"));
    }

    @Test
    public void nearbyAsksThePermissionThenFiltersOnTheLocality() throws Exception {
        openTab();
        LocationCallback[] waiting = new LocationCallback[1];
        // The fragment's private location client is replaced by a proxy. requestLocationUpdates
        // keeps its callback so the test can deliver a position by hand, and every other call
        // returns null.
        Field client = ClubsFragment.class.getDeclaredField("locationClient");
        client.setAccessible(true);
        client.set(fragment, Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(), new Class<?>[]{FusedLocationProviderClient.class},
                (p, m, a) -> {
                    if (m.getName().equals("requestLocationUpdates")) waiting[0] = (LocationCallback) a[1];
                    return null;
                }));

        // The first tap explains why the position is needed; accepting leads to the permission
        // request.
        click(main, R.id.btnNearby);
        awaitDialog(R.string.we_need_to_access_your_position_to_search_clubs_around_you_For_this_please_authorize_the_application_to_access_your_position)
                .findViewById(R.id.btnPositive).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is made on the shadow application and then reported to the activity, as the
        // system would report it after its dialog.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Permission is granted but no location has arrived yet, so the fragment says the position
        // is not detected.
        awaitDialog(R.string.you_position_has_not_been_detected_yet).findViewById(R.id.btnPositive).performClick();

        Location here = new Location("fused");
        here.setLatitude(45.76);
        here.setLongitude(4.83);
        Address lyon = new Address(Locale.FRANCE);
        lyon.setLocality("Lyon");
        // From here the geocoder shadow answers with Lyon for any coordinates.
        PlayedGeocoder.found = Collections.singletonList(lyon);
        // The kept callback receives one location, in the form the fused client delivers.
        waiting[0].onLocationResult(LocationResult.create(Collections.singletonList(here)));
        // The second tap puts the locality into the location filter, which leaves only the club in
        // Lyon.
        click(main, R.id.btnNearby);
        assertEquals("Lyon", text(tab, R.id.editFilterLocation));
        assertEquals(Collections.singletonList("Veggie cooks"), names(tab.findViewById(R.id.recyclerView)));
    }

    @Test
    public void clubIsCreatedAfterEachMissingFieldIsAskedFor() throws Exception {
        RecyclerView grid = openTab();
        click(main, R.id.btnAddClub);
        // Started for result so the grid can update once the create screen's result is passed
        // back.
        ShadowActivity.IntentForResult request = started(main, CreateClubActivity.class);
        Activity create = open(request.intent);

        // The refusals come in this order: cover, logo, name, description, city, country,
        // category. The test fills one field after each.
        refused(create, R.id.btnCreate, R.string.please_choose_a_cover_picture);
        click(create, R.id.btnEditImgBackground);
        pickPicture(create, set(create, "coverUrl"));
        refused(create, R.id.btnCreate, R.string.please_choose_a_logo);
        click(create, R.id.btnEditImgLogo);
        pickPicture(create, set(create, "logoUrl"));
        refused(create, R.id.btnCreate, R.string.please_fill_the_name_of_your_club);
        type(create, R.id.editName, "Night walkers");
        refused(create, R.id.btnCreate, R.string.please_fill_the_description_of_your_club);
        type(create, R.id.editDescription, "Evening walks");
        // "13/500": "Evening walks" is 13 characters of the 500 allowed.
        assertEquals("13/500", text(create.getWindow().getDecorView(), R.id.labelCptDescription));
        refused(create, R.id.btnCreate, R.string.please_fill_the_city_of_your_club);
        type(create, R.id.editCity, "Nantes");
        refused(create, R.id.btnCreate, R.string.please_fill_the_country_of_your_club);
        type(create, R.id.editCountry, "France");
        refused(create, R.id.btnCreate, R.string.please_choose_at_least_one_category);
        click(create, R.id.btnCategories);
        Dialog categories = ShadowDialog.getLatestDialog();
        ViewGroup rows = categories.findViewById(R.id.container);
        // Child 1 of the category rows is the activity category, as the label check confirms.
        rows.getChildAt(1).findViewById(R.id.rootView).performClick();
        categories.findViewById(R.id.btnPositive).performClick();
        assertEquals(AppState.ClubType.activity.toString(), text(create.getWindow().getDecorView(), R.id.labelCategories));

        click(create, R.id.btnCreate);
        await(create::isFinishing);
        // Robolectric does not deliver activity results on its own, so the create screen's result
        // is handed to the main screen here.
        shadowOf(main).receiveResult(request.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        // The new club comes first both in the grid and in the server's list, and the server marks
        // it as the current user's.
        assertEquals("Night walkers", names(grid).get(0));
        Club stored = serverClubs().get(0);
        assertEquals("Night walkers", stored.getName());
        assertEquals("Nantes", stored.getCity());
        assertTrue(stored.isMine());
    }

    @Test
    public void clubIsOpenedAndJoined() throws Exception {
        RecyclerView grid = openTab();
        ClubFeedDetailsActivity club = openClub(grid, "Veggie cooks");
        View header = header(club);
        // The member count is read from the server before joining so the increase can be checked.
        int members = serverClub("Veggie cooks").getNbrMembers();
        assertEquals("Veggie cooks", text(header, R.id.labelClubName));
        assertEquals("Lyon, France", text(header, R.id.labelClubLocation));
        assertEquals(members + " " + string(R.string.members), text(header, R.id.labelNbrMembers));
        // Before joining, the member menus and the edit button are hidden, since another user owns
        // this club.
        assertEquals(View.GONE, header.findViewById(R.id.menusContainer).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.btnEdit).getVisibility());

        click(club, R.id.btnJoin);
        // members + 1 is added as numbers before the string is joined, so 4 members become "5 "
        // followed by the members string.
        await(() -> (members + 1 + " " + string(R.string.members)).equals(text(header(club), R.id.labelNbrMembers)));
        assertEquals(View.VISIBLE, header(club).findViewById(R.id.menusContainer).getVisibility());
        // The joined club is appended as the last entry of getLogs.
        assertEquals("Veggie cooks", AppState.getInstance().getLogs().get(AppState.getInstance().getLogs().size() - 1).getName());
        assertEquals(members + 1, serverClub("Veggie cooks").getNbrMembers());
        boolean[] joined = new boolean[1];
        // The second list of GetClubFeedRequest holds the club's people; the test waits until the
        // current profile's id is among them.
        new GetClubFeedRequest(serverClub("Veggie cooks").getId(), (posts, people) -> {
            for (Task t : people) joined[0] |= t.getId() == AppState.getInstance().getPrimaryConfig().getProfile().getId();
        }, e -> { }).execute();
        await(() -> joined[0]);
    }

    private static void postText(ClubFeedDetailsActivity club, String message) {
        // Posts through the header's message dialog.
        header(club).findViewById(R.id.btnPostMessage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.editMessage)).setText(message);
        dialog.findViewById(R.id.btnPositive).performClick();
        // Waits until position 1, the first post under the header, shows the text.
        await(() -> message.equals(text(card(club.findViewById(R.id.recyclerView), 1), R.id.labelMessage)));
    }

    @Test
    public void inAClubPostsAreMadeLikedCommentedReportedAndDeleted() throws Exception {
        ClubFeedDetailsActivity club = openClub(openTab(), "Running with T1");
        RecyclerView feed = club.findViewById(R.id.recyclerView);
        int clubId = serverClub("Running with T1").getId();
        postText(club, "Run on Sunday?");

        // The post is looked up again after each action rather than reusing this view, as the feed
        // rebinds its rows.
        View post = row(feed, "Run on Sunday?");
        post.findViewById(R.id.btnLike).performClick();
        await(() -> row(feed, "Run on Sunday?").findViewById(R.id.btnLike).isSelected());
        // One like shows as "1"; tapping again removes the like and brings it back to "0".
        assertEquals("1", text(row(feed, "Run on Sunday?"), R.id.btnLike));
        row(feed, "Run on Sunday?").findViewById(R.id.btnLike).performClick();
        await(() -> "0".equals(text(row(feed, "Run on Sunday?"), R.id.btnLike)));

        row(feed, "Run on Sunday?").findViewById(R.id.btnComments).performClick();
        // The comments screen is started for result; its result is passed back below so the post
        // shows its new comment count.
        ShadowActivity.IntentForResult request = started(club, PostFeedDetailsActivity.class);
        Activity comments = open(request.intent);
        type(comments, R.id.editMessage, "Yes, 9 am");
        click(comments, R.id.btnSendMessage);
        await(() -> ((RecyclerView) comments.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2);
        shadowOf(club).receiveResult(request.intent, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        // After the result arrives, the comments button's label starts with the count "1 ".
        assertTrue(text(row(feed, "Run on Sunday?"), R.id.btnComments).startsWith("1 "));

        row(feed, "Run on Sunday?").findViewById(R.id.btnMore).performClick();
        // Report is chosen from the more menu and confirmed, and a thank-you dialog follows.
        choose(string(R.string.report));
        confirm();
        awaitDialog(R.string.thank_you_for_your_report).findViewById(R.id.btnPositive).performClick();

        row(feed, "Run on Sunday?").findViewById(R.id.btnMore).performClick();
        choose(string(R.string.delete));
        confirm();
        // Delete removes the row on screen; the feed request then checks that the server holds no
        // text post with that message.
        await(() -> row(feed, "Run on Sunday?") == null);
        boolean[] gone = new boolean[1];
        new GetClubFeedRequest(clubId, (posts, people) -> gone[0] = posts.stream().noneMatch(p -> p instanceof PostFeedText && "Run on Sunday?".equals(((PostFeedText) p).getText())), e -> { }).execute();
        await(() -> gone[0]);
    }

    @Test
    public void inAClubGlucoseAverageAndPictureArePosted() throws Exception {
        ClubFeedDetailsActivity club = openClub(openTab(), "Running with T1");
        RecyclerView feed = club.findViewById(R.id.recyclerView);
        // getProfiles hands back the record list AppState holds. It is cleared so the share is
        // first refused for lack of data, then filled with three readings.
        ArrayList<DiabRecord> records = AppState.getInstance().getProfiles();
        records.clear();
        header(club).findViewById(R.id.btnPostGlucose).performClick();
        awaitDialog(R.string.you_do_not_have_enough_data_to_share_at_this_moment).findViewById(R.id.btnPositive).performClick();
        records.add(SocialFragmentTest.reading(0, 100, 101));
        records.add(SocialFragmentTest.reading(0, 140, 101));
        records.add(SocialFragmentTest.reading(1, 90, 101));
        header(club).findViewById(R.id.btnPostGlucose).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // With the three readings present, the posted glucose average shows as "105.0" in the
        // first post.
        await(() -> "105.0".equals(text(card(feed, 1), R.id.valueGlucose)));
        // The records are cleared again once the glucose post is shown.
        records.clear();

        header(club).findViewById(R.id.btnPostPicture).performClick();
        // pickPicture ends when the latest dialog is a PostImageDialog, which takes the caption.
        pickPicture(club, () -> ShadowDialog.getLatestDialog() instanceof PostImageDialog);
        Dialog caption = ShadowDialog.getLatestDialog();
        ((TextView) caption.findViewById(R.id.editMessage)).setText("Finish line");
        caption.findViewById(R.id.confirmButton).performClick();
        await(() -> "Finish line".equals(text(card(feed, 1), R.id.labelMessage)));
        // One flag for the glucose post with 105 and one for the image post with its caption; both
        // must be found on the server.
        boolean[] stored = new boolean[2];
        new GetClubFeedRequest(serverClub("Running with T1").getId(), (posts, people) -> {
            for (Post p : posts) {
                stored[0] |= p instanceof PostFeedGlucose && ((PostFeedGlucose) p).getGlucose() == 105f;
                stored[1] |= p instanceof PostFeedImage && "Finish line".equals(((PostFeedImage) p).getText());
            }
        }, e -> { }).execute();
        await(() -> stored[0] && stored[1]);
    }

    @Test
    public void ownClubIsEditedThenDeleted() throws Exception {
        RecyclerView grid = openTab();
        boolean[] made = new boolean[1];
        new CreateClubRequest("Swimmers", "Paris", "France", "Pool on Tuesdays", new ArrayList<>(Collections.singletonList(AppState.ClubType.activity)),
                "http://127.0.0.1/files/seed/club-logo.png", "http://127.0.0.1/files/seed/club-cover.png", c -> made[0] = true, e -> { });
        await(() -> made[0]);
        // Calling onResume reloads the grid, so the club made outside the screen appears.
        fragment.onResume();
        await(() -> names(grid).contains("Swimmers"));
        ClubFeedDetailsActivity club = openClub(grid, "Swimmers");

        // The edit button is present here because the current user owns this club.
        header(club).findViewById(R.id.btnEdit).performClick();
        ShadowActivity.IntentForResult request = started(club, EditClubActivity.class);
        Activity edit = open(request.intent);
        assertEquals("Swimmers", text(edit.getWindow().getDecorView(), R.id.editName));
        type(edit, R.id.editName, "Swimmers club");
        click(edit, R.id.btnEdit);
        await(edit::isFinishing);
        // The edit result is passed back by hand; the header then shows the new name, while the
        // server keeps the unchanged description.
        shadowOf(club).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Swimmers club", text(header(club), R.id.labelClubName));
        assertEquals("Pool on Tuesdays", serverClub("Swimmers club").getDescription());

        header(club).findViewById(R.id.btnEdit).performClick();
        request = started(club, EditClubActivity.class);
        Activity delete = open(request.intent);
        // The edit screen also offers delete. Once deletion is confirmed and its result returned,
        // the club screen finishes and the server lists no club with that name.
        click(delete, R.id.btnDelete);
        confirm();
        await(delete::isFinishing);
        shadowOf(club).receiveResult(request.intent, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        assertTrue(club.isFinishing());
        assertEquals(null, serverClub("Swimmers club"));
    }

    @Test
    public void clubMapPlacesTheGeocodedCityOrSaysItIsNotFound() throws Exception {
        ClubFeedDetailsActivity club = openClub(openTab(), "Veggie cooks");
        header(club).findViewById(R.id.btnMap).performClick();
        Intent intent = next(club);
        assertScreen(ClubMapActivity.class.getName(), intent);
        // The geocoder shadow answers the club's city with latitude 45.76 and longitude 4.83.
        Address lyon = new Address(Locale.FRANCE);
        lyon.setLatitude(45.76);
        lyon.setLongitude(4.83);
        PlayedGeocoder.found = Collections.singletonList(lyon);
        ClubMapActivity map = open(intent);
        // PlayedMap records the markers the screen adds to its map.
        PlayedMap played = new PlayedMap(map);
        await(() -> !played.markers.isEmpty());
        // The city was geocoded on a thread other than the main looper's.
        assertNotSame(Looper.getMainLooper().getThread(), PlayedGeocoder.caller);
        assertEquals("Veggie cooks", played.markers.get(0).getTitle());
        assertEquals(45.76, played.markers.get(0).getPosition().latitude, 1e-6);

        // With no address found, the screen shows the not-found message and finishes once that
        // message is dismissed.
        PlayedGeocoder.found = Collections.emptyList();
        // The same intent opens a second map screen for the empty answer.
        ClubMapActivity nowhere = open(intent);
        new PlayedMap(nowhere);
        awaitDialog(R.string.the_location_of_the_club_could_not_be_retrieved).findViewById(R.id.btnPositive).performClick();
        assertTrue(nowhere.isFinishing());
    }
}

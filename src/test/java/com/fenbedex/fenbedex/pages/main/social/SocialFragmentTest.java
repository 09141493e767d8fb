/*
 * Runs the social tab of MainActivity signed in with a seeded token. openTab starts from the
 * splash screen, and showTab reselects the tab so the fragment loads its feed again. row scrolls
 * and lays out the feed until a row's message matches, and serverPosts and serverPost read the
 * posts back from the server to check what a tap stored. choose and confirm act on the latest
 * dialog, and reading builds glucose records for the average test.
 */
package com.fenbedex.fenbedex.pages.main.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.AppFlow;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.GetCommentsRequest;
import com.fenbedex.fenbedex.api.request.GetPostsRequest;
import com.fenbedex.fenbedex.e.g.FeedEntry;
import com.fenbedex.fenbedex.e.g.Post;
import com.fenbedex.fenbedex.e.g.PostFeedGlucose;
import com.fenbedex.fenbedex.e.g.PostFeedImage;
import com.fenbedex.fenbedex.e.g.PostFeedText;
import com.fenbedex.fenbedex.e.h.Product;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.models.datas.GlucoseData;
import com.fenbedex.fenbedex.pages.main.account.friends.AccountFriendsActivity;
import com.fenbedex.fenbedex.pages.main.social.comments.PostFeedDetailsActivity;
import com.fenbedex.fenbedex.pages.main.social.map.SocialMapsActivity;
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The social tab of MainActivity against the server replacement, as Alice (Bruno's picture post is seeded). */
public class SocialFragmentTest extends AppFlow {
    /**
     * Text of the seeded picture post; row and serverPost find that post by it.
     */
    private static final String BRUNO_POST = "Lunch: 45 g of carbs";
    /**
     * Set by openTab and reused by later showTab calls, which must act on the same activity.
     */
    private FragmentActivity main;
    private View tab;

    private RecyclerView openTab() throws Exception {
        // The token is stored before the splash screen opens, so the flow starts as the seeded
        // account.
        AppState.getInstance().setToken(RuntimeEnvironment.getApplication(), "seed-token-alice");
        main = open(next(open(SplashScreenActivity.class)));
        return showTab();
    }

    private RecyclerView showTab() {
        // Going to the dashboard and back makes the social tab be selected anew, which loads the
        // feed again; the error test relies on this to send a fresh request.
        click(main, R.id.menuDashboard);
        click(main, R.id.menuSocial);
        tab = main.getSupportFragmentManager().findFragmentById(R.id.fragmentSocial).getView();
        RecyclerView feed = tab.findViewById(R.id.recyclerView);
        // The feed counts as loaded only once it is visible and has laid out at least one row.
        await(() -> feed.getVisibility() == View.VISIBLE && feed.getChildCount() > 0);
        return feed;
    }

    /** The feed row showing the text, scrolled into view; null if none. */
    public static View row(RecyclerView feed, String text) {
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            // Scrolling and then a fixed 480x800 layout bind position i, since a holder only
            // exists for laid-out positions.
            feed.scrollToPosition(i);
            feed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            feed.layout(0, 0, 480, 800);
            RecyclerView.ViewHolder holder = feed.findViewHolderForAdapterPosition(i);
            // Rows without a labelMessage, and positions still unbound, are passed over.
            TextView message = holder == null ? null : holder.itemView.findViewById(R.id.labelMessage);
            if (message != null && text.contentEquals(message.getText())) return holder.itemView;
        }
        return null;
    }

    public static String text(View row, int id) {
        // A null row or a missing view gives null instead of an exception, so text can sit inside
        // await conditions.
        TextView view = row == null ? null : row.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    static List<Post> serverPosts() {
        List<Post> posts = new ArrayList<>();
        // The array lets the callback flag completion from inside the lambda; the error callback
        // leaves the flag unset, so a failed request keeps await waiting.
        boolean[] done = new boolean[1];
        new GetPostsRequest(p -> { posts.addAll(p); done[0] = true; }, e -> { }).start(false);
        await(() -> done[0]);
        return posts;
    }

    static Post serverPost(String text) {
        // Only text and picture posts are matched; the first post whose text equals the argument
        // wins, and null means no such post is stored.
        for (Post p : serverPosts())
            if (p instanceof PostFeedText && text.equals(((PostFeedText) p).getText())
                    || p instanceof PostFeedImage && text.equals(((PostFeedImage) p).getText())) return p;
        return null;
    }

    /** Taps the entry of the open action sheet. */
    public static void choose(String label) {
        ViewGroup actions = ShadowDialog.getLatestDialog().findViewById(R.id.container);
        // Every TextView child whose label matches is clicked; other children are ignored.
        for (int i = 0; i < actions.getChildCount(); i++)
            if (actions.getChildAt(i) instanceof TextView && label.contentEquals(((TextView) actions.getChildAt(i)).getText()))
                actions.getChildAt(i).performClick();
    }

    public static void confirm() {
        // Waits until the latest dialog has a positive button and is showing, since the
        // confirmation opens after the sheet's action.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive) != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void feedShowsPostsWithAuthorsLikesAndCommentsAndRetriesAfterAnError() throws Exception {
        RecyclerView feed = openTab();
        // Once the feed has loaded, neither the loader nor the empty label is shown.
        assertEquals(View.GONE, tab.findViewById(R.id.loader).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.labelEmpty).getVisibility());
        View bruno = row(feed, BRUNO_POST);
        assertTrue(text(bruno, R.id.labelUsername).startsWith("BP"));
        Post stored = serverPost(BRUNO_POST);
        assertEquals(String.valueOf(stored.getComments()), text(bruno, R.id.btnLike));
        assertTrue(text(bruno, R.id.btnComments).startsWith(stored.getLikes() + " "));
        assertEquals("alice_t1", text(row(feed, "Ten years with my pen today!"), R.id.labelUsername));

        // No socket: the request fails as when the server can't be reached.
        java.lang.reflect.Field field = WebservicesManager.class.getDeclaredField("socket");
        field.setAccessible(true);
        WebservicesManager server = WebservicesManager.Companion.obtain();
        Object socket = field.get(server);
        field.set(server, null);
        // Reselecting the tab sends a new feed request, which now fails.
        click(main, R.id.menuDashboard);
        click(main, R.id.menuSocial);
        await(() -> tab.findViewById(R.id.errorContainer).getVisibility() == View.VISIBLE);
        // The socket is restored before Retry, so the retried request succeeds and the error
        // container hides again.
        field.set(server, socket);
        tab.findViewById(R.id.btnRetry).performClick();
        await(() -> feed.getVisibility() == View.VISIBLE && tab.findViewById(R.id.errorContainer).getVisibility() == View.GONE);
    }

    @Test
    public void likeThenUnlikeFollowsTheFlagAndCount() throws Exception {
        RecyclerView feed = openTab();
        // Starting count as the server reports it, read before the tap.
        int likes = serverPost(BRUNO_POST).getComments();
        row(feed, BRUNO_POST).findViewById(R.id.btnLike).performClick();
        // The like button's selected state is the flag; the count text is read only after the flag
        // has flipped.
        await(() -> row(feed, BRUNO_POST).findViewById(R.id.btnLike).isSelected());
        assertEquals(String.valueOf(likes + 1), text(row(feed, BRUNO_POST), R.id.btnLike));
        assertTrue(serverPost(BRUNO_POST).isVisible());

        // Tapping again undoes the like, bringing both the row and the server back to the starting
        // count.
        row(feed, BRUNO_POST).findViewById(R.id.btnLike).performClick();
        await(() -> !row(feed, BRUNO_POST).findViewById(R.id.btnLike).isSelected());
        assertEquals(String.valueOf(likes), text(row(feed, BRUNO_POST), R.id.btnLike));
        assertEquals(likes, serverPost(BRUNO_POST).getComments());
    }

    @Test
    public void commentsAreReadAddedAndLikedThenTheRowFollows() throws Exception {
        RecyclerView feed = openTab();
        // Starting count, the base for the list sizes checked below.
        int comments = serverPost(BRUNO_POST).getLikes();
        row(feed, BRUNO_POST).findViewById(R.id.btnComments).performClick();
        Intent intent = next(main);
        assertScreen(PostFeedDetailsActivity.class.getName(), intent);
        Activity details = open(intent);
        // The title is the s_post format filled with the author's name in capitals.
        assertEquals(String.format(string(R.string.s_post), "BRUNO"), text(details.getWindow().getDecorView(), R.id.tvTitle));

        click(details, R.id.btnSendMessage);
        // Sending an empty message is refused with a dialog.
        awaitDialog(R.string.you_have_to_write_a_message_first).findViewById(R.id.btnPositive).performClick();
        type(details, R.id.editMessage, "Looks good!");
        click(details, R.id.btnSendMessage);
        RecyclerView list = details.findViewById(R.id.recyclerView);
        // The list holds one item beyond the stored comments, so after one new comment it has
        // comments + 2, while the server has comments + 1.
        await(() -> list.getAdapter().getItemCount() == comments + 2);
        assertEquals(View.GONE, details.findViewById(R.id.labelEmpty).getVisibility());
        ArrayList<FeedEntry> stored = new ArrayList<>();
        // Reads the comments straight from the server to show the new one was stored and not only
        // displayed.
        new GetCommentsRequest(serverPost(BRUNO_POST).getOrder(), stored::addAll, e -> { }).start();
        await(() -> stored.size() == comments + 1);

        // Liking the item at position 0 sets the flag the server then reports for the post.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnLike).performClick();
        await(() -> serverPost(BRUNO_POST).isVisible());
        details.finish();

        // Back on the tab, the row must pick up both the new count and the like made on the
        // details screen.
        showTab();
        await(() -> text(row(feed, BRUNO_POST), R.id.btnComments).startsWith((comments + 1) + " ")
                && row(feed, BRUNO_POST).findViewById(R.id.btnLike).isSelected());
        row(feed, BRUNO_POST).findViewById(R.id.btnLike).performClick();
        await(() -> !serverPost(BRUNO_POST).isVisible());
    }

    /**
     * Builds a bare glucose record dated daysAgo whole days before now, with the reading's product
     * id set. The L suffix keeps the multiplication in long: for 30 days, 30 * 86,400,000 =
     * 2,592,000,000 would overflow an int.
     */
    public static DiabRecord reading(int daysAgo, float value, int product) {
        DiabRecord record = new DiabRecord();
        record.setDate(new Date(System.currentTimeMillis() - daysAgo * 86_400_000L));
        GlucoseData glucose = new GlucoseData();
        glucose.setRate(value);
        Product source = new Product();
        source.setId(product);
        glucose.setProduct(source);
        record.setDataGlucose(glucose);
        return record;
    }

    @Test
    public void glucoseAverageIsPostedOrRefusedWithoutData() throws Exception {
        RecyclerView feed = openTab();
        // This is AppState's live list, so clearing it and adding to it here changes what the
        // button sees.
        ArrayList<DiabRecord> records = AppState.getInstance().getProfiles();
        records.clear();
        // With no records, the share is refused with a dialog.
        tab.findViewById(R.id.btnPostGlucose).performClick();
        awaitDialog(R.string.you_do_not_have_enough_data_to_share_at_this_moment).findViewById(R.id.btnPositive).performClick();

        // Today 100 and 140 (120), a CGM reading left out, yesterday 91: (120 + 91) / 2 = 105.5 → 106.
        records.add(reading(0, 100, 101));
        records.add(reading(0, 300, 85));
        records.add(reading(0, 140, 101));
        records.add(reading(1, 91, 101));
        // The reading from 30 days ago is also left out of the average.
        records.add(reading(30, 250, 101));
        tab.findViewById(R.id.btnPostGlucose).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirmation popup shows the rounded average before anything is posted.
        assertEquals("106.0", text(dialog.findViewById(R.id.popup), R.id.valueGlucose));
        dialog.findViewById(R.id.btnPositive).performClick();
        await(() -> feed.findViewHolderForAdapterPosition(0) != null
                && "106.0".equals(text(feed.findViewHolderForAdapterPosition(0).itemView, R.id.valueGlucose)));
        // The newest post comes first, both in the feed and in the server's list.
        Post top = serverPosts().get(0);
        assertEquals(106f, ((PostFeedGlucose) top).getGlucose(), 0);
        // AppState is a singleton, so the added records are cleared before the next test.
        records.clear();
    }

    @Test
    public void pictureWithCaptionAndTextArePostedOnTop() throws Exception {
        RecyclerView feed = openTab();
        tab.findViewById(R.id.btnPostPicture).performClick();
        pickPicture(main, () -> ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton) != null);
        Dialog caption = ShadowDialog.getLatestDialog();
        ((TextView) caption.findViewById(R.id.editMessage)).setText("My breakfast");
        caption.findViewById(R.id.confirmButton).performClick();
        // The new picture post appears at the top of the feed.
        await(() -> "My breakfast".equals(text(feed.findViewHolderForAdapterPosition(0).itemView, R.id.labelMessage)));
        assertTrue(serverPost("My breakfast") instanceof PostFeedImage);

        tab.findViewById(R.id.btnPostMessage).performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        ((TextView) message.findViewById(R.id.editMessage)).setText("Hello everyone");
        message.findViewById(R.id.btnPositive).performClick();
        await(() -> "Hello everyone".equals(text(feed.findViewHolderForAdapterPosition(0).itemView, R.id.labelMessage)));
        // A plain message is stored as a text post, and a captioned picture as an image post.
        assertTrue(serverPost("Hello everyone") instanceof PostFeedText);
    }

    @Test
    public void ownPostIsDeletedAndAnothersReported() throws Exception {
        RecyclerView feed = openTab();
        tab.findViewById(R.id.btnPostMessage).performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        ((TextView) message.findViewById(R.id.editMessage)).setText("To be deleted");
        message.findViewById(R.id.btnPositive).performClick();
        await(() -> row(feed, "To be deleted") != null);

        // The more button on the account's own post opens an action sheet that offers delete.
        row(feed, "To be deleted").findViewById(R.id.btnMore).performClick();
        choose(string(R.string.delete));
        confirm();
        // Once confirmed, the deletion removes both the row and the server post.
        await(() -> row(feed, "To be deleted") == null);
        assertNull(serverPost("To be deleted"));

        row(feed, BRUNO_POST).findViewById(R.id.btnMore).performClick();
        ViewGroup actions = ShadowDialog.getLatestDialog().findViewById(R.id.container);
        // On another account's post, the sheet offers a single action, report.
        assertEquals(1, actions.getChildCount());
        choose(string(R.string.report));
        confirm();
        awaitDialog(R.string.thank_you_for_your_report);
    }

    @Test
    public void addFriendOpensTheFriendsScreen() throws Exception {
        openTab();
        tab.findViewById(R.id.btnAddFriend).performClick();
        assertScreen(AccountFriendsActivity.class.getName(), next(main));
    }

    @Test
    public void peopleMapPublishesThePositionAndShowsPeopleAround() throws Exception {
        openTab();
        // Location permission and a GPS fix are set up before the map screen opens, so the screen
        // can read the position right away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        here.setAccuracy(10);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The last known GPS fix is 48.85, 2.35, with 10 m accuracy.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        tab.findViewById(R.id.btnMap).performClick();
        Intent intent = next(main);
        assertScreen(SocialMapsActivity.class.getName(), intent);
        SocialMapsActivity map = open(intent);
        // Built only after the screen is open, so its map fragment's callbacks are already
        // waiting.
        PlayedMap played = new PlayedMap(map);
        await(() -> !played.markers.isEmpty());
        assertEquals(48.8606, played.markers.get(0).getPosition().latitude, 1e-6);
    }
}

/*
 * Feeds hand-written JSON to the app's parsers and checks the mapped model fields. The inputs are
 * a record whose product id resolves through AppState's item catalogue, a user profile with units,
 * targets and meal periods, and a feed post with its author. Robolectric supplies the org.json
 * classes at test time.
 */
package com.fenbedex.fenbedex.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenbedex.fenbedex.e.g.Post;
import com.fenbedex.fenbedex.e.g.PostFeedGlucose;
import com.fenbedex.fenbedex.e.h.Product;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.profile.UserProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    /**
     * Author object for the post test; its null nickname is checked below to read back as an empty
     * string.
     */
    private static final String USER = "{\"id\":7,\"firstname\":\"Ann\",\"lastname\":\"Lee\",\"nickname\":null,"
            + "\"url_picture\":\"http://x/a.png\",\"diabete_type_id\":1,\"birth_date\":\"1990-01-02T00:00:00Z\","
            + "\"pos_lat\":null,\"pos_long\":null,\"glycemia_rate\":null,\"last_record_date\":null,\"gender\":\"WOMAN\"}";

    @Test
    public void recordTakesItsValuesAndCatalogueProducts() throws Exception {
        Product meter = new Product();
        meter.setId(135);
        // Product 135 is put in the catalogue first so the parser links that same instance, which
        // assertSame checks.
        AppState.getInstance().getItemsById().put(135, meter);
        DiabRecord record = RecordParser.instance.parseRecord(new JSONObject("{\"id\":12,\"recorded_at\":\"2024-03-01T08:30:00Z\","
                + "\"pictures\":[{\"id\":3,\"picture_url\":\"http://x/p.png\"}],\"glycemia\":142.5,\"product_glycemia_id\":135,"
                + "\"fast_insulin\":\"4.5\",\"slow_insulin\":12,\"carbs\":60,\"activity_step\":3000,\"weight\":null,\"bmi\":22.5}"));

        assertEquals(12, record.getServerId());
        // 2024-03-01T08:30:00Z as epoch milliseconds: 1709251200 s at midnight plus 30600 s.
        assertEquals(1709281800000L, record.getDate().getTime());
        assertEquals(142.5f, record.getMeasurement().getRate(), 0f);
        assertSame(meter, record.getMeasurement().getProduct());
        // fast_insulin arrives as the string "4.5" and is still read as 4.5; it is read back
        // through getActivity, and slow_insulin 12 through getInsulin.
        assertEquals(4.5f, record.getActivity().getNbrUnits(), 0f);
        assertEquals(12f, record.getInsulin().getNbrUnits(), 0f);
        assertEquals(60, record.getMeal().getCarbs());
        assertEquals(3000, record.getDataActivityStep().getSteps());
        assertEquals("http://x/p.png", record.getItems().get(0).getPictureUrl());
        // A JSON null weight leaves the weight null, not zero.
        assertNull(record.getWeight());
        assertEquals(22.5f, record.getBmi(), 0f);
        assertTrue(record.isValid());
    }

    @Test
    public void profileKeepsUnitsHeightAndPeriods() throws Exception {
        UserProfile profile = UserParser.parse(new JSONObject("{\"created_at\":\"2024-01-01T00:00:00Z\",\"id\":7,"
                + "\"url_picture\":\"http://x/a.png\",\"firstname\":\"Ann\",\"lastname\":\"Lee\",\"nickname\":null,"
                + "\"birth_date\":\"1990-01-02T00:00:00Z\",\"diabete_type_id\":1,\"gender\":\"WOMAN\",\"diabete_type\":\"x\","
                + "\"blood_glucose_unit\":\"mmol/L\",\"carbs_unit\":\"g\",\"target_from\":70,\"target_to\":180,"
                + "\"diagnose_year\":2005,\"email\":\"ann@example.org\",\"use_pen\":true,\"use_pill\":false,"
                + "\"start_breakfast\":\"07:00\",\"end_breakfast\":\"09:30\",\"start_lunch\":\"12:00\",\"end_lunch\":\"14:00\","
                + "\"start_diner\":\"19:00\",\"end_diner\":\"21:00\",\"start_bedtime\":\"22:00\",\"end_bedtime\":\"23:00\","
                + "\"activate_notification\":true,\"height\":172,\"height_unit\":\"cm\",\"weight_unit\":\"kg\","
                + "\"has_freenext_access\":false}"));

        assertEquals(7, profile.getId());
        // "mmol/L" maps to millimolPerLiter and "g" to grammes.
        assertEquals(AppState.GlucoseUnit.millimolPerLiter, profile.getGlucoseUnit());
        assertEquals(AppState.CarbUnit.grammes, profile.getCarbUnit());
        assertEquals(AppState.Gender.WOMAN, profile.getGender());
        assertEquals(172f, profile.getHeight(), 0f);
        // target_to 180 becomes the upper bound held by getBodyStats.
        assertEquals(180f, profile.getBodyStats().getTo(), 0f);
        // getAge is compared with diagnose_year, the only 2005 in the input.
        assertEquals(2005, profile.getAge());
        assertTrue(profile.isRemindersEnabled());
        // Period times become minutes after midnight: 07:00 is 420.
        assertEquals(7 * 60, profile.getBreakfastTarget().getStart());
        // Bedtime's 23:00 end, read through getSnackTarget, is 1380.
        assertEquals(23 * 60, profile.getSnackTarget().getEnd());
    }

    @Test
    public void glycemiaPostKeepsCountersAndAuthor() throws Exception {
        Post post = PostFeedParser.instance.parsePost(new JSONObject("{\"type\":\"glycemia\",\"glycemia\":110,\"id\":5,"
                + "\"created_at\":\"2024-03-01T08:30:00Z\",\"is_already_liked\":true,\"nb_likes\":3,\"nb_comments\":1,\"user\":" + USER + "}"));

        // The glycemia type yields a PostFeedGlucose; the cast would fail for any other subclass.
        assertEquals(110f, ((PostFeedGlucose) post).getGlucose(), 0f);
        assertEquals(5, post.getId());
        assertTrue(post.isVisible());
        // The like button shows getComments(), the comment button getLikes() (see PostFeedAdapter).
        assertEquals(3, post.getComments());
        assertEquals(1, post.getLikes());
        assertEquals("Ann", post.getAuthor().getFirstName());
        // The author's null nickname reads back as an empty string.
        assertEquals("", post.getAuthor().getNickname());
    }
}

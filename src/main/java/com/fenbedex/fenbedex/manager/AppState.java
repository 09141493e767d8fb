/*
 * Keeps the session's data in one static instance and the values that must outlive it in the app's
 * private SharedPreferences file. The in-memory data are plain fields, often reachable under
 * several accessor names, so a change through one name shows through all of them. reset swaps in a
 * new instance that carries over only the records list. The preference accessors open the file
 * named App.PREFERENCES with the context they are given and write with apply, so a read right
 * after a write already returns the new value.
 */
package com.fenbedex.fenbedex.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.club.Club;
import com.fenbedex.fenbedex.common.DiabetesType;
import com.fenbedex.fenbedex.device.ColorSticker;
import com.fenbedex.fenbedex.device.DiabDevice;
import com.fenbedex.fenbedex.e.h.Brand;
import com.fenbedex.fenbedex.e.h.Product;
import com.fenbedex.fenbedex.messaging.Conversation;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.profile.User;
import com.fenbedex.fenbedex.profile.UserObjectives;
import com.fenbedex.fenbedex.program.Programs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's state: the session's data in memory, the values that outlive it in SharedPreferences.
 */
public final class AppState {

    public enum TherapyType { pen, glucometer, continuousMonitoring, pump, scale, penWithFast, penWithSlow }

    public enum DeviceType { clipsuline, gluconext, blemeter, scale, nfcpencil }

    public enum InsulinSpeed { slow, fast }

    public enum Gender { MAN, WOMAN }

    public enum ContentType { glycemia, picture, text }

    public enum Region { USA, DZ, EUROPE }

    public enum Country { FRANCE }

    /**
     * toString returns the label, so string concatenation shows "mg/dL" or "mmol/L" rather than
     * the constant name.
     */
    public enum GlucoseUnit {
        milligramsPerDeciliter("mg/dL"), millimolPerLiter("mmol/L");

        private final String label;

        GlucoseUnit(String label) { this.label = label; }

        @Override
        public String toString() { return label; }
    }

    public enum CarbUnit {
        grammes("g"), ex("ex");

        private final String label;

        CarbUnit(String label) { this.label = label; }

        @Override
        public String toString() { return label; }
    }

    public enum PumpModel {
        YpsoPump(97);

        private final int code;

        PumpModel(int code) { this.code = code; }

        public int getCode() { return code; }
    }

    public enum ClubType {
        activity(1, R.string.club_activity), diet(2, R.string.club_diet), family(3, R.string.club_family),
        type1(4, R.string.type_1), type2(5, R.string.type_2);

        private final int code;
        private final int nameRes;

        ClubType(int code, int nameRes) {
            this.code = code;
            this.nameRes = nameRes;
        }

        public int getCode() { return code; }

        /**
         * Only the code argument counts, not the constant it is called on, except as a fallback.
         * E.g. diet.getClubNameRes(4) gives the type_1 string, and diet.getClubNameRes(9),
         * matching nothing, gives club_diet.
         */
        public int getClubNameRes(int code) {
            for (ClubType type : values()) if (type.code == code) return type.nameRes;
            return nameRes;
        }
    }

    /**
     * Preference keys; renaming one leaves any value already stored under the old key unread.
     */
    private static final String TOKEN = "token", REGION = "country_of_residence", PARTNER_COUNTRY = "partner_country",
            PARTNER_EMAIL = "partner_email", FIRST_UPDATE = "first_update_date", LAST_UPDATE = "last_update_date",
            SYNC_TIME = "sync_time", SYNC_DEVICE = "sync_device_id", TEMP_VALUES = "temp_device_values",
            FIT_PROMPT = "show_google_fit_prompt";

    /**
     * Sticker names mapped to RGB components. The map is static, so every AppState instance shares
     * it and reset leaves it intact; "grey" must stay because getColorFor falls back to it.
     */
    private static final Map<String, ColorSticker> COLORS = new HashMap<>();

    static {
        COLORS.put("red", new ColorSticker(229, 57, 53));
        COLORS.put("orange", new ColorSticker(251, 140, 0));
        COLORS.put("purple", new ColorSticker(142, 36, 170));
        COLORS.put("blue", new ColorSticker(30, 136, 229));
        COLORS.put("forest_green", new ColorSticker(46, 125, 50));
        COLORS.put("green", new ColorSticker(67, 160, 71));
        COLORS.put("apple_green", new ColorSticker(124, 179, 66));
        COLORS.put("grey", new ColorSticker(158, 158, 158));
    }

    /**
     * Public and replaced by reset, so a reference taken from getInstance before a reset still
     * points to the old instance.
     */
    public static AppState instance = new AppState();

    /**
     * Public field that getReminders and setReminders also read and replace.
     */
    public ArrayList<Programs> programs = new ArrayList<>();
    private User primaryConfig;
    private UserObjectives secondaryConfig;
    private ArrayList<DiabRecord> profiles = new ArrayList<>();
    private ArrayList<DiabetesType> records = new ArrayList<>();
    private ArrayList<Brand> highlights = new ArrayList<>();
    private HashMap<Integer, Product> itemsById = new HashMap<>();
    /**
     * One brand list per therapy type, filled by putGroup; getTreatmentGroup returns null for a
     * type never put.
     */
    private final Map<TherapyType, ArrayList<Brand>> groups = new HashMap<>();
    private ArrayList<DiabDevice> devices = new ArrayList<>();
    private ArrayList<Club> logs = new ArrayList<>();
    private ArrayList<Conversation> notes = new ArrayList<>();
    /**
     * JSON text; isSet decides whether it counts as present.
     */
    private String pumpData;
    private String injectionData;

    public static AppState getInstance() {
        return instance;
    }

    /** Starts a new session; the records already fetched are kept, as are the preferences. */
    public static void reset() {
        // The new instance starts with empty lists, null configs, no groups and no JSON. profiles
        // is assigned the same list object, so later changes show through both instances.
        AppState state = new AppState();
        state.profiles = instance.profiles;
        instance = state;
    }

    public User getPrimaryConfig() { return primaryConfig; }
    public void setPrimaryConfig(User user) { primaryConfig = user; }
    public User getUser() { return primaryConfig; }
    public UserObjectives getSecondaryConfig() { return secondaryConfig; }
    public void setSecondaryConfig(UserObjectives objectives) { secondaryConfig = objectives; }

    /** The user's records, newest first. */
    public ArrayList<DiabRecord> getProfiles() { return profiles; }
    /**
     * Same list object as getProfiles, so changes through either name are shared.
     */
    public ArrayList<DiabRecord> getDiabRecords() { return profiles; }

    /** The diabetes types the server knows. */
    public ArrayList<DiabetesType> getRecords() { return records; }
    public void setRecords(ArrayList<DiabetesType> types) { records = types; }
    public ArrayList<DiabetesType> getDiabTypes() { return records; }

    /** Every brand of every therapy, merged. */
    public ArrayList<Brand> getHighlights() { return highlights; }
    public void setHighlights(ArrayList<Brand> brands) { highlights = brands; }
    public ArrayList<Brand> getBrands() { return highlights; }
    public HashMap<Integer, Product> getItemsById() { return itemsById; }

    public void putGroup(TherapyType type, ArrayList<Brand> brands) { groups.put(type, brands); }
    public List<Brand> getTreatmentGroup(TherapyType type) { return groups.get(type); }

    public ArrayList<DiabDevice> getDevices() { return devices; }
    public void setDevices(ArrayList<DiabDevice> list) { devices = list; }
    public ArrayList<DiabDevice> getUserDevices() { return devices; }

    public ArrayList<Club> getLogs() { return logs; }
    public void setLogs(ArrayList<Club> clubs) { logs = clubs; }
    public ArrayList<Club> getUserClubs() { return logs; }

    public ArrayList<Conversation> getNotes() { return notes; }
    public void setNotes(ArrayList<Conversation> conversations) { notes = conversations; }

    public ArrayList<Programs> getReminders() { return programs; }
    public void setReminders(ArrayList<Programs> list) { programs = list; }

    public String getPumpData() { return pumpData; }
    public void setPumpData(String data) { pumpData = data; }
    public String getInjectionData() { return injectionData; }
    public void setInjectionData(String data) { injectionData = data; }
    /**
     * Boxed result of isSet, never null.
     */
    public Boolean hasPumpData() { return isSet(pumpData); }
    public Boolean hasInjectionData() { return isSet(injectionData); }

    private static boolean isSet(String json) {
        // Present means non-null, non-empty and not exactly "{}"; e.g. "{ }" with a space counts
        // as present.
        return json != null && !json.isEmpty() && !json.equals("{}");
    }

    /** Whether one of the user's devices is a continuous glucose monitor. */
    public boolean hasContinuousMonitoring() {
        // Devices with no product are skipped, and an empty device list gives false.
        for (DiabDevice device : devices)
            if (device.getProduct() != null && device.getProduct().getProductType() == TherapyType.continuousMonitoring)
                return true;
        return false;
    }

    public Map<String, ColorSticker> getColors() { return COLORS; }
    public ColorSticker getColorFor(String sticker) {
        ColorSticker color = COLORS.get(sticker);
        // Unknown names, and null, fall back to grey.
        return color != null ? color : COLORS.get("grey");
    }

    /** "FRANCE" -> "France". */
    public String getCountryName(String code) {
        // Null or empty gives "". Otherwise the first character is upper-cased and the rest
        // lower-cased; e.g. "uSA" gives "Usa" and a single letter is just upper-cased.
        return code == null || code.isEmpty() ? "" : code.substring(0, 1).toUpperCase() + code.substring(1).toLowerCase();
    }

    private static SharedPreferences prefs(Context context) {
        // Same file and mode as App.getPreferences, so both read and write the same values.
        return context.getSharedPreferences(App.PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Each call opens its own editor and applies it, so two puts are two separate commits.
     */
    private static void put(Context context, String key, String value) { prefs(context).edit().putString(key, value).apply(); }
    private static void put(Context context, String key, long value) { prefs(context).edit().putLong(key, value).apply(); }

    public String getToken(Context context) { return prefs(context).getString(TOKEN, null); }
    public String getAuthToken(Context context) { return getToken(context); }
    public void setToken(Context context, String token) { put(context, TOKEN, token); }

    public String getCountryOfResidence(Context context) { return prefs(context).getString(REGION, null); }
    public void setCountryOfResidence(Context context, String region) { put(context, REGION, region); }

    /**
     * Gives "FRANCE", the Country constant's name, when nothing is stored; setPartnerCountry
     * writes the same key.
     */
    public String getCountryOfYpsomed(Context context) { return prefs(context).getString(PARTNER_COUNTRY, Country.FRANCE.name()); }
    public void setCountryOfYpsomed(Context context, String country) { put(context, PARTNER_COUNTRY, country); }
    public void setPartnerCountry(Context context, String country) { setCountryOfYpsomed(context, country); }
    /**
     * Gives "" when nothing is stored; setPartnerEmail writes the same key.
     */
    public String getEmailOfYpsomed(Context context) { return prefs(context).getString(PARTNER_EMAIL, ""); }
    public void setEmailOfYpsomed(Context context, String email) { put(context, PARTNER_EMAIL, email); }
    public void setPartnerEmail(Context context, String email) { setEmailOfYpsomed(context, email); }

    /**
     * Gives 0 when no date was ever stored.
     */
    public long getFirstUpdateDate(Context context) { return prefs(context).getLong(FIRST_UPDATE, 0); }
    public void setFirstUpdateDate(Context context, long date) { put(context, FIRST_UPDATE, date); }
    public void setLastUpdateDate(Context context, long date) { put(context, LAST_UPDATE, date); }

    /**
     * Boxed, but never null, since getLong falls back to 0; setSyncDate writes the same key.
     */
    public Long getSyncTime(Context context) { return prefs(context).getLong(SYNC_TIME, 0); }
    public void setSyncTime(Context context, long date) { put(context, SYNC_TIME, date); }
    public void setSyncDate(Context context, long date) { setSyncTime(context, date); }
    public String getSyncDeviceId(Context context) { return prefs(context).getString(SYNC_DEVICE, null); }
    public void setSyncDeviceId(Context context, String id) { put(context, SYNC_DEVICE, id); }

    /**
     * Gives "" when nothing is stored.
     */
    public String getTempDeviceValues(Context context) { return prefs(context).getString(TEMP_VALUES, ""); }
    public void setTempDeviceValues(Context context, String values) { put(context, TEMP_VALUES, values); }

    /**
     * Gives true until false is written, so the prompt shows by default.
     */
    public boolean shouldShowGoogleFitPrompt(Context context) { return prefs(context).getBoolean(FIT_PROMPT, true); }
    public void setShowGoogleFitPromptMessage(Context context, boolean show) { prefs(context).edit().putBoolean(FIT_PROMPT, show).apply(); }
}

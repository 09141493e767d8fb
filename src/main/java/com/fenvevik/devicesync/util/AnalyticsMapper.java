/*
 * Maps analytics enum values: an event label to the action it reports, an action to its category,
 * and a GA event label to a category string. The first two chain, so
 * toAnalyticsCategory(toAnalyticsAction(label)) gives a label's category, though a null from the
 * first call makes the second throw.
 */
package com.fenvevik.devicesync.util;

import com.fenvevik.devicesync.analytics.enums.AnalyticsEventAction;
import com.fenvevik.devicesync.analytics.enums.AnalyticsEventCategory;
import com.fenvevik.devicesync.analytics.enums.AnalyticsEventLabel;
import com.fenvevik.devicesync.analytics.enums.GAEventCategory;
import com.fenvevik.devicesync.analytics.enums.GAEventLabel;

public class AnalyticsMapper {

    /**
     * Convert {@link AnalyticsEventLabel} to {@link AnalyticsEventAction}
     *
     * @param label Analytics event label
     * @return {@link AnalyticsEventAction} for given label
     */
    public static AnalyticsEventAction toAnalyticsAction(AnalyticsEventLabel label) {
        // Switching on a null label throws NullPointerException; labels not listed fall to default
        // and return null, so callers must handle a missing action.
        switch (label) {
            case BG_RECORD_INFO:
                return AnalyticsEventAction.BG_RECORD_SYNCED;
            case METER_TYPE:
                return AnalyticsEventAction.METER_PAIRED;
            case FIRMWARE_VERSION:
                return AnalyticsEventAction.FIRMWARE_VERSION_RECEIVED;
            case BLUETOOTH_MANAGER_STATE:
                return AnalyticsEventAction.BLUETOOTH_MANAGER_STATE_UPDATED;
            case METER_CONNECTION_TIME:
                return AnalyticsEventAction.METER_CONNECTED;
            case METER_DISCONNECTION_TIME:
                return AnalyticsEventAction.METER_DISCONNECTED;
            case TARGET_RANGES:
                return AnalyticsEventAction.TARGET_RANGE_RECEIVED;
            // The six single-limit labels share one action and can't be told apart after mapping;
            // for example TARGET_RANGE_LOW and AFTER_MEAL_HIGH both give TARGET_RANGE_UPDATED,
            // which toAnalyticsCategory then maps to BLOOD_GLUCOSE.
            case TARGET_RANGE_LOW:
            case TARGET_RANGE_HIGH:
            case BEFORE_MEAL_LOW:
            case BEFORE_MEAL_HIGH:
            case AFTER_MEAL_LOW:
            case AFTER_MEAL_HIGH:
                return AnalyticsEventAction.TARGET_RANGE_UPDATED;
            case ERROR:
                return AnalyticsEventAction.METER_CONNECTION_ERROR_OCCURRED;
            case SERVER_SYNC_TIME:
                return AnalyticsEventAction.SERVER_SYNC;
            default:
                break;
        }
        return null;
    }

    /**
     * Convert {@link AnalyticsEventAction} to {@link AnalyticsEventCategory}
     *
     * @param action Any {@link AnalyticsEventAction}
     * @return {@link AnalyticsEventCategory} for given action
     */
    public static AnalyticsEventCategory toAnalyticsCategory(AnalyticsEventAction action) {
        // Same rules as toAnalyticsAction: a null action throws and an unlisted one yields null.
        switch (action) {
            case BG_RECORD_SYNCED:
            case TARGET_RANGE_RECEIVED:
            case TARGET_RANGE_UPDATED:
            case SERVER_SYNC:
                return AnalyticsEventCategory.BLOOD_GLUCOSE;
            case METER_PAIRED:
            case FIRMWARE_VERSION_RECEIVED:
                return AnalyticsEventCategory.METER_INFO;
            case METER_CONNECTED:
            case METER_DISCONNECTED:
            case BLUETOOTH_MANAGER_STATE_UPDATED:
            case METER_CONNECTION_ERROR_OCCURRED:
                return AnalyticsEventCategory.BLUETOOTH;
            default:
                break;
        }
        return null;
    }

    /**
     * Unlike the other two methods, an unmatched label gives the literal string Invalid category
     * instead of null, while a null label still throws. Example: UUID maps to DEVICE_INFO, whose
     * getEventCategoryString result is returned.
     */
    public static String toGaCategoryString(GAEventLabel gaEventLabel) {
        GAEventCategory gaEventCategory;
        switch (gaEventLabel) {
            case EVENT_CLIENT_NAME:
            case EVENT_BUNDLE_ID:
            case EVENT_MCK_VERSION:
                gaEventCategory = GAEventCategory.APP_INFO;
                break;
            case EVENT_DEVICE_OS:
            case EVENT_OS_VERSION:
            case EVENT_DEVICE_MODEL:
            case UUID:
                gaEventCategory = GAEventCategory.DEVICE_INFO;
                break;
            default:
                return "Invalid category";
        }
        return gaEventCategory.getEventCategoryString();
    }
}

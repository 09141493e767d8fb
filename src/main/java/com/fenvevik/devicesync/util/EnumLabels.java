package com.fenvevik.devicesync.util;

import com.fenvevik.devicesync.enumeration.BloodGlucoseCommentType;
import com.fenvevik.devicesync.enumeration.BloodGlucoseRecordError;
import com.fenvevik.devicesync.enumeration.BloodGlucoseTestType;
import com.fenvevik.devicesync.enumeration.EventTag;
import com.fenvevik.devicesync.enumeration.MealTag;
import com.fenvevik.devicesync.enumeration.OneTouchDeviceManagerState;
import com.fenvevik.devicesync.enumeration.OneTouchDeviceType;
import com.fenvevik.devicesync.enumeration.OneTouchError;

import java.util.ArrayList;

/**
 * A public utility class that holds all the labels that relate to an enum.
 *
 */
public class EnumLabels {

    /**
     * <p>
     * Gets the comment label of the specified {@link BloodGlucoseCommentType}.
     *
     * @param commentType the {@link BloodGlucoseCommentType} to get the label for.
     * @return the label that represents the specified {@link BloodGlucoseCommentType}.
     */
    public static String commentLabel(BloodGlucoseCommentType commentType) {
        // The argument must not be null: a switch on a null enum throws NullPointerException.
        // Every other method here has the same rule.
        switch (commentType) {
            case NOT_ENOUGH_FOOD:
                return "Not Enough Food";
            case TOO_MUCH_FOOD:
                return "Too Much Food";
            case MILD_EXERCISE:
                return "Mild Exercise";
            case HARD_EXERCISE:
                return "Hard Exercise";
            case MEDICATION:
                return "Medication";
            case STRESS:
                return "Stress";
            case ILLNESS:
                return "Illness";
            case FEEL_HYPO:
                return "Feel Hypo";
            case MENSES:
                return "Menses";
            case VACATION:
                return "Vacation";
            case OTHER:
                return "Other";
            // Any constant not listed above gets "No Comment", so a new comment type shows this
            // label until a case is added.
            default:
                return "No Comment";
        }
    }

    /**
     * <p>
     * Gets the label associated with the specified {@link BloodGlucoseRecordError}.
     *
     * @param recordError the {@link BloodGlucoseRecordError} to get the label for.
     * @return the label that represents the specified {@link BloodGlucoseRecordError}.
     */
    public static String recordErrorLabel(BloodGlucoseRecordError recordError) {
        switch (recordError) {
            case NO_ERROR:
                return "No Error";
            case HIGH_GLUCOSE:
                return "High Glucose";
            case LOW_GLUCOSE:
                return "Low Glucose";
            // A constant not listed gives the same label as NO_ERROR, so the label alone cannot
            // tell the two apart.
            default:
                return "No Error";
        }
    }

    /**
     * <p>
     * Gets the test type label that represents the specified {@link BloodGlucoseTestType}.
     *
     * @param testType the {@link BloodGlucoseTestType} to get the label of.
     * @return the blood glucose test type label associated with the specified {@link BloodGlucoseTestType}.
     */
    public static String testTypeLabel(BloodGlucoseTestType testType) {
        switch (testType) {
            case BLOOD_TEST:
                return "Blood Test";
            case CONTROL_SOLUTION:
                return "Control Solution";
            // Unlike most methods here, an unlisted test type gives null, so callers must handle a
            // null label.
            default:
                return null;
        }
    }

    /**
     * <p>
     * Gets the meal label that represents the specified {@link MealTag}
     *
     * @param mealTag the {@link MealTag} to get the label of.
     * @return the label that represents the specified {@link MealTag}
     */
    public static String mealTagLabel(MealTag mealTag) {
        switch (mealTag) {
            case PRE_MEAL:
                return "Pre Meal";
            case POST_MEAL:
                return "Post Meal";
            case FASTING:
                return "Fasting";
            case BEDTIME:
                return "Bedtime";
            default:
                return "No Tag";
        }
    }

    /**
     * <p>
     * Gets the state label that represents the specified {@link OneTouchDeviceManagerState}
     *
     * @param managerState the {@link OneTouchDeviceManagerState} to get the label of.
     * @return the label that represents the specified {@link OneTouchDeviceManagerState}.
     */
    public static String managerStateLabel(OneTouchDeviceManagerState managerState) {
        switch (managerState) {
            case NOT_READY:
                return "Not Ready";
            case READY:
                return "Ready";
            case BLUETOOTH_OFF:
                return "Bluetooth Off";
            case BLUETOOTH_NOT_SUPPORTED:
                return "Bluetooth Not Supported";
            // An unlisted state gives null rather than a placeholder label.
            default:
                return null;
        }
    }

    /**
     * <p>
     * Gets the device type label that represents the specified {@link OneTouchDeviceType}
     *
     * @param deviceType the {@link OneTouchDeviceType} to get the label of.
     * @return the label that represents the specified {@link OneTouchDeviceType}.
     */
    public static String deviceTypeLabel(OneTouchDeviceType deviceType) {
        switch (deviceType) {
            case VERIO_FLEX:
                return "Vario Flex";
            case SELECT_PLUS_FLEX:
                return "Select Plus Flex";
            case ULTRA_PLUS_FLEX:
                return "Ultra Plus Flex";
            case VERIO_REFLECT:
                return "Vario Reflect";
            case ULTRA_PLUS_REFLECT:
                return "Ultra Plus Reflect";
            // A device type not listed above is labelled "Unknown".
            default:
                return "Unknown";
        }
    }

    /**
     * <p>
     * Gets the error label that represents the specified {@link OneTouchError}
     *
     * @param error the {@link OneTouchError} to get the label of.
     * @return the label that represents the specified {@link OneTouchError}
     */
    public static String oneTouchErrorLabel(OneTouchError error) {
        switch (error) {
            case MANAGER_NOT_READY:
                return "Manager Not Ready";
            case BLUETOOTH_OFF:
                return "Bluetooth Off";
            case BLUETOOTH_NOT_SUPPORTED:
                return "Bluetooth Not Supported";
            case DEVICE_NOT_PAIRED:
                return "Device Not Paired";
            case FAILED_TO_CONNECT:
                return "Failed To Connect";
            case OPERATION_FAILED:
                return "Operation Failed";
            case OPERATION_TIMED_OUT:
                return "Operation Timed Out";
            case INSUFFICIENT_POWER:
                return "Insufficient Power";
            case INVALID_PARAMETER:
                return "Invalid Parameter";
            case OPERATION_NOT_SUPPORTED_BY_DEVICE:
                return "Operation Not Supported By Device";
            // An unlisted error gets "No Error", the same text a caller might show for no failure
            // at all.
            default:
                return "No Error";
        }
    }

    /**
     * Only used by eventTagLabels. A tag not listed below is labelled "No Tag".
     */
    private static String eventTagLabel(EventTag eventTag) {

        switch(eventTag) {
            case CARBS:
                return "Carbs";

            case STRESS:
                return "Stress";

            case ILLNESS:
                return "Illness";

            case MEDICINE:
                return "Medicine";

            case EXERCISE:
                return "Exercise";

            case MOOD:
                return "Mood";

            case GLUCOSE:
                return "Glucose";

            case INSULIN:
                return "Insulin";

            default:
                return "No Tag";
        }
    }

    /**
     * Maps each tag in order, one label per tag. Duplicates are kept, an empty list gives an empty
     * list, and a null list throws NullPointerException.
     */
    public static ArrayList<String> eventTagLabels(ArrayList<EventTag> eventTags) {

        ArrayList<String> labels = new ArrayList<>();

        for (EventTag eventTag : eventTags)
            labels.add(EnumLabels.eventTagLabel(eventTag));

        return labels;
    }
}

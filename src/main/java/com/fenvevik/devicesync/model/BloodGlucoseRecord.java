package com.fenvevik.devicesync.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvevik.devicesync.enumeration.BloodGlucoseCommentType;
import com.fenvevik.devicesync.enumeration.BloodGlucoseRecordError;
import com.fenvevik.devicesync.enumeration.BloodGlucoseTestType;
import com.fenvevik.devicesync.enumeration.EventTag;
import com.fenvevik.devicesync.enumeration.MealTag;
import com.fenvevik.devicesync.enumeration.MeterErrorType;

import java.util.ArrayList;

/**
 * <p>
 * A class that represents data associated with a specific blood glucose value.
 *
 */
public class BloodGlucoseRecord implements Parcelable {

    /**
     * Rebuilds a record from a parcel written by writeToParcel.
     */
    public static final Parcelable.Creator<BloodGlucoseRecord> CREATOR = new Creator<BloodGlucoseRecord>() {

        @Override
        public BloodGlucoseRecord createFromParcel(Parcel source) {
            return new BloodGlucoseRecord(source);
        }

        @Override
        public BloodGlucoseRecord[] newArray(int size) {
            return new BloodGlucoseRecord[size];
        }
    };


    private final int mAnchor;
    private final int mBatteryLevel;
    private final BloodGlucoseCommentType mComment;
    private final long mDate;
    private final MeterErrorType mDeviceError;
    private final boolean mIsCorrupted;
    private final MealTag mMealTag;
    private final BloodGlucoseTestType mTestType;
    private final BloodGlucoseValue mValue;
    private final ArrayList<EventTag> mEventTags;

    /**
     * Reads must follow the exact order and types of writeToParcel. Enums travel as ordinals and
     * event tags as a one-byte mask.
     */
    private BloodGlucoseRecord(Parcel parcel) {

        mValue = parcel.readParcelable(BloodGlucoseValue.class.getClassLoader());
        mDate = parcel.readLong();
        mTestType = BloodGlucoseTestType.values()[parcel.readInt()];
        mMealTag = MealTag.values()[parcel.readInt()];
        mComment = BloodGlucoseCommentType.values()[parcel.readInt()];
        mBatteryLevel = parcel.readInt();
        mDeviceError = MeterErrorType.values()[parcel.readInt()];
        mIsCorrupted = parcel.readByte() != 0;
        mAnchor = parcel.readInt();
        mEventTags = EventTag.fromBitmask(parcel.readByte());
    }

    /**
     * Event tags are decoded from the mask once, here, and kept as a list.
     */
    BloodGlucoseRecord(BloodGlucoseValue value, long date, BloodGlucoseTestType testType, MealTag mealTag, BloodGlucoseCommentType comment,
                       int batteryLevel, MeterErrorType deviceError, boolean isCorrupted, int anchor, byte eventTagMask) {
        mValue = value;
        mDate = date;
        mTestType = testType;
        mMealTag = mealTag;
        mComment = comment;
        mBatteryLevel = batteryLevel;
        mDeviceError = deviceError;
        mIsCorrupted = isCorrupted;
        mAnchor = anchor;
        mEventTags = EventTag.fromBitmask(eventTagMask);
    }

    @Override
    public int describeContents() {
        return 0;
    }

   /**
   * Gets the index of the record relative to the other records in the collection it came from.
   *
   * @return the index of the record relative to the other records.
   */
   public int getAnchor() {
      return mAnchor;
   }

    /**
     * <p>
     * Gets the battery level stored with this record, or Integer.MIN_VALUE if none was set.
     *
     * @return the battery level stored with this record.
     */
    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    /**
     * <p>
     * Gets the {@link BloodGlucoseCommentType} stored in the device associated with this record.
     *
     * @return the {@link BloodGlucoseCommentType} stored in the device associated with this record.
     */
    public BloodGlucoseCommentType getComment() {
        return mComment;
    }

    /**
     * <p>
     * Gets the date stored in the device when this record was saved in a {@link OneTouchDevice}.
     *
     * @return the date stored in the device when this record was saved in a {@link OneTouchDevice}.
     */
    public long getDate() {
        return mDate;
    }

    /**
     * <p>
     * Gets a possible recorded error within this record, or {@link BloodGlucoseRecordError#NO_ERROR}.
     *
     * @return a possible recorded {@link BloodGlucoseRecordError}.
     */
    public BloodGlucoseRecordError getError() {
        // Device errors take priority over the value checks. A value of -1 means a warning (see
        // getValue), so it is excluded from the low range. Examples: 15 gives LOW_GLUCOSE, 601
        // gives HIGH_GLUCOSE, and 20 to 600 give NO_ERROR.
        BloodGlucoseRecordError error = BloodGlucoseRecordError.NO_ERROR;

        if (mDeviceError == MeterErrorType.HIGH_GLUCOSE) {
            error = BloodGlucoseRecordError.HIGH_GLUCOSE;
        } else if (mDeviceError == MeterErrorType.LOW_GLUCOSE) {
            error = BloodGlucoseRecordError.LOW_GLUCOSE;
        } else if ((getValue() > -1) && (getValue() < 20)) {
            error = BloodGlucoseRecordError.LOW_GLUCOSE;
        } else if (getValue() > 600) {
            error = BloodGlucoseRecordError.HIGH_GLUCOSE;
        }

        return error;
    }

    /**
     * Gets the {@link EventTag}s that are associated with this glucose reading.
     */
    public ArrayList<EventTag> getEventTags() {
        return mEventTags;
    }

    /**
     * Gets the {@link EventTag}s that are associated with this glucose reading as a String.
     */
    public String getEventTagsAsString() {
        return EventTag.toDisplayString(mEventTags);
    }

    /**
     * <p>
     * Gets the meal tag stored in the device associated with this record.
     *
     * @return the meal tag stored in the device associated with this record.
     */
    public MealTag getMealTag() {
        return mMealTag;
    }

    /**
     * <p>
     * Gets the test type stored in the device associated with this record.
     *
     * @return the test type stored in the device associated with this record.
     */
    public BloodGlucoseTestType getTestType() {
        return mTestType;
    }

    /**
     * <p>
     * Gets the raw blood glucose value stored in the device associated with this record.
     * <p>
     * This returns -1 if the device error stored with this record is a warning.
     *
     * @return the raw blood glucose value or -1 if the device error is a warning.
     */
    public int getValue() {
        // A null device error counts as no warning. In that case mValue must be set, or this
        // throws NullPointerException.
        if ((mDeviceError != null) && mDeviceError.isWarning()) {
            return -1;
        } else {
            return mValue.getRawValue();
        }
    }

    /**
     * <p>
     * Determines whether or not the data within this record is corrupted.
     *
     * @return true if the data within this record is corrupted or false.
     */
    public boolean isCorrupted() {
        return mIsCorrupted;
    }

    /**
     * Order must match the parcel constructor. The comment, test type, meal tag and device error
     * must be non-null, because ordinal() is called on each of them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeParcelable(mValue, flags);
        dest.writeLong(mDate);
        dest.writeInt(mTestType.ordinal());
        dest.writeInt(mMealTag.ordinal());
        dest.writeInt(mComment.ordinal());
        dest.writeInt(mBatteryLevel);
        dest.writeInt(mDeviceError.ordinal());
        dest.writeByte((byte) (mIsCorrupted ? 1 : 0));
        dest.writeInt(mAnchor);
        // The tag list is packed back into a single byte, matching the readByte in the
        // constructor.
        dest.writeByte(EventTag.toBitmask(mEventTags));
    }
}

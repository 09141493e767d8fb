/*
 * Accumulates data for one interval. The add methods append BookData and DiabRecord entries to two
 * lists and add to running totals for fast units, slow units, picCount and count. The no-argument
 * constructor starts everything empty or zero through the default-argument constructor; callers
 * then feed in entries and read the totals through the getters. equals and hashCode cover every
 * field, so each add call changes an instance's equality and hash.
 */
package com.fenbedex.fenbedex.book;

import com.fenbedex.fenbedex.models.datas.DiabRecord;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class BookIntervalData {
    private final List<BookData> datas;
    private final List<DiabRecord> detailDatas;
    private float fastUnits;
    private float slowUnits;
    private int picCount;
    private int count;

    public final void addData(BookData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // The lists must accept add. An unmodifiable list passed to the six-argument constructor
        // makes this throw UnsupportedOperationException.
        this.datas.add(data);
    }

    public final void addDetailData(DiabRecord detailData) {
        Intrinsics.checkNotNullParameter(detailData, "detailData");
        this.detailDatas.add(detailData);
    }

    public final void addFastUnits(float units) {
        // The total is a plain running sum with no range check, so negative units subtract from
        // it.
        this.fastUnits += units;
    }

    public final void addCount(int amount) {
        this.count += amount;
    }

    public final void addPicCount(int amount) {
        this.picCount += amount;
    }

    public final void addSlowUnits(float units) {
        this.slowUnits += units;
    }

    // Fast units rounded to two decimals.
    public final float getFastUnitsRounded() {
        // Scales by 100 in double, rounds to the nearest whole number and scales back. For
        // example, 2.346f becomes 234.59999…, rounds to 235 and returns 2.35. Only fast units have
        // a rounded getter; getSlowUnits returns the raw sum.
        return (float)((double)Math.round((double)this.fastUnits * 100.0D) / 100.0D);
    }

    public final int getCount() {
        return this.count;
    }

    public BookIntervalData(List<BookData> mDatas, List<DiabRecord> mDetailDatas, float mFastU, float mSlowU, int picCount, int g) {
        Intrinsics.checkNotNullParameter(mDatas, "mDatas");
        Intrinsics.checkNotNullParameter(mDetailDatas, "mDetailDatas");
        this.datas = mDatas;
        this.detailDatas = mDetailDatas;
        this.fastUnits = mFastU;
        this.slowUnits = mSlowU;
        this.picCount = picCount;
        this.count = g;
    }

    // Default-argument constructor: each set bit of the mask selects the default value of that argument.
    public BookIntervalData(List datas, List detailDatas,
                            float fastU, float slowU, int picCount, int g, int $mask, DefaultConstructorMarker $constructor_marker) {
        // Defaulted lists are fresh ArrayLists, so each such instance owns lists that addData and
        // addDetailData can grow. The slowU test is written with == 0 but selects the same way as
        // the other five.
        this(($mask & 1) != 0 ? new ArrayList() : datas,
                ($mask & 2) != 0 ? new ArrayList() : detailDatas,
                ($mask & 4) != 0 ? 0.0F : fastU,
                ($mask & 8) == 0 ? slowU : 0.0F,
                ($mask & 16) != 0 ? 0 : picCount,
                ($mask & 32) != 0 ? 0 : g);
    }
    public final List<BookData> getDatas() {
    return this.datas;
}
    public final List<DiabRecord> getDetailDatas() {
        return this.detailDatas;
    }
    public final int getPicCount() {
        return this.picCount;
    }
    public final float getSlowUnits() {
        return this.slowUnits;
    }
    public BookIntervalData() {
        // Mask 63 is 1+2+4+8+16+32, so all six bits are set and every argument takes its default;
        // the null lists passed here are never stored.
        this((List)null, (List)null, 0.0F, 0.0F, 0, 0, 63, (DefaultConstructorMarker)null);
    }
    @Override
        public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else {
            // Float.compare treats NaN as equal to NaN and 0.0F as different from -0.0F, matching
            // the floatToIntBits values that hashCode uses.
            return !(other instanceof BookIntervalData)
                ? false
                : (!Intrinsics.areEqual(this.datas, ((BookIntervalData) other).datas)
                    ? false
                    : (!Intrinsics.areEqual(this.detailDatas, ((BookIntervalData) other).detailDatas)
                        ? false
                        : (Float.compare(this.fastUnits, ((BookIntervalData) other).fastUnits) != 0
                            ? false
                            : (Float.compare(this.slowUnits, ((BookIntervalData) other).slowUnits) != 0
                                ? false
                                : (this.picCount != ((BookIntervalData) other).picCount
                                    ? false
                                    : this.count == ((BookIntervalData) other).count)))));
         }
      }

      @Override
        public int hashCode() {
         int result = (this.datas != null ? this.datas.hashCode() : 0) * 31;
         result += this.detailDatas != null ? this.detailDatas.hashCode() : 0;
         result = (result * 31 + Float.floatToIntBits(this.fastUnits)) * 31 + Float.floatToIntBits(this.slowUnits);
         result = (result * 31 + this.picCount) * 31 + this.count;
         return result;
      }

      @Override
        public String toString() {
         return "BookIntervalData(mDatas=" + this.datas + ", mDetailDatas=" + this.detailDatas + ", mFastU=" + this.fastUnits + ", slowU=" +
          this.slowUnits + ", picCount=" + this.picCount + ", g=" + this.count + ")";
      }
}

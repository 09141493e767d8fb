/*
 * Groups a list of BookData summaries and a list of DiabRecord details under a numeric id. Both
 * lists are stored as given, not copied. Later changes to the caller's lists show up here and
 * change the results of equals and hashCode.
 */
package com.fenbedex.fenbedex.book;

import com.fenbedex.fenbedex.models.datas.DiabRecord;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class BookExpandableData {
    private final long id;
    private final List<BookData> datas;
    private List<DiabRecord> detailDatas;

    public final List<BookData> getDatas() {
        return this.datas;
    }

    public final List<DiabRecord> getDetailDatas() {
        return this.detailDatas;
    }

    public BookExpandableData(long id, List<BookData> datas, List<DiabRecord> detailDatas) {
        // Null lists are rejected here, so for instances built by this constructor the null checks
        // in hashCode never take their zero branch.
        Intrinsics.checkNotNullParameter(datas, "datas");
        Intrinsics.checkNotNullParameter(detailDatas, "detailDatas");
        this.id = id;
        this.datas = datas;
        this.detailDatas = detailDatas;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            return !(other instanceof BookExpandableData)
                    ? false
                    : (this.id != ((BookExpandableData) other).id
                    ? false
                    : (!Intrinsics.areEqual(this.datas, ((BookExpandableData) other).datas)
                    ? false
                    : Intrinsics.areEqual(this.detailDatas, ((BookExpandableData) other).detailDatas)));
        }
    }

    @Override
    public int hashCode() {
        long idValue = this.id;
        // Folds the 64-bit id into an int as Long.hashCode does: id 1L<<32 xor its high half 1
        // gives 4294967297, which truncates to 1.
        int result = (int)(idValue ^ idValue >>> 32);
        List<BookData> dataList = this.datas;
        result = result * 31 + (dataList != null ? dataList.hashCode() : 0);
        List<DiabRecord> detailList = this.detailDatas;
        result = result * 31 + (detailList != null ? detailList.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BookExpandableData(id=" + this.id + ", datas=" + this.datas + ", detailDatas=" + this.detailDatas + ")";
    }
}

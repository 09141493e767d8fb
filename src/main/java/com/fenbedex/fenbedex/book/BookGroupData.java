/*
 * Pairs a date string with the BookExpandableData entries listed under it, plus an expanded flag
 * the caller toggles. Only the date and the list take part in equals and hashCode, so expanding or
 * collapsing a group never changes its equality.
 */
package com.fenbedex.fenbedex.book;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class BookGroupData {
  private final String date;
  private final List<BookExpandableData> dataList;
  private boolean expanded;

  public BookGroupData(String date, List<BookExpandableData> dataList) {
   // Nulls are rejected for both arguments. The list is kept by reference, so items the caller
   // adds later show up here.
   Intrinsics.checkNotNullParameter(date, "date");
   Intrinsics.checkNotNullParameter(dataList, "dataList");
   this.date = date;
   this.dataList = dataList;
}

  public final List<BookExpandableData> getDataList() {
     return this.dataList;
  }

  public final String getDate() {
   return this.date;
}

  public final boolean isExpanded() {
      return this.expanded;
  }

  public final void setExpanded(boolean expanded) {
      this.expanded = expanded;
  }

   @Override
   public int hashCode() {
   String text = this.date;
   // The date's hash times 31, plus the list's hash: the same two fields that equals compares.
   int result = (text != null ? text.hashCode() : 0) * 31;
   List<BookExpandableData> list = this.dataList;
   result += list != null ? list.hashCode() : 0;
   return result;
}

   @Override
   public boolean equals(Object other) {
   if (this == other) {
      return true;
   } else {
      return !(other instanceof BookGroupData)
          ? false
          : (!Intrinsics.areEqual(this.date, ((BookGroupData) other).date)
              ? false
              : Intrinsics.areEqual(this.dataList, ((BookGroupData) other).dataList));
   }
}

   @Override
   public String toString() {
   return "BookGroupData(date=" + this.date + ", dataList=" + this.dataList + ")";
}
}

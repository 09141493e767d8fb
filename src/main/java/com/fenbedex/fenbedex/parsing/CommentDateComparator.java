/*
 * Orders FeedEntry comments by their Date in ascending order, and CommentParser sorts with its
 * singleton.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.e.g.FeedEntry;

import java.util.Comparator;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

// oldest comments first
final class CommentDateComparator<T> implements Comparator<FeedEntry> {

  public static final CommentDateComparator instance = new CommentDateComparator();

  CommentDateComparator() {}

  @Override
  public final int compare(FeedEntry feedEntry1, FeedEntry feedEntry2) {
    Date date = feedEntry1.getDate();
    // Only the first date is null-checked here, and a null second date passed to Date.compareTo
    // also throws.
    Intrinsics.checkNotNull(date);
    return date.compareTo(feedEntry2.getDate());
  }
}

/*
 * Orders Post objects newest first for PostFeedParser by swapping the operands. For an earlier A
 * and a later B, compare(A, B) is B's date compared to A's, which is positive, so A sorts after B.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.e.g.Post;

import java.util.Comparator;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

// newest posts first
final class PostDateComparator<T> implements Comparator<Post> {

  public static final PostDateComparator instance = new PostDateComparator();

  PostDateComparator() {}

  @Override
  public final int compare(Post feedEntry1, Post feedEntry2) {
    Date date = feedEntry2.getDate();
    Intrinsics.checkNotNull(date);
    return date.compareTo(feedEntry1.getDate());
  }
}

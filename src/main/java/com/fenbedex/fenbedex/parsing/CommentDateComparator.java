package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.model.feed.Comment;

import java.util.Comparator;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

// oldest comments first
final class CommentDateComparator<T> implements Comparator<Comment> {

  public static final CommentDateComparator instance = new CommentDateComparator();

  CommentDateComparator() {}

  @Override
  public final int compare(Comment feedEntry1, Comment feedEntry2) {
    Date date = feedEntry1.getDate();
    Intrinsics.checkNotNull(date);
    return date.compareTo(feedEntry2.getDate());
  }
}

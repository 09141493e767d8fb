package com.fenbedex.fenbedex.monogram;

import java.util.Date;

/**
 * The edges of the one-hour window around a record's time.
 */
public final class DateUtils {
  private static final long HOUR = 3600000L;

  public static Date getEarlierTime(Date date) {
    return new Date(date.getTime() - HOUR);
  }

  public static Date getLaterTime(Date date) {
    return new Date(date.getTime() + HOUR);
  }
}

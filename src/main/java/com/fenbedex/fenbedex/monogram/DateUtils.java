package com.fenbedex.fenbedex.monogram;

import java.util.Calendar;
import java.util.Date;

/**
 * The day's edges around a record's time: the last second of the day before (23:59:59) and the
 * first moment of the day after (00:00:00). The logbook compares their times of day with the
 * record's to place night records before breakfast or late in the evening.
 */
public final class DateUtils {

  public static Date getEarlierTime(Date date) {
    Calendar day = startOfDay(date);
    day.add(Calendar.SECOND, -1);
    return day.getTime();
  }

  public static Date getLaterTime(Date date) {
    Calendar day = startOfDay(date);
    day.add(Calendar.DATE, 1);
    return day.getTime();
  }

  private static Calendar startOfDay(Date date) {
    Calendar day = Calendar.getInstance();
    day.setTime(date);
    day.set(Calendar.HOUR_OF_DAY, 0);
    day.set(Calendar.MINUTE, 0);
    day.set(Calendar.SECOND, 0);
    day.set(Calendar.MILLISECOND, 0);
    return day;
  }
}

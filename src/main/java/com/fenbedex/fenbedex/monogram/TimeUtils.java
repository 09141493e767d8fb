/*
 * Time helpers. Parsing uses the default locale and time zone and returns -1 when the text does
 * not match the pattern.
 */
package com.fenbedex.fenbedex.monogram;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeUtils {

  public static final long parseTimeMillis(String pattern, String stringTime) {
    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    try {
      Date d = sdf.parse(stringTime);
      return d.getTime();
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return -1L;
  }

  public static final long currentTimeMillis() {
    return System.currentTimeMillis();
  }

  public static final long currentTimeSeconds() {
    // Integer division truncates to whole seconds.
    return currentTimeMillis() / 1000;
  }
}

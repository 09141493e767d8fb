/*
 * Returns language-country from the first user locale on API 24 and later, otherwise from the
 * default locale. An empty country leaves a trailing dash, such as "en-".
 */
package com.fenbedex.fenbedex.monogram;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * @return language-country, example: en-US
 */

public final class LocaleUtils {

  public static final String getLocaleTag() {
    Locale locale;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      locale = LocaleList.getDefault().get(0);
    } else {
      locale = Locale.getDefault();
    }
    return locale.getLanguage() + "-" + locale.getCountry();
  }
}

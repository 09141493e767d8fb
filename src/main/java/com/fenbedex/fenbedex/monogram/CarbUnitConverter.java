/*
 * Converts carb amounts between whole grams, which is the stored form, and the user's CarbUnit.
 * Grammes pass through unchanged, ex values are grams divided by 15, and any other unit gives 0 or
 * an empty string.
 */
package com.fenbedex.fenbedex.monogram;

import com.fenbedex.fenbedex.manager.AppState.CarbUnit;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Converter for users measures of carbs
 */

public final class CarbUnitConverter {

  /**
   * For ex, the quotient is rounded to one decimal with DecimalFormat and parsed back. For
   * example, 40 g gives 2.666…, which is formatted as "2.7" and returned as 2.7f.
   */
  public static final float gramsToUnit(int carbs, CarbUnit unit) {
    if (unit == CarbUnit.grammes) {
      return carbs;
    } else if (unit == CarbUnit.ex) {
      DecimalFormat df = new DecimalFormat("##.0");
      DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
      // Forcing '.' as the separator keeps the text parseable by Float.parseFloat in locales that
      // use a comma. Values under 1 come out like ".5", which still parses.
      otherSymbols.setDecimalSeparator('.');
      df.setDecimalFormatSymbols(otherSymbols);
      String donFormated = df.format((double) carbs / 15f);
      return Float.parseFloat(donFormated);
    } else return 0f;
  }

  public static final int unitToGrams(float carbs, CarbUnit unit) {
    // Zero returns 0 for any unit. Grammes truncates, so 12.9 becomes 12, while ex rounds carbs
    // times 15 to the nearest int.
    if (carbs == .0f) return 0;
    if (unit == CarbUnit.grammes) {
      return (int) carbs;
    } else if (unit == CarbUnit.ex) {
      return kotlin.math.MathKt.roundToInt(carbs * 15);
    } else return 0;
  }

  public static final String formatCarbs(int grams, CarbUnit userCarbUnit) {
    if (userCarbUnit == CarbUnit.grammes) {
      return String.valueOf(grams);
    } else if (userCarbUnit == CarbUnit.ex) {
      float converted = gramsToUnit(grams, userCarbUnit);
      if (converted - ((int) converted) > 0) {
      }
      return String.valueOf(converted);
    } else return "";
  }

  public static int convertToStorage(float carbs, CarbUnit unit) { return unitToGrams(carbs, unit); }
  public static int toGrams(float carbs, CarbUnit unit) { return unitToGrams(carbs, unit); }
  public static float convertFromStorage(int carbs, CarbUnit unit) { return gramsToUnit(carbs, unit); }
  public static String format(int grams, CarbUnit unit) { return formatCarbs(grams, unit); }
}

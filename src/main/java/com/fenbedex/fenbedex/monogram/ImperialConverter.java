/*
 * Static metric-to-imperial helpers for BMI, weight and height; the height split goes through the
 * INSTANCE method and FeetInches.
 */
package com.fenbedex.fenbedex.monogram;

import java.util.Arrays;
import java.util.Locale;

/**
 * Convert kg to lbs and cm to feet inches
 */
public final class ImperialConverter {

  public static final ImperialConverter INSTANCE = new ImperialConverter();

  private ImperialConverter() {
  }

  public static final float calculateBmi(float heightCm, float weightKg) {
    // Weight over height in metres squared, rounded to one decimal: 180 cm and 75 kg give 23.148,
    // then 23.1.
    return Math.round(weightKg / Math.pow((double) heightCm / 100, 2.0) * 10.0f) / 10.0f;
  }

  public static final float kgToLbs(float kg) {
    // Math.round yields whole pounds, so 70 kg becomes 154.
    return Math.round(kg * 2.2046);
  }

  public static final float lbsToKg(float lbs) {
    return Math.round(lbs / 2.2046);
  }

  public static final String cmToFeetInches(float cm) {
    FeetInches feetInches = INSTANCE.cmToFeetAndInches(cm);
    Locale systemLocale = Locale.getDefault();
    String format = "%1$d'%2$d\"";
    Object[] objects = {feetInches.getFeet(), feetInches.getInches()};
    String result = String.format(systemLocale, format, Arrays.copyOf(objects, objects.length));
    return result;
  }

  public final FeetInches cmToFeetAndInches(float cm) {
    // 180 cm gives 5 ft with 27.6 cm left, which is 10.87 in, rounded to 10.9 and then truncated
    // to 10, so cmToFeetInches shows 5'10".
    int feet = (int) (cm / 30.48d);
    int inches = (int) (Math.round(10.0f * ((cm % (30.48d)) / 2.54d)) / 10.0f);
    return new FeetInches(feet, inches);
  }

  public final float feetInchesToCm(int feet, int inches) {
    return Math.round(10.0f * ((feet * (30.48d)) + (inches * 2.54d))) / 10.0f;
  }

  public static float kilogramsToPounds(float kg) { return kgToLbs(kg); }
}

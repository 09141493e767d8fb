/*
 * Holds a length split into whole feet and inches, as returned by
 * ImperialConverter.cmToFeetAndInches; the fields are set only by the constructor.
 */
package com.fenbedex.fenbedex.monogram;

public final class FeetInches {

  private int feet;
  private int inches;

  /**
   * Constructs feet and inches
   */
  public FeetInches(int feet, int inches) {
    this.feet = feet;
    this.inches = inches;
  }

  public final int getFeet() {
    return feet;
  }

  public final int getInches() {
    return inches;
  }
}

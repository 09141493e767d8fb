/*
 * Holds one book entry as a raw numeric string with its unit, plus a label and a selection flag
 * that callers set later. formatValue turns the raw string into display text. equals, hashCode and
 * toString use only the value and unit, so changes to the label or selection never affect them.
 */
package com.fenbedex.fenbedex.book;

import kotlin.jvm.internal.Intrinsics;

public final class BookData {
  private String value;
  private String unit;
  private String label;
  /**
   * Mutable and left out of equals and hashCode, so toggling it keeps an instance's place in sets
   * and maps.
   */
  private boolean selected;

  public final boolean isSelected() {
        return this.selected;
    }
  public final String getLabel() {
        return this.label;
    }

  public final String getUnit() {
        return this.unit;
    }

  // Whole numbers are shown without decimals; an unparsable value gives "".
  public final String formatValue() {
   String formatted = "";

     try {
        Float valF = Float.valueOf(value);
        StringBuilder builder;
        // Any non-zero difference marks a fraction, so "-2.5" shows "-2.5" and "2.5" shows "2.5".
        if (Math.abs(valF - (float)valF.intValue()) > 0) {
           builder = new StringBuilder();
           builder.append(String.valueOf(valF.floatValue()));
        } else {
           builder = new StringBuilder();
           Intrinsics.checkNotNullExpressionValue(valF, "valF");
           // Math.round(float) returns an int, so "4.0" shows "4". "NaN" also lands here: its
           // difference is NaN and fails the > 0 test, and it rounds to "0".
           builder.append(String.valueOf(Math.round(valF.floatValue())));
        }
        formatted = builder.append("").toString();
     } catch (Exception e) {
     }

     return formatted;
  }

   public final void setSelected(boolean selected) {
        this.selected = selected;
    }

   public BookData(String mValue, String unit) {
        Intrinsics.checkNotNullParameter(mValue, "mValue");
        Intrinsics.checkNotNullParameter(unit, "unit");
        this.value = mValue;
        this.unit = unit;
    }

   @Override
    public boolean equals(Object other) {
     if (this == other) {
        return true;
     } else {
        return !(other instanceof BookData)
            ? false
            : (!Intrinsics.areEqual(this.value, ((BookData) other).value)
                ? false
                : Intrinsics.areEqual(this.unit, ((BookData) other).unit));
     }
   }

   public final void setLabel(String label) {
        this.label = label;
    }

   @Override
    public int hashCode() {
     String text = this.value;
     // The value's hash times 31, plus the unit's hash. For example, value "a" (97) and unit "b"
     // (98) give 97*31 + 98 = 3105.
     int result = (text != null ? text.hashCode() : 0) * 31;
     text = this.unit;
     result += text != null ? text.hashCode() : 0;
     return result;
  }

   @Override
    public String toString() {
     return "BookData(mValue=" + this.value + ", unit=" + this.unit + ")";
  }
}

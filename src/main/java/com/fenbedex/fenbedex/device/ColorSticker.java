/*
 * Immutable red, green and blue integers with value equality. Each channel has two getters that
 * return the same field, such as getRed and getRedChannel. No range is enforced, so values outside
 * 0 to 255 are kept as given.
 */
package com.fenbedex.fenbedex.device;

public final class ColorSticker {
  private int red;
  private int green;
  private int blue;
  public final int getRed() {
      return this.red;
  }
  
  public final int getGreen() {
       return this.green;
  }
  
  public final int getBlue() {
      return this.blue;
  }
  public ColorSticker(int red, int green, int blue) {
         this.red = red;
         this.green = green;
         this.blue = blue;
     }

  public final int getBlueChannel() {
          return this.blue;
      }

  public final int getGreenChannel() {
          return this.green;
      }

  @Override
   public boolean equals(Object other) {
    if (this == other) {
       return true;
    } else {
       return !(other instanceof ColorSticker)
           ? false
           : (!(this.red == ((ColorSticker) other).red)
               ? false
               : (!(this.green == ((ColorSticker) other).green)
                   ? false
                   : this.blue == ((ColorSticker) other).blue));
    }
  }

    public final int getRedChannel() {
        return this.red;
    }

  @Override
  public int hashCode() {
     // Combines the channels as (red*31 + green)*31 + blue. For example, (1, 2, 3) gives 33*31 + 3
     // = 1026.
     int result = this.red;
     result = result * 31 + this.green;
     result = result * 31 + this.blue;
     return result;
  }

  @Override
   public String toString() {
     return "ColorSticker(red=" + this.red + ", green=" + this.green + ", blue=" + this.blue + ")";
  }
}

/*
 * Serializable, mutable record of a device: an id string, a DeviceType, a Product and a sticker
 * color string. The four-argument constructor stores whatever it is given, nulls included, and
 * setters can later replace each field. equals, hashCode and toString cover all four fields.
 * Changing any of them while an instance sits in a hash-based collection leaves it filed under its
 * old hash.
 */
package com.fenbedex.fenbedex.device;

import com.fenbedex.fenbedex.e.h.Product;
import com.fenbedex.fenbedex.manager.AppState.DeviceType;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class DiabDevice implements Serializable {
  private String id;
  private DeviceType type;
  /**
   * Java serialization writes this field, so a non-null Product must itself be serializable for an
   * instance to serialize.
   */
  private Product product;
  private String stickerColor;

  public final String getId() {
        return this.id;
    }

  public final Product getProduct() {
        return this.product;
    }

  public final String getStickerColor() {
        return this.stickerColor;
    }

  public final DeviceType getType() {
        return this.type;
    }

  /**
   * No argument is checked for null, so any field may start as null.
   */
  public DiabDevice(String id, DeviceType type, Product product, String stickerColor) {
        this.id = id;
        this.type = type;
        this.product = product;
        this.stickerColor = stickerColor;
    }

  public final void setId(String id) {
        this.id = id;
    }

  @Override
    public boolean equals(Object other) {
     if (this == other) {
        return true;
     } else {
        return !(other instanceof DiabDevice)
            ? false
            : (!Intrinsics.areEqual(this.id, ((DiabDevice) other).id)
                ? false
                : (!Intrinsics.areEqual(this.type, ((DiabDevice) other).type)
                    ? false
                    : (!Intrinsics.areEqual(this.product, ((DiabDevice) other).product)
                        ? false
                        : Intrinsics.areEqual(this.stickerColor, ((DiabDevice) other).stickerColor))));
     }
  }

  public final void setProduct(Product product) {
        this.product = product;
    }

  public final void setStickerColor(String stickerColor) {
        this.stickerColor = stickerColor;
    }

  @Override
    public int hashCode() {
     String text = this.id;
     int result = (text != null ? text.hashCode() : 0) * 31;
     DeviceType deviceType = this.type;
     // Each partial sum is multiplied by 31 before the next field's hash is added, with nulls
     // counting as 0. The result is ((id*31 + type)*31 + product)*31 + stickerColor.
     int partial = (result + (deviceType != null ? deviceType.hashCode() : 0)) * 31;
     Product deviceProduct = this.product;
     result = (partial + (deviceProduct != null ? deviceProduct.hashCode() : 0)) * 31;
     text = this.stickerColor;
     result += text != null ? text.hashCode() : 0;
     return result;
  }

  public final void setType(DeviceType type) {
        this.type = type;
    }

  @Override
    public String toString() {
     return "DiabDevice(id=" + this.id + ", type=" + this.type + ", product=" + this.product + ", stickerColor=" + this.stickerColor + ")";
  }

  public DiabDevice() {
        // Mask 15 sets all four bits, so id becomes "default" and the other three fields stay
        // null.
        this((String)null, (DeviceType)null, (Product)null, (String)null, 15, (DefaultConstructorMarker)null);
    }

  // Default-argument constructor: each set bit of the mask selects the default value of that argument.
  public DiabDevice(String id, DeviceType type, Product product, String stickerColor, int $mask, DefaultConstructorMarker $constructor_marker) {
        this(($mask & 1) != 0 ? "default" : id,
                ($mask & 2) != 0 ? null : type,
                ($mask & 4) != 0 ? null : product,
                ($mask & 8) != 0 ? null : stickerColor);
    }
}

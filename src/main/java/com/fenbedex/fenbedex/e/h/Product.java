/*
 * Serializable base product record with id, name, picture URL, connect type, therapy type and a
 * reference to its Brand; Meter, Pen, Pump and Sensor extend it. It keeps Object's equals and
 * hashCode, so two products with identical fields are still distinct in lists and sets.
 */
package com.fenbedex.fenbedex.e.h;

import com.fenbedex.fenbedex.manager.AppState.TherapyType;

import java.io.Serializable;

public class Product implements Serializable {
    private String connectType;
    private Brand brand;
    private int id;
    private String name;
    private String pictureUrl;
    private TherapyType productType;

    public final Brand getBrand() {
        return this.brand;
    }

    public final String getConnectType() {
        return this.connectType;
    }

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPictureUrl() {
        return this.pictureUrl;
    }

    public final TherapyType getProductType() {
        return this.productType;
    }

    public final void setBrand(Brand brand) {
        this.brand = brand;
    }

    public final void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public final void setProductType(TherapyType therapyType) {
        this.productType = therapyType;
    }

    @Override
    public String toString() {
        // The brand is printed as class name and identity hash rather than through Brand.toString,
        // which prints its products and would come back here without end.
        return "Product{id=" + this.id + ", name='" + this.name + '\'' + ", pictureURL='" + this.pictureUrl + '\'' + ", productType=" + this.productType + ", connectType='" + this.connectType + '\'' + ", brand=" + (this.brand == null ? "null" : this.brand.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this.brand))) + '}';
    }

    /**
     * Aliases: getImageUrl reads pictureUrl, getCode reads id, and getTherapyType and getType both
     * read productType.
     */
    public final String getImageUrl() { return pictureUrl; }
    public final int getCode() { return id; }
    public final TherapyType getTherapyType() { return productType; }
    public final TherapyType getType() { return productType; }
}

package com.fenbedex.fenbedex.models.datas;

import com.fenbedex.fenbedex.e.h.Product;

import java.io.Serializable;

/**
 * A number of insulin units given with a product over a duration (insulin, basal rate, rate).
 */
public abstract class UnitsData implements Serializable {
    private Float nbrUnits;
    private Product product;
    private int duration;

    public Float getNbrUnits() { return nbrUnits; }
    public void setNbrUnits(Float nbrUnits) { this.nbrUnits = nbrUnits; }
    public Float getValue() { return nbrUnits; }
    public Float getDose() { return nbrUnits; }
    public Float getUnits() { return nbrUnits; }
    public Product getProduct() { return product; }
    public void setProduct(Product product) { this.product = product; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
}

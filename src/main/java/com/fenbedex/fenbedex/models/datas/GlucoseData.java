/*
 * Stores a glucose rate as a float together with its product. getRate, getValue and getGlucose all
 * return the same rate, and getProduct, getType and getSource all return the same product.
 */
package com.fenbedex.fenbedex.models.datas;

import com.fenbedex.fenbedex.e.h.Product;

import java.io.Serializable;

/**
 * A glucose measurement (mg/dL) and the product that took it.
 */
public class GlucoseData implements Serializable {
    /**
     * The rate is a primitive, so it reads 0 until setRate is called.
     */
    private float rate;
    private Product product;

    public float getRate() { return rate; }
    public void setRate(float rate) { this.rate = rate; }
    public float getValue() { return rate; }
    public float getGlucose() { return rate; }
    public Product getProduct() { return product; }
    public void setProduct(Product product) { this.product = product; }
    public Product getType() { return product; }
    public Product getSource() { return product; }
}

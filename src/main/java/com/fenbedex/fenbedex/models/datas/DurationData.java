/*
 * Pairs an int value with its product; unlike the Float in UnitsData, this value is a primitive
 * and reads 0 until set.
 */
package com.fenbedex.fenbedex.models.datas;

import com.fenbedex.fenbedex.e.h.Product;

import java.io.Serializable;

public class DurationData implements Serializable {
    private int value;
    private Product product;

    public int getValue() { return value; }
    public void setValue(int value) { this.value = value; }
    public Product getProduct() { return product; }
    public void setProduct(Product product) { this.product = product; }
}

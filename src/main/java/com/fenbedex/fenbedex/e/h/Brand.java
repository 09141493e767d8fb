/*
 * Serializable brand record with an id, a name, a picture URL and a mutable ArrayList of Product
 * entries. Equality, hashing and toString cover all four fields, so they reach into the list and
 * through it into each Product. Product keeps Object's equals and hashCode, so list comparisons
 * fall back to instance identity. Product.toString prints its brand only by class name and
 * identity hash, which keeps Brand.toString from looping through its products back to itself.
 */
package com.fenbedex.fenbedex.e.h;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;

public final class Brand implements Serializable {
    private int id;
    private String name;
    private ArrayList<Product> products;
    private String pictureUrl;

    public Brand() {
        // Mask 15 covers all four bits: id 0, and name, picture URL and products null.
        this(0, null, null, null, 15, null);
    }

    public Brand(int id, String name, String pictureUrl, ArrayList<Product> products) {
        this.id = id;
        this.name = name;
        this.pictureUrl = pictureUrl;
        this.products = products;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public Brand(int id, String name, String pictureUrl, ArrayList products, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0 : id, (mask & 2) != 0 ? null : name, (mask & 4) != 0 ? null : pictureUrl, (mask & 8) != 0 ? null : products);
    }

    public final ArrayList<Product> getProducts() {
        return this.products;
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

    /**
     * Returns the same list object as getProducts, so changes made through either one alter this
     * brand's equals and hashCode results.
     */
    public final ArrayList<Product> getProductList() {
        return this.products;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Brand) {
                Brand brand = (Brand) other;
                if (this.id == brand.id) {
                    if (Intrinsics.areEqual(this.name, brand.name)) {
                        if (Intrinsics.areEqual(this.pictureUrl, brand.pictureUrl)) {
                            // Lists are equal when they hold equal elements in the same order;
                            // since Product keeps Object.equals, that means the very same Product
                            // instances.
                            if (Intrinsics.areEqual(this.products, brand.products)) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public int hashCode() {
        int idHash = this.id * 31;
        String name = this.name;
        int productsHash = 0;
        // Worked case: id 1 with everything else null gives ((31 + 0) * 31 + 0) * 31 + 0 = 29791.
        int result = (idHash + (name != null ? name.hashCode() : 0)) * 31;
        String pictureUrl = this.pictureUrl;
        int result2 = (result + (pictureUrl != null ? pictureUrl.hashCode() : 0)) * 31;
        ArrayList<Product> products = this.products;
        if (products != null) {
            productsHash = products.hashCode();
        }
        return result2 + productsHash;
    }

    public final void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public final void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    @Override
    public String toString() {
        return "Brand(id=" + this.id + ", name=" + this.name + ", pictureURL=" + this.pictureUrl + ", products=" + this.products + ")";
    }

    /** The brand id, which the decoders take as their protocol. */
    public final int getValue() { return id; }
}

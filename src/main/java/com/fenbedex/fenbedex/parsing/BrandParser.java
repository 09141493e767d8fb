/*
 * Turns JSON brand entries into DiabetesType objects through a single shared instance; each
 * entry's id becomes the code and its name is copied as is.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.common.DiabetesType;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BrandParser {
    public static final BrandParser instance = new BrandParser();

    private BrandParser() {
    }

    public final DiabetesType parseBrand(JSONObject json) throws Exception {
        Intrinsics.checkParameterIsNotNull(json, "json");
        DiabetesType brand = new DiabetesType();

        brand.setCode(json.getInt("id"));
        brand.setName(json.getString("name"));
        return brand;
    }

    /**
     * Parses elements in array order; a missing id or name in any element throws, and no partial
     * list is returned.
     */
    public final ArrayList<DiabetesType> parseBrands(JSONArray json) throws Exception {
        Intrinsics.checkParameterIsNotNull(json, "json");
        ArrayList<DiabetesType> brands = new ArrayList();

        int n = json.length();
        for (int i = 0; i < n; i++) {
            brands.add(this.parseBrand(json.getJSONObject(i)));
        }

        return brands;
    }
}

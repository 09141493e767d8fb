/*
 * Builds Brand objects with their product lists from server JSON; parseList sends each array
 * element through parse in order, and parse hands the products array to DeviceParser2 along with
 * the brand being built.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.e.h.Brand;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProductCategoryParser {

   public static final ProductCategoryParser INSTANCE = new ProductCategoryParser();

   private ProductCategoryParser() {
   }

   public final Brand parse(JSONObject json) throws Exception {
      Brand brand = new Brand(0, null, null, null, 15, null);
      brand.setId(json.getInt("id"));
      brand.setName(json.getString("name"));
      brand.setPictureUrl(json.getString("picture_url"));
      DeviceParser2 deviceParser = DeviceParser2.instance;
      JSONArray products = json.getJSONArray("products");
      // id, name and picture URL are set before this call, so DeviceParser2 receives a Brand that
      // already carries them.
      brand.setProducts(deviceParser.parseDevices(products, brand));
      return brand;
   }

   /**
    * An empty array gives an empty list; any bad brand or product throws and nothing is returned.
    */
   public final ArrayList<Brand> parseList(JSONArray json) throws Exception {
      ArrayList<Brand> brands = new ArrayList<>();
      int i = 0;

      for(int length = json.length(); i < length; ++i) {
         JSONObject item = json.getJSONObject(i);
         Brand brand = this.parse(item);
         brands.add(brand);
      }

      return brands;
   }
}

/*
 * Turns a device JSON object into a Product subclass chosen by its product_type string, then fills
 * the fields shared by every product and attaches the caller's Brand. ProductTypeParser converts
 * the string to a TherapyType first and throws on an unrecognised value, so only the five types
 * handled below reach the branch. parseDevices applies the same Brand to every element and keeps
 * the array order.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.manager.AppState.TherapyType;
import com.fenbedex.fenbedex.e.h.Brand;
import com.fenbedex.fenbedex.e.h.Product;
import com.fenbedex.fenbedex.e.h.Pen;
import com.fenbedex.fenbedex.e.h.Sensor;
import com.fenbedex.fenbedex.e.h.Meter;
import com.fenbedex.fenbedex.e.h.Pump;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class DeviceParser2 {

  public static final DeviceParser2 instance = new DeviceParser2();

  private DeviceParser2() {}

  @NotNull
  public final Product parseDevice(
      @NotNull JSONObject json,
      Brand brand) throws Exception {
    Intrinsics.checkNotNullParameter(json, "json");
    Product returnType;
    TherapyType productType;
    String productTypeName = json.getString("product_type");
    Intrinsics.checkNotNullExpressionValue(productTypeName, "json.getString(\"product_type\")");
    // The type has to be known before construction because it decides which class is instantiated.
    productType = ProductTypeParser.parseProductType(productTypeName);
    // The pen type builds a Meter, and it is the only branch that reads insuline_type and passes
    // it to InsulinTypeParser, so other device types may omit that key.
    if (productType == TherapyType.pen) {
      Meter pen = new Meter();
      returnType = pen;
      pen.setProductType(productType);
      pen.setDetails(InsulinTypeParser.parseInsulinType(json.getString("insuline_type")));
    } else if (productType == TherapyType.glucometer) {
      returnType = new Pen();
      returnType.setProductType(productType);
    } else if (productType == TherapyType.continuousMonitoring) {
      returnType = new Sensor();
      returnType.setProductType(productType);
    } else if (productType == TherapyType.scale) {
      returnType = new Sensor();
      returnType.setProductType(productType);
    } else if (productType == TherapyType.pump) {
      returnType = new Pump();
      returnType.setProductType(productType);
    } else {
      returnType = null;
    }

    // checkNotNull throws if no branch assigned a product. Because parseProductType returns only
    // the five values handled above, returnType is set whenever this line is reached.
    Intrinsics.checkNotNull(returnType);
    returnType.setId(json.getInt("id"));
    returnType.setConnectType(json.getString("connect_type"));
    returnType.setName(json.getString("name"));
    returnType.setPictureUrl(json.getString("picture_url"));
    returnType.setBrand(brand);
    return returnType;
  }

  @NotNull
  public final ArrayList<Product> parseDevices(
      @NotNull JSONArray json,
      Brand brand) throws Exception {
    Intrinsics.checkNotNullParameter(json, "json");
    ArrayList<Product> devices = new ArrayList<>();
    int length = json.length();

    for (int i = 0; i < length; ++i) {
      JSONObject jsonObject = json.getJSONObject(i);
      Intrinsics.checkNotNullExpressionValue(jsonObject, "json.getJSONObject(i)");
      // Every product in one call receives the same Brand reference.
      devices.add(parseDevice(jsonObject, brand));
    }

    return devices;
  }
}

package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.data.DataManager.TherapyType;
import com.fenbedex.fenbedex.e.h.Brand;
import com.fenbedex.fenbedex.model.device.Device;
import com.fenbedex.fenbedex.model.device.GlucometerDevice;
import com.fenbedex.fenbedex.model.device.MonitoringDevice;
import com.fenbedex.fenbedex.model.device.PenDevice;
import com.fenbedex.fenbedex.model.device.PumpDevice;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class DeviceParser2 {

  public static final DeviceParser2 instance = new DeviceParser2();

  private DeviceParser2() {}

  @NotNull
  public final Device parseDevice(
      @NotNull JSONObject json,
      Brand brand) throws Exception {
    Intrinsics.checkNotNullParameter(json, "json");
    Device returnType;
    TherapyType productType;
    String productTypeName = json.getString("product_type");
    Intrinsics.checkNotNullExpressionValue(productTypeName, "json.getString(\"product_type\")");
    productType = ProductTypeParser.parseProductType(productTypeName);
    if (productType == TherapyType.pen) {
      PenDevice pen = new PenDevice();
      returnType = pen;
      pen.setProductType(productType);
      pen.setDetails(InsulinTypeParser.parseInsulinType(json.getString("insuline_type")));
    } else if (productType == TherapyType.glucometer) {
      returnType = new GlucometerDevice();
      returnType.setProductType(productType);
    } else if (productType == TherapyType.continuousMonitoring) {
      returnType = new MonitoringDevice();
      returnType.setProductType(productType);
    } else if (productType == TherapyType.scale) {
      returnType = new MonitoringDevice();
      returnType.setProductType(productType);
    } else if (productType == TherapyType.pump) {
      returnType = new PumpDevice();
      returnType.setProductType(productType);
    } else {
      returnType = null;
    }

    // Shared fields are set once the subtype exists, and all of these keys are required for every
    // device kind.
    Intrinsics.checkNotNull(returnType);
    ((Device) returnType).setId(json.getInt("id"));
    ((Device) returnType).setConnectType(json.getString("connect_type"));
    ((Device) returnType).setName(json.getString("name"));
    ((Device) returnType).setPictureUrl(json.getString("picture_url"));
    ((Device) returnType).setBrand(brand);
    return returnType;
  }

  @NotNull
  public final ArrayList<Device> parseDevices(
      @NotNull JSONArray json,
      Brand brand) throws Exception {
    Intrinsics.checkNotNullParameter(json, "json");
    ArrayList<Device> devices = new ArrayList<>();
    int length = json.length();

    for (int i = 0; i < length; ++i) {
      JSONObject jsonObject = json.getJSONObject(i);
      Intrinsics.checkNotNullExpressionValue(jsonObject, "json.getJSONObject(i)");
      devices.add(parseDevice(jsonObject, brand));
    }

    return devices;
  }
}

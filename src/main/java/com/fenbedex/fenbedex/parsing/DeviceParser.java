/*
 * Converts JSON device entries into DiabDevice objects, resolving the device type through
 * DeviceTypeParser and the product through the brands cached in AppState. A device whose product
 * id matches no loaded product is rejected. Because the list parser does not catch, one such entry
 * fails the whole list.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.device.DiabDevice;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.e.h.Product;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeviceParser {
    public static final DeviceParser instance = new DeviceParser();

    private DeviceParser() {
    }

    public final DiabDevice parseDevice(JSONObject json) throws Exception {
        Intrinsics.checkParameterIsNotNull(json, "json");
        DiabDevice device = new DiabDevice();

        device.setId(json.getString("serial_number"));
        // An unrecognised device_type string throws before the product is looked up.
        device.setType(DeviceTypeParser.parseDeviceType(json.getString("device_type")));
        device.setStickerColor(json.getString("sticker_color"));

        // Looks the product up in the brands already held by AppState, so brands must be loaded
        // before devices.
        Product product = AppUtils.instance.findProductInBrands(json.getInt("product_id"), AppState.getInstance().getBrands());
        device.setProduct(product);
        // Null here means product_id matched no product in the loaded brands.
        if (device.getProduct() == null) {
            throw new Exception("(ParserDiabDevice) PRODUCT ID UNKNOWN");
        }

        return device;
    }

    public final ArrayList<DiabDevice> parseDevices(JSONArray json) throws Exception {
        Intrinsics.checkParameterIsNotNull(json, "json");
        ArrayList<DiabDevice> devices = new ArrayList();
        int n = json.length();

        for (int i = 0; i < n; i++) {
            devices.add(this.parseDevice(json.getJSONObject(i)));
        }

        return devices;
    }
}

package com.fenbedex.fenbedex.background.uuid;

import com.fenbedex.fenbedex.e.h.Product;
import com.fenbedex.fenbedex.manager.AppState;

/**
 * Model codes of the devices the app syncs, found at the start of a device's BLE name or serial
 * number, and the catalogue facts the pairing screens ask about products.
 */
public final class DeviceCodes {
    private static final String[] CODES = {"Accu-Chek", "meter+", "Extra Mobile", "Sure Sync157", "DIAMOND MOBILE",
            "FORA 6 CONNECT", "2782", "CareSens", "Contour", "Digital Scale", "GNA1", "GNI1", "CS01", "CS03C", "CS03X",
            "CS03Y", "CS03Z", "CS04C", "CS04X", "CS04Y", "CS04Z"};

    /** The known code the name starts with, "" when none. */
    public static String getCode(String name) {
        if (name != null) for (String code : CODES) if (name.startsWith(code)) return code;
        return "";
    }

    public static String getPrefix(String name) { return getCode(name); }
    public static String getDeviceCode(String name) { return getCode(name); }
    public static String getModel(String serial) { return getCode(serial); }
    public static String getModelNumber(String serial) { return getCode(serial); }
    public static String getProductCode(String serial) { return getCode(serial); }

    public static boolean isSupported(String code) {
        for (String known : CODES) if (known.equals(code)) return true;
        return false;
    }

    private static Product product(int productId) {
        return AppState.getInstance().getItemsById().get(productId);
    }

    private static boolean nameHas(int productId, String... words) {
        Product product = product(productId);
        if (product != null && product.getName() != null)
            for (String word : words) if (product.getName().contains(word)) return true;
        return false;
    }

    /** Products that talk Bluetooth LE themselves. */
    public static boolean isBleCode(int productId) {
        Product product = product(productId);
        return product != null && "Bluetooth".equals(product.getConnectType());
    }

    /** Pens the CS03C clip fits. */
    public static boolean isCs03cCompatible(int productId) {
        Product product = product(productId);
        return product != null && "Clipsuline".equals(product.getConnectType());
    }

    /** Pens dialling half units, two units or five units. */
    public static boolean isHalfUnit(int productId) { return nameHas(productId, "Junior", "Echo", "Luxura HD"); }
    public static boolean isTwoUnit(int productId) { return nameHas(productId, "DoubleStar"); }
    public static boolean isFiveUnit(int productId) { return nameHas(productId, "U-500"); }
}

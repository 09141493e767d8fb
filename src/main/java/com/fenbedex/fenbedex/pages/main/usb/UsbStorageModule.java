package com.fenbedex.fenbedex.pages.main.usb;

/**
 * Wraps one device and partition for the file system classes in m.b.b.
 */
public class UsbStorageModule extends m.b.a.b {

    public UsbStorageModule(com.github.mjdev.libaums.c.a device, com.github.mjdev.libaums.e.c_2 partition) {
        super("");
        // One adapter instance is registered under both class keys, so both lookups reach the same
        // device and partition.
        BlockDeviceAdapter adapter = new BlockDeviceAdapter(device, partition);
        f(m.b.a.e.b.class, adapter);
        f(m.b.a.e.a.class, adapter);
    }
}

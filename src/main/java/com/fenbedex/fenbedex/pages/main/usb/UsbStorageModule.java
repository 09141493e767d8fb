/*
 * Exposes one device and partition to JNode file system code as a Device, registering a single
 * BlockDeviceAdapter under both FSBlockDeviceAPI and BlockDeviceAPI so that a lookup of either
 * interface reaches the same adapter.
 */
package com.fenbedex.fenbedex.pages.main.usb;

import com.github.mjdev.libaums.driver.BlockDeviceDriver;
import com.github.mjdev.libaums.partition.PartitionTableEntry;

import org.jnode.driver.Device;
import org.jnode.driver.block.BlockDeviceAPI;
import org.jnode.driver.block.FSBlockDeviceAPI;

/**
 * Wraps one device and partition for the JNode file system classes.
 */
public class UsbStorageModule extends Device {

    public UsbStorageModule(BlockDeviceDriver device, PartitionTableEntry partition) {
        super("");
        BlockDeviceAdapter adapter = new BlockDeviceAdapter(device, partition);
        registerAPI(FSBlockDeviceAPI.class, adapter);
        registerAPI(BlockDeviceAPI.class, adapter);
    }
}

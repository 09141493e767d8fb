// Stands in for JNode's org.jnode.fs.jfat.FatFileSystem (not served): libaums' FAT32 seen through JNode's interface.
package org.jnode.fs.jfat;

import org.jnode.driver.Device;
import org.jnode.fs.FileSystem;

public class FatFileSystem implements FileSystem<FatEntry> {
    private final Device device;
    private final com.github.mjdev.libaums.fs.FileSystem fs;

    /**
     * Wraps a libaums file system that is already open, whereas JNode's class reads the FAT
     * structures from the device itself.
     */
    FatFileSystem(Device device, com.github.mjdev.libaums.fs.FileSystem fs) {
        this.device = device;
        this.fs = fs;
    }

    public Device getDevice() {
        return device;
    }

    public FatEntry getRootEntry() {
        return new FatEntry(fs.getRootDirectory());
    }

    public String getVolumeName() {
        return fs.getVolumeLabel();
    }

    public long getTotalSpace() {
        return fs.getCapacity();
    }

    public long getFreeSpace() {
        return fs.getFreeSpace();
    }
}

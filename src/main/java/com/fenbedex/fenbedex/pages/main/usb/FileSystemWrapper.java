/*
 * Presents a JNode file system to libaums as a libaums FileSystem, each call reading straight
 * through to the JNode file system or its block device. The tree is reached through
 * getRootDirectory, which wraps the root entry with no parent; every file below it is reached by
 * listing from there.
 */
package com.fenbedex.fenbedex.pages.main.usb;

import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.partition.PartitionTypes;

import org.jnode.driver.block.FSBlockDeviceAPI;

/**
 * A JNode file system offered to libaums as one of its own.
 */
public class FileSystemWrapper implements FileSystem {

    private final org.jnode.fs.FileSystem<?> fs;

    public FileSystemWrapper(org.jnode.fs.FileSystem<?> fs) {
        this.fs = fs;
    }

    @Override
    public UsbFile getRootDirectory() {
        // A new wrapper on each call; its null parent is what makes isRoot true.
        return new UsbFileWrapper(fs.getRootEntry(), null);
    }

    @Override
    public String getVolumeLabel() {
        return fs.getVolumeName();
    }

    @Override
    public long getCapacity() {
        return fs.getTotalSpace();
    }

    @Override
    public long getOccupiedSpace() {
        // Derived from the two JNode figures, e.g. total 1000 and free 300 give 700 occupied.
        return fs.getTotalSpace() - fs.getFreeSpace();
    }

    @Override
    public long getFreeSpace() {
        return fs.getFreeSpace();
    }

    @Override
    public int getChunkSize() {
        // Uses the sector size of the underlying block device as the chunk size.
        return fs.getDevice().getAPI(FSBlockDeviceAPI.class).getSectorSize();
    }

    @Override
    public int getType() {
        // No partition type is known for a JNode file system, so UNKNOWN is reported.
        return PartitionTypes.UNKNOWN;
    }
}

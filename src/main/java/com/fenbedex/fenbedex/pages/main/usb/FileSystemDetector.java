/*
 * Picks a file system for a USB partition by reading the first 4096 bytes of the device and asking
 * each JNode type in fileSystemTypes, in list order, whether it supports that data. The first type
 * whose create call succeeds is wrapped in FileSystemWrapper and returned. A type whose creation
 * throws FileSystemException is logged and the next one is tried. If none matches, null is
 * returned. The static block also adds a LogCat appender to the log4j root logger, so JNode
 * logging shows up in logcat.
 */
package com.fenbedex.fenbedex.pages.main.usb;

import android.util.Log;

import com.github.mjdev.libaums.driver.BlockDeviceDriver;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.FileSystemCreator;
import com.github.mjdev.libaums.partition.PartitionTableEntry;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jnode.fs.FileSystemException;
import org.jnode.fs.FileSystemType;

import de.mindpipe.android.logging.log4j.LogCatAppender;

public class FileSystemDetector implements FileSystemCreator {
    private static final String TAG = "d";

    /**
     * Static and filled once when the class loads, so every read call shares the same type
     * instances.
     */
    private static List<FileSystemType<?>> fileSystemTypes = new ArrayList<>();

    // Candidate file system types, tried in this order
    static {
        Logger.getRootLogger().addAppender(new LogCatAppender());
        fileSystemTypes.add(new org.jnode.fs.ntfs.NTFSFileSystemType());
        fileSystemTypes.add(new org.jnode.fs.exfat.ExFatFileSystemType());
        fileSystemTypes.add(new org.jnode.fs.jfat.FatFileSystemType());
        fileSystemTypes.add(new org.jnode.fs.fat.FatFileSystemType());
        fileSystemTypes.add(new org.jnode.fs.hfsplus.HfsPlusFileSystemType());
        fileSystemTypes.add(new org.jnode.fs.hfs.HfsWrapperFileSystemType());
        fileSystemTypes.add(new org.jnode.fs.ext2.Ext2FileSystemType());
        fileSystemTypes.add(new org.jnode.fs.xfs.XfsFileSystemType());
        fileSystemTypes.add(new org.jnode.fs.iso9660.ISO9660FileSystemType());
    }

    @Override
    public FileSystem read(PartitionTableEntry partition, BlockDeviceDriver device) throws IOException {
        // The boot data is always read from device offset 0 into a 4096-byte buffer.
        ByteBuffer bs = ByteBuffer.allocate(4096);
        device.read(0, bs);

        BlockDeviceAdapter adapter = new BlockDeviceAdapter(device, partition);

        for (FileSystemType<?> fsType : fileSystemTypes) {
            // Each check gets a fresh empty partition entry, the boot bytes and the adapter, which
            // reports the partition length.
            if (fsType.supports(adapter.createInfo(), bs.array(), adapter)) {
                try {
                    return new FileSystemWrapper(fsType.create(new UsbStorageModule(device, partition), false));
                } catch (FileSystemException e) {
                    Log.e(TAG, "error creating fs with type " + fsType.getName(), e);
                }
            }
        }

        // Reached when no type supports the data or every matching type failed to create.
        return null;
    }
}

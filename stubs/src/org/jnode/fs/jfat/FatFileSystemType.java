// Stands in for JNode's FAT32 type org.jnode.fs.jfat.FatFileSystemType (not served): hands the work to libaums' FAT32.
package org.jnode.fs.jfat;

import com.github.mjdev.libaums.driver.BlockDeviceDriver;
import com.github.mjdev.libaums.fs.fat32.Fat32FileSystem;

import org.jnode.driver.Device;
import org.jnode.driver.block.FSBlockDeviceAPI;
import org.jnode.fs.FileSystemException;
import org.jnode.fs.FileSystemType;
import org.jnode.partitions.PartitionTableEntry;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Recognizes a FAT32 boot sector, then opens the device by adapting its FSBlockDeviceAPI to a
 * libaums BlockDeviceDriver and wrapping the resulting Fat32FileSystem in a FatFileSystem.
 */
public class FatFileSystemType implements FileSystemType<FatFileSystem> {

    public String getName() {
        return "JFAT";
    }

    /** A FAT32 boot sector: "FAT32" at byte 82 and the 0x55AA signature at 510. */
    public boolean supports(PartitionTableEntry pte, byte[] firstSector, FSBlockDeviceAPI devApi) {
        return firstSector.length >= 512 && new String(firstSector, 82, 5, StandardCharsets.US_ASCII).equals("FAT32")
                && (firstSector[510] & 0xFF) == 0x55 && (firstSector[511] & 0xFF) == 0xAA;
    }

    public FatFileSystem create(Device device, boolean readOnly) throws FileSystemException {
        final FSBlockDeviceAPI api = device.getAPI(FSBlockDeviceAPI.class);
        try {
            return new FatFileSystem(device, Fat32FileSystem.read(new BlockDeviceDriver() {
                public void init() {
                }

                public void read(long offset, ByteBuffer dest) throws IOException {
                    api.read(offset, dest);
                }

                public void write(long offset, ByteBuffer src) throws IOException {
                    api.write(offset, src);
                }

                public int getBlockSize() {
                    return api.getSectorSize();
                }
            }));
        } catch (IOException e) {
            throw new FileSystemException("cannot read FAT32", e);
        }
    }
}

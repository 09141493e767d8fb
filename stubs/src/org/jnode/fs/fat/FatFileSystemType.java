// Stands in for JNode's FAT12/16 reader org.jnode.fs.fat.FatFileSystemType (not served): it is not here, so it takes no partition.
package org.jnode.fs.fat;

import org.jnode.driver.Device;
import org.jnode.driver.block.FSBlockDeviceAPI;
import org.jnode.fs.FileSystem;
import org.jnode.fs.FileSystemException;
import org.jnode.fs.FileSystemType;
import org.jnode.partitions.PartitionTableEntry;

public class FatFileSystemType implements FileSystemType<FileSystem<?>> {

    public String getName() {
        return "FAT";
    }

    public boolean supports(PartitionTableEntry pte, byte[] firstSector, FSBlockDeviceAPI devApi) {
        return false;
    }

    public FileSystem<?> create(Device device, boolean readOnly) throws FileSystemException {
        throw new FileSystemException(getName() + " is not available", null);
    }
}

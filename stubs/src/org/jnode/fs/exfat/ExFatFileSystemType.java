// Stands in for JNode's exFAT reader org.jnode.fs.exfat.ExFatFileSystemType (not served): it is not here, so it takes no partition.
package org.jnode.fs.exfat;

import org.jnode.driver.Device;
import org.jnode.driver.block.FSBlockDeviceAPI;
import org.jnode.fs.FileSystem;
import org.jnode.fs.FileSystemException;
import org.jnode.fs.FileSystemType;
import org.jnode.partitions.PartitionTableEntry;

public class ExFatFileSystemType implements FileSystemType<FileSystem<?>> {

    public String getName() {
        return "EXFAT";
    }

    public boolean supports(PartitionTableEntry pte, byte[] firstSector, FSBlockDeviceAPI devApi) {
        return false;
    }

    public FileSystem<?> create(Device device, boolean readOnly) throws FileSystemException {
        throw new FileSystemException(getName() + " is not available", null);
    }
}

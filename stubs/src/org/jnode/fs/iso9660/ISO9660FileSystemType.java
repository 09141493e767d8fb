// Stands in for JNode's ISO9660 reader org.jnode.fs.iso9660.ISO9660FileSystemType (not served): it is not here, so it takes no partition.
package org.jnode.fs.iso9660;

import org.jnode.driver.Device;
import org.jnode.driver.block.FSBlockDeviceAPI;
import org.jnode.fs.FileSystem;
import org.jnode.fs.FileSystemException;
import org.jnode.fs.FileSystemType;
import org.jnode.partitions.PartitionTableEntry;

public class ISO9660FileSystemType implements FileSystemType<FileSystem<?>> {

    public String getName() {
        return "ISO9660";
    }

    public boolean supports(PartitionTableEntry pte, byte[] firstSector, FSBlockDeviceAPI devApi) {
        return false;
    }

    public FileSystem<?> create(Device device, boolean readOnly) throws FileSystemException {
        throw new FileSystemException(getName() + " is not available", null);
    }
}

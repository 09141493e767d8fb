// Stands in for JNode's org.jnode.fs.FileSystemType (not served): recognises and opens one kind of file system.
package org.jnode.fs;

import org.jnode.driver.Device;
import org.jnode.driver.block.FSBlockDeviceAPI;
import org.jnode.partitions.PartitionTableEntry;

public interface FileSystemType<T extends FileSystem<?>> {
    String getName();

    boolean supports(PartitionTableEntry pte, byte[] firstSector, FSBlockDeviceAPI devApi);

    T create(Device device, boolean readOnly) throws FileSystemException;
}

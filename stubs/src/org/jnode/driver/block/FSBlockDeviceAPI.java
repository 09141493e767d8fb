// Stands in for JNode's org.jnode.driver.block.FSBlockDeviceAPI (not served): a block device a file system sits on.
package org.jnode.driver.block;

public interface FSBlockDeviceAPI extends BlockDeviceAPI {
    int getSectorSize();
}

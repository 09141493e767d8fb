// Stands in for JNode's org.jnode.driver.block.BlockDeviceAPI (not served): byte-addressed block device.
package org.jnode.driver.block;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface BlockDeviceAPI {
    long getLength() throws IOException;

    void read(long devOffset, ByteBuffer dest) throws IOException;

    void write(long devOffset, ByteBuffer src) throws IOException;
}

// Stands in for JNode's org.jnode.fs.FileSystem (not served), with the members FileSystemWrapper calls.
package org.jnode.fs;

import org.jnode.driver.Device;

public interface FileSystem<T extends FSEntry> {
    Device getDevice();

    T getRootEntry();

    String getVolumeName();

    long getTotalSpace();

    long getFreeSpace();
}

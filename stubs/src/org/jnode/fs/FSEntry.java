// Stands in for JNode's org.jnode.fs.FSEntry (not served), with the members UsbFileWrapper calls.
package org.jnode.fs;

import java.io.IOException;

public interface FSEntry {
    String getName();

    long getLastModified();

    boolean isDirectory();

    void setName(String newName) throws IOException;

    FSFile getFile();

    FSDirectory getDirectory();
}

// Stands in for JNode's org.jnode.fs.FSDirectory (not served), with the members UsbFileWrapper calls.
package org.jnode.fs;

import java.io.IOException;
import java.util.Iterator;

public interface FSDirectory {
    Iterator<? extends FSEntry> iterator() throws IOException;

    FSEntry addFile(String name) throws IOException;

    FSEntry addDirectory(String name) throws IOException;

    void remove(String name) throws IOException;
}

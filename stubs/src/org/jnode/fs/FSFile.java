// Stands in for JNode's org.jnode.fs.FSFile (not served), with the members UsbFileWrapper calls.
package org.jnode.fs;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface FSFile {
    long getLength();

    void setLength(long length) throws IOException;

    void read(long fileOffset, ByteBuffer dest) throws IOException;

    void write(long fileOffset, ByteBuffer src) throws IOException;

    void flush() throws IOException;
}

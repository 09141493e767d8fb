// Stands in for JNode's org.jnode.fs.jfat.FatEntry with its file and directory views (not served), over a libaums file.
package org.jnode.fs.jfat;

import com.github.mjdev.libaums.fs.UsbFile;

import org.jnode.fs.FSDirectory;
import org.jnode.fs.FSEntry;
import org.jnode.fs.FSEntryCreated;
import org.jnode.fs.FSEntryLastAccessed;
import org.jnode.fs.FSFile;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One object serves as entry, file and directory over a libaums file, so getFile and getDirectory
 * both return it whatever isDirectory says; JNode uses separate file and directory classes.
 */
public class FatEntry implements FSEntry, FSFile, FSDirectory, FSEntryCreated, FSEntryLastAccessed {
    private final UsbFile file;

    FatEntry(UsbFile file) {
        this.file = file;
    }

    public String getName() { return file.getName(); }

    public long getLastModified() { return file.lastModified(); }

    public long getCreated() { return file.createdAt(); }

    public long getLastAccessed() { return file.lastAccessed(); }

    public boolean isDirectory() { return file.isDirectory(); }

    public void setName(String newName) throws IOException { file.setName(newName); }

    public FSFile getFile() { return this; }

    public FSDirectory getDirectory() { return this; }

    public long getLength() { return file.getLength(); }

    public void setLength(long length) throws IOException { file.setLength(length); }

    public void read(long fileOffset, ByteBuffer dest) throws IOException { file.read(fileOffset, dest); }

    public void write(long fileOffset, ByteBuffer src) throws IOException { file.write(fileOffset, src); }

    public void flush() throws IOException { file.flush(); }

    public Iterator<FatEntry> iterator() throws IOException {
        List<FatEntry> entries = new ArrayList<>();
        for (UsbFile child : file.listFiles()) {
            entries.add(new FatEntry(child));
        }
        return entries.iterator();
    }

    public FSEntry addFile(String name) throws IOException { return new FatEntry(file.createFile(name)); }

    public FSEntry addDirectory(String name) throws IOException { return new FatEntry(file.createDirectory(name)); }

    public void remove(String name) throws IOException { file.search(name).delete(); }
}

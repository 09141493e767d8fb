/*
 * Presents one JNode entry as a libaums file. Directory work goes through entry.getDirectory() and
 * content work through entry.getFile(). Each child is wrapped with the wrapper that listed or
 * created it as parent, so the parent chain follows the path walked down from the root. getParent,
 * isRoot and delete all rely on that chain.
 */
package com.fenbedex.fenbedex.pages.main.usb;

import com.github.mjdev.libaums.fs.AbstractUsbFile;
import com.github.mjdev.libaums.fs.UsbFile;

import org.jnode.fs.FSEntry;
import org.jnode.fs.FSEntryCreated;
import org.jnode.fs.FSEntryLastAccessed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A JNode entry offered to libaums as a file; the parent is the wrapper that listed it (none for
 * the root).
 */
public class UsbFileWrapper extends AbstractUsbFile {

    private final FSEntry entry;
    /**
     * Null only for the root wrapper made by FileSystemWrapper.
     */
    private final UsbFileWrapper parent;

    public UsbFileWrapper(FSEntry entry, UsbFileWrapper parent) {
        this.entry = entry;
        this.parent = parent;
    }

    @Override
    public boolean isDirectory() {
        return entry.isDirectory();
    }

    @Override
    public String getName() {
        return entry.getName();
    }

    @Override
    public void setName(String newName) throws IOException {
        entry.setName(newName);
    }

    @Override
    public long createdAt() {
        // Entries whose type keeps no creation time report 0.
        return entry instanceof FSEntryCreated ? ((FSEntryCreated) entry).getCreated() : 0;
    }

    @Override
    public long lastModified() {
        return entry.getLastModified();
    }

    @Override
    public long lastAccessed() {
        // Entries whose type keeps no access time report 0.
        return entry instanceof FSEntryLastAccessed ? ((FSEntryLastAccessed) entry).getLastAccessed() : 0;
    }

    @Override
    public UsbFile getParent() {
        return parent;
    }

    @Override
    public String[] list() throws IOException {
        // Built from listFiles, so names come in the same order as the wrapped files.
        UsbFile[] files = listFiles();
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        return names;
    }

    @Override
    public UsbFile[] listFiles() throws IOException {
        List<UsbFile> files = new ArrayList<>();
        // Each child gets this wrapper as parent, so it can later be deleted from this directory.
        for (Iterator<? extends FSEntry> it = entry.getDirectory().iterator(); it.hasNext(); ) {
            files.add(new UsbFileWrapper(it.next(), this));
        }
        // An empty directory yields a zero-length array.
        return files.toArray(new UsbFile[0]);
    }

    @Override
    public long getLength() {
        return entry.getFile().getLength();
    }

    @Override
    public void setLength(long newLength) throws IOException {
        entry.getFile().setLength(newLength);
    }

    @Override
    public void read(long offset, ByteBuffer destination) throws IOException {
        entry.getFile().read(offset, destination);
    }

    @Override
    public void write(long offset, ByteBuffer source) throws IOException {
        entry.getFile().write(offset, source);
    }

    @Override
    public void flush() throws IOException {
        entry.getFile().flush();
    }

    @Override
    public void close() throws IOException {
        // Closing only flushes the JNode file; nothing else is released here.
        flush();
    }

    @Override
    public UsbFile createDirectory(String name) throws IOException {
        // The new directory is wrapped with this wrapper as parent, like a listed child.
        return new UsbFileWrapper(entry.getDirectory().addDirectory(name), this);
    }

    @Override
    public UsbFile createFile(String name) throws IOException {
        return new UsbFileWrapper(entry.getDirectory().addFile(name), this);
    }

    @Override
    public void moveTo(UsbFile destination) {
        // Moving is never done; every call throws.
        throw new UnsupportedOperationException("JNode entries cannot be moved");
    }

    @Override
    public void delete() throws IOException {
        // Removes the entry by name from the parent's directory, so it needs a parent and applies
        // only to entries below the root.
        parent.entry.getDirectory().remove(getName());
    }

    @Override
    public boolean isRoot() {
        // An entry is the root exactly when it has no parent.
        return parent == null;
    }
}

// Stands in for JNode's org.jnode.fs.FSEntryLastAccessed (not served): an entry that knows its last access time.
package org.jnode.fs;

public interface FSEntryLastAccessed {
    long getLastAccessed();
}

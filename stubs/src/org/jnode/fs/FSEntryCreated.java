// Stands in for JNode's org.jnode.fs.FSEntryCreated (not served): an entry that knows its creation time.
package org.jnode.fs;

public interface FSEntryCreated {
    long getCreated();
}

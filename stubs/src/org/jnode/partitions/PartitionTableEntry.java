// Stands in for JNode's org.jnode.partitions.PartitionTableEntry (not served); no member of it is called.
package org.jnode.partitions;

public interface PartitionTableEntry {
}

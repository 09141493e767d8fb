/*
 * Defines a single conversion from one DirEntry to another.
 */
package fat.dir;

import disk.fs.fat.DirEntry;

public interface EntryConverter {

	DirEntry convert(DirEntry entry);
}

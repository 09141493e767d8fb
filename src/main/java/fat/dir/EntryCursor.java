/*
 * Iterates DirEntry values through the plain Iterator contract.
 */
package fat.dir;

import java.util.Iterator;

import disk.fs.fat.DirEntry;

public interface EntryCursor extends Iterator<DirEntry> {
}

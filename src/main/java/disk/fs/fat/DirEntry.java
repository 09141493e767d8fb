package disk.fs.fat;

/**
 * An entry of a FAT directory, as the directory iterators hand it out.
 */
public interface DirEntry {
}

package fat.dir;

/**
 * The directory that owns entries.
 */
public class Directory {
}

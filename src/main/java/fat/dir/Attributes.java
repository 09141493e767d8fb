package fat.dir;

/**
 * The attribute byte of an entry.
 */
public class Attributes {
	static final int DIRECTORY = 0x10;
	int value = 0;
}

package fat.dir;

import java.util.Arrays;

/**
 * An 8.3 name as its 11 stored bytes, blank when new.
 */
public class ShortName {
	final byte[] bytes = new byte[11];

	public ShortName() {
		Arrays.fill(bytes, (byte) ' ');
	}
}

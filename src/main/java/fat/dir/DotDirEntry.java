/*
 * Builds the '.' or '..' entry of a directory, which is marked as a directory, has size zero and
 * takes its creation, modification and access times from the given parent entry.
 */
package fat.dir;

import java.io.IOException;

public class DotDirEntry extends BaseEntry {

	public DotDirEntry(Directory dir, boolean dotdot, BaseEntry parentEntry,
			int totalDirLength) throws IOException {
		super(dir);
		initDotEntry(parentEntry, totalDirLength);
		if (!dotdot) {
			setDotType(0);
		} else {
			setDotType(1);
			// A second 0x2E after the first one set in initDotEntry makes the name '..'.
			rawName[1] = 0x2E;
		}
		// Called last, so it sees the dot type and name bytes set above.
		update();
	}

	private void initDotEntry(BaseEntry parentEntry, int totalDirLength)
			throws IOException {
		setShortName(new ShortName());
		setAttributes(new Attributes());
		setDirectory();
		setCreationTime(parentEntry.getCreationTime());
		clearName();
		rawName[0] = 0x2E; // '.'
		setLastModified(parentEntry.getLastModified());
		setLastAccessed(parentEntry.getLastAccessed());
		setDirLength(totalDirLength);
		setFileSize(0L);
	}
}

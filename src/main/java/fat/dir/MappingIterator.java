/*
 * Adapts an EntryCursor into an Iterator of DirEntry, either returning each cursor item as is or
 * passing it through an EntryConverter.
 */
package fat.dir;

import java.util.Iterator;
import disk.fs.fat.DirEntry;

public class MappingIterator implements Iterator<DirEntry> {
	private final EntryCursor source;
	private final boolean passThrough;
	private final EntryConverter converter;

	public MappingIterator(EntryConverter converter, EntryCursor source,
			boolean passThrough) {
		this.source = source;
		this.passThrough = passThrough;
		this.converter = converter;
	}

	@Override
	public DirEntry next() {
		// In pass-through mode the converter is never used, so a null converter is not
		// dereferenced.
		if (passThrough)
			return source.next();
		else
			return converter.convert(source.next());
	}

	@Override
	public boolean hasNext() {
		// Each cursor item yields exactly one result, so iteration ends when the cursor ends.
		return source.hasNext();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("remove");
	}
}

/*
 * Keeps an 8.3 entry's name and attributes by reference and its times, size, directory length and
 * dot type as plain fields, each entry built over its own new DiskVolume; update() puts the name
 * bytes at offsets 0 to 10 and the attribute byte at 11.
 */
package fat.dir;

import java.util.Arrays;

import disk.fs.fat.DirEntry;

/**
 * A short (8.3) entry; update() writes its name, attributes and size into the stored bytes.
 */
public class BaseEntry extends FatDirEntry implements DirEntry {
	protected byte[] rawName;
	private Attributes attributes;
	private long creationTime;
	private long lastModified;
	private long lastAccessed;
	private long fileSize;
	private int dirLength;
	private int dotType;

	public BaseEntry(Directory dir) {
		super(dir, new DiskVolume(), 0);
	}

	public void setShortName(ShortName name) {
		// Shares the ShortName's array rather than copying it, so clearName() also blanks that
		// ShortName.
		rawName = name.bytes;
	}

	public void setAttributes(Attributes attributes) {
		this.attributes = attributes;
	}

	public void setDirectory() {
		// Sets bit 0x10 in the shared Attributes object; setAttributes must be called first, or
		// this throws NullPointerException.
		attributes.value |= Attributes.DIRECTORY;
	}

	public void clearName() {
		Arrays.fill(rawName, (byte) ' ');
	}

	public long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(long time) {
		creationTime = time;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long time) {
		lastModified = time;
	}

	public long getLastAccessed() {
		return lastAccessed;
	}

	public void setLastAccessed(long time) {
		lastAccessed = time;
	}

	public void setDirLength(int length) {
		dirLength = length;
	}

	public void setFileSize(long size) {
		fileSize = size;
	}

	public void setDotType(int type) {
		dotType = type;
	}

	public void update() {
		for (int i = 0; i < rawName.length; i++)
			volume.setByte(i, rawName[i]);
		volume.setByte(11, attributes.value);
		// The cast keeps the low 32 bits, so a size of 2^32 is stored as 0.
		getBuffer().putInt(28, (int) fileSize);
	}
}

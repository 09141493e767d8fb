/*
 * Represents one slot of a directory at a given index, with its bytes held by a DiskVolume.
 * Writes, flushing, the buffer, the dirty state and the start cluster all go to that volume. The
 * four-argument constructor classes the slot by its first byte: 229 means deleted, and any other
 * value means active.
 */
package fat.dir;

import java.nio.ByteBuffer;

public class FatDirEntry {
	/**
	 * With the three-argument constructor both flags stay false, so the entry is neither active
	 * nor deleted.
	 */
	private boolean active = false;
	private boolean deleted = false;
	protected final Directory owner;
	protected final DiskVolume volume;
	protected int index;

	public FatDirEntry(Directory owner, DiskVolume volume, int index) {
		this.owner = owner;
		this.volume = volume;
		this.index = index;
	}

	public FatDirEntry(Directory owner, DiskVolume volume, int index,
			int firstByte) {
		this(owner, volume, index);
		// Example: a first byte of 229 gives deleted true and active false, while 0x41 gives
		// active true.
		if (firstByte == 229) // DELETED
			deleted = true;
		else
			active = true;
	}

	public void markDeleted() {
		// Only writes 229 to byte 0 of the volume; isDeleted keeps its old value until
		// setDeleted(true).
		volume.setByte(0, 229);
	}

	public void flush() {
		volume.flush();
	}

	public ByteBuffer getBuffer() {
		return volume.getBuffer();
	}

	public Directory getOwner() {
		return owner;
	}
	
	public int getIndex() {
		return index;
	}

	public boolean isDirty() {
		return volume.isDirty();
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isVolumeLabel() {
		return false;
	}

	public boolean isDotEntry() {
		return false;
	}

	public int getCluster() {
		return volume.getStartCluster();
	}
	
	public void setDeleted(boolean value) {
		deleted = value;
	}
	
	protected void setIndex(int index) {
		// Only negative values are rejected; there is no upper bound check.
		if (index < 0)
			throw new IllegalArgumentException("value<0");
		this.index=index;
	}
	
	@Override
	public String toString() {
		return String.format("FatDirEntry [%s] index:%d", volume, index);
	}
}

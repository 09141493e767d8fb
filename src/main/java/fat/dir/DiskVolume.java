package fat.dir;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 32 bytes of one directory entry as stored on the volume, dirty from a change until flushed.
 */
public class DiskVolume {
	private final ByteBuffer buffer = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
	private boolean dirty = false;

	public void setByte(int offset, int value) {
		buffer.put(offset, (byte) value);
		dirty = true;
	}

	public void flush() {
		dirty = false;
	}

	public ByteBuffer getBuffer() {
		return buffer;
	}

	public boolean isDirty() {
		return dirty;
	}

	public int getStartCluster() {
		// High word at offset 20, low word at offset 26.
		return (buffer.getShort(20) & 0xFFFF) << 16 | buffer.getShort(26) & 0xFFFF;
	}
}

package com.fenbedex.fenbedex.pages.main.usb;

import com.github.mjdev.libaums.driver.BlockDeviceDriver;
import com.github.mjdev.libaums.partition.PartitionTableEntry;

import org.jnode.driver.block.FSBlockDeviceAPI;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Forwards every call to the wrapped device, or for getLength() to both device and partition, without
 * changing arguments.
 */
public class BlockDeviceAdapter implements FSBlockDeviceAPI {

    private BlockDeviceDriver device;
    private PartitionTableEntry partition;

    public BlockDeviceAdapter(BlockDeviceDriver device, PartitionTableEntry partition) {
        this.device = device;
        this.partition = partition;
    }

    /**
     * Returns a new empty anonymous PartitionTableEntry on every call.
     */
    public org.jnode.partitions.PartitionTableEntry createInfo() {
        return new org.jnode.partitions.PartitionTableEntry() {
        };
    }

    @Override
    public int getSectorSize() {
        return device.getBlockSize();
    }

    @Override
    public void read(long l, ByteBuffer byteBuffer) throws IOException {
        device.read(l, byteBuffer);
    }

    @Override
    public long getLength() throws IOException {
        // Product of the partition's sectors and the block size. For example, 2048 × 512 = 1048576.
        return partition.getTotalNumberOfSectors() * device.getBlockSize();
    }

    @Override
    public void write(long l, ByteBuffer byteBuffer) throws IOException {
        device.write(l, byteBuffer);
    }
}

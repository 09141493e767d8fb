package com.fenbedex.fenbedex.pages.main.usb;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Forwards every call to the wrapped device, or for h() to both device and partition, without
 * changing arguments.
 */
public class BlockDeviceAdapter implements m.b.a.e.b {

    private com.github.mjdev.libaums.c.a device;
    private com.github.mjdev.libaums.e.c_2 partition;

    public BlockDeviceAdapter(com.github.mjdev.libaums.c.a device, com.github.mjdev.libaums.e.c_2 partition) {
        this.device = device;
        this.partition = partition;
    }

    /**
     * Returns a new empty anonymous m.b.c.a on every call.
     */
    public m.b.c.a createInfo() {
        return new m.b.c.a() {
        };
    }

    @Override
    public int a() throws IOException {
        return device.g();
    }

    @Override
    public void c(long l, ByteBuffer byteBuffer) throws IOException {
        device.c(l, byteBuffer);
    }

    @Override
    public long h() throws IOException {
        // Product of partition.b() and device.g(). For example, 2048 × 512 = 1048576.
        return partition.b() * device.g();
    }

    @Override
    public void e(long l, ByteBuffer byteBuffer) throws IOException {
        device.e(l, byteBuffer);
    }
}

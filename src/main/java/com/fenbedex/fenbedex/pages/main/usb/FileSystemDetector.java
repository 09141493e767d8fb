package com.fenbedex.fenbedex.pages.main.usb;

import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Picks the first candidate type that both recognises the partition and can be created on it.
 */
public class FileSystemDetector implements com.github.mjdev.libaums.d.c_2 {
    private static final String TAG = "d";

    private static List<m.b.b.i_2> fileSystemTypes = new ArrayList<>();

    // Candidate file system types, tried in this order
    static {
        // Runs once at class load. It adds an appender to the log4j root logger before any
        // candidate type is used.
        Logger.getRootLogger().addAppender(new f.a.a.a.a.a());
        fileSystemTypes.add(new m.b.b.s.j_2());
        fileSystemTypes.add(new m.b.b.k.g_2());
        fileSystemTypes.add(new m.b.b.r.u());
        fileSystemTypes.add(new m.b.b.n.i_2());
        fileSystemTypes.add(new m.b.b.p.g_2());
        fileSystemTypes.add(new m.b.b.o.a());
        fileSystemTypes.add(new m.b.b.l.h_2());
        fileSystemTypes.add(new m.b.b.v.g_2());
        fileSystemTypes.add(new m.b.b.q.h_2());
    }

    @Override
    public com.github.mjdev.libaums.d.b a(com.github.mjdev.libaums.e.c_2 partition, com.github.mjdev.libaums.c.a device) throws IOException {
        // The first 4096 bytes from offset 0 are read once. The whole backing array is passed to
        // every candidate.
        ByteBuffer bs = ByteBuffer.allocate(4096);
        device.c(0, bs);

        BlockDeviceAdapter adapter = new BlockDeviceAdapter(device, partition);

        // List order decides which type wins when several match.
        for (m.b.b.i_2 fsType : fileSystemTypes) {
            if (fsType.b(adapter.createInfo(), bs.array(), adapter)) {
                try {
                    return new FileSystemWrapper(fsType.a(new UsbStorageModule(device, partition), false));
                } catch (m.b.b.g_2 e) {
                    Log.e(TAG, "error creating fs with type " + fsType.getName(), e);
                }
            }
        }

        // Returned when no candidate both matched and was created.
        return null;
    }
}

package com.fenbedex.fenbedex.background.sync.decode.fenbedex.communicator;

import android.os.Handler;

import com.fenbedex.fenbedex.background.sync.decode.fenbedex.Communicator;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.GrowableByteBuffer;

/**
 * Adapter (GNA1) transport: after the protocol name is written, the adapter relays the meter's
 * memory dump and ends it with EOT (0x04). The whole dump is handed on once; silence ends the
 * session as failed.
 */
abstract class DumpCommunicator extends Communicator {
    private static final byte END = 0x04;
    private final Handler handler;
    private final String protocolName;
    private GrowableByteBuffer dump = new GrowableByteBuffer();
    private long timeout;
    private final Runnable timeoutRunnable = this::finish;

    DumpCommunicator(Listener listener, Handler handler, String protocolName) {
        super(listener);
        this.handler = handler;
        this.protocolName = protocolName;
    }

    @Override
    public void prepare() {
        dump = new GrowableByteBuffer();
    }

    @Override
    public String getProtocolName() {
        return protocolName;
    }

    @Override
    public void onDataReceived(byte[] data) {
        if (data.length > 0 && data[data.length - 1] == END) {
            handler.removeCallbacks(timeoutRunnable);
            dump.append(java.util.Arrays.copyOf(data, data.length - 1));
            sendResponse(dump.toByteArray());
            return;
        }
        dump.append(data);
        scheduleTimeout(timeout);
    }

    @Override
    public void scheduleTimeout(long millis) {
        timeout = millis;
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, millis);
    }
}

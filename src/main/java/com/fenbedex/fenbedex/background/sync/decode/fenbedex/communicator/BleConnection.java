/*
 * Runs one clip session. prepare resets the state. The first received packet is taken whole as the
 * handshake and passed, trimmed, to the BleCallback. Every later packet is added to a buffer until
 * the trimmed text ends with "END". The whole buffer, END included, then goes to sendResponse and
 * the session finishes; once finished is set, later data is ignored. scheduleTimeout arms a single
 * timeout that reports a lost connection and finishes. Only END cancels it; ordinary packets do
 * not.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex.communicator;

import android.os.Handler;

import com.fenbedex.fenbedex.background.sync.decode.fenbedex.Communicator;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.GrowableByteBuffer;

/**
 * Clip transport. After the init data is written, the clip answers one line with its product
 * name (the handshake), then its dose lines, then a line "END".
 */
public class BleConnection extends Communicator {
    public interface BleCallback {
        void onDataReceived(String productName);

        void onConnectionLost();
    }

    private static final String INIT_DATA = "CLIP";
    private final Handler handler;
    private BleCallback callback;
    public boolean handshakeDone;
    public boolean finished;
    public GrowableByteBuffer pending;
    private final Runnable timeoutRunnable = () -> {
        if (callback != null) callback.onConnectionLost();
        finish();
    };

    public BleConnection(Listener listener, Handler handler, String serialNumber, int flags) {
        super(listener);
        this.handler = handler;
    }

    public void setCallback(BleCallback callback) {
        this.callback = callback;
    }

    public String getInitData() {
        return INIT_DATA;
    }

    @Override
    public void prepare() {
        handshakeDone = false;
        finished = false;
        pending = new GrowableByteBuffer();
    }

    @Override
    public String getProtocolName() {
        return getInitData();
    }

    @Override
    public void onDataReceived(byte[] data) {
        if (finished) return;
        if (!handshakeDone) {
            handshakeDone = true;
            if (callback != null) callback.onDataReceived(new String(data).trim());
            return;
        }
        pending.append(data);
        // The whole buffer is decoded again on every packet, so an END split across packets is
        // still found; e.g. "12;EN" then "D\n" trims to text ending in END.
        final String text = new String(pending.toByteArray()).trim();
        if (text.endsWith("END")) {
            finished = true;
            handler.removeCallbacks(timeoutRunnable);
            sendResponse(pending.toByteArray());
            finish();
        }
    }

    @Override
    public void scheduleTimeout(long millis) {
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, millis);
    }
}

/*
 * Configures and runs one sync session with the device: it holds the protocol's byte commands, the
 * main-thread timeout and the finished flag that FenbedexSyncCallback reads. Construction arms a
 * 10-second timeout and then connects. The shared FenbedexDecoder gets a new FenbedexSyncCallback
 * bound to this task, replacing any callbacks set by an earlier task. finish ends the exchange,
 * and for type 1 it also sends the closing commands.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.fenbedex.fenbedex.background.sync.decode.BleSyncManager;
import com.fenbedex.fenbedex.monogram.HexUtils;

public class FenbedexSyncTask extends BleSyncManager<FenbedexDecoder> {

    /**
     * Fixed command bytes that the callback writes at each protocol step; ackCommand and
     * endAckCommand hold the same byte.
     */
    final byte[] wakeCommand = HexUtils.hexToBytes("18");
    final byte[] readCommand = HexUtils.hexToBytes("0b0d");
    final byte[] ackCommand = HexUtils.hexToBytes("06");
    final byte[] requestCommand = HexUtils.hexToBytes("600d");
    final byte[] countCommand = HexUtils.hexToBytes("61093109");
    final byte[] endAckCommand = HexUtils.hexToBytes("06");
    private final byte[] disconnectCommand = HexUtils.hexToBytes("061d0d");

    /**
     * Shared with FenbedexSyncCallback, which removes and re-posts timeoutRunnable on it as data
     * arrives.
     */
    Handler handler;
    Runnable timeoutRunnable;
    /**
     * Read by FenbedexSyncCallback to ignore chunks after the exchange has ended; it is never
     * reset, so a task runs only once.
     */
    boolean finished = false;

    public FenbedexSyncTask(Context context, BluetoothDevice device, int type, int bt, int rssi,
                            String serialNumber, BleSyncListener listener) {
        super(context, type, bt, rssi, serialNumber, listener);
        // The no-argument Handler is bound to the looper of the thread that constructs the task,
        // so every delayed write and the timeout run on that thread.
        handler = new Handler();
        // Gives up when the device stays silent for 10 seconds
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (FenbedexSyncTask.this.listener != null) {
                    FenbedexSyncTask.this.listener.onDisconnected();
                }
                finish();
            }
        };
        // Armed before connect, so a connection that never becomes ready also ends in
        // onDisconnected after 10 seconds.
        handler.postDelayed(timeoutRunnable, 10 * 1000);

        connect(device);
    }

    @Override
    protected FenbedexDecoder createBleManager(Context context) {
        // The decoder is a singleton, so this replaces the callbacks of any earlier task that used
        // it.
        FenbedexDecoder decoder = FenbedexDecoder.getInstance(context);
        decoder.setGattCallbacks(new FenbedexSyncCallback(this, decoder));
        return decoder;
    }

    final void finish() {
        finished = true;
        // Only type 1 gets the closing commands; for other types the task is just marked finished
        // and the connection is left as it is.
        if (type == 1) {
            getBleManager().writeBytes(disconnectCommand);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getBleManager().writeBytes(ackCommand);
                    // 50 ms after the disconnect command an ack follows; a still-ready link is
                    // then sent the sleep-mode command, and otherwise the task disconnects.
                    if (getBleManager().isConnected() && getBleManager().isReady()) {
                        getBleManager().setSleepMode(false);
                    } else {
                        disconnect();
                    }
                }
            }, 50);
        }
    }

}

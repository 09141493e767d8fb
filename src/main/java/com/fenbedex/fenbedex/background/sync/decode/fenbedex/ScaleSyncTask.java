/*
 * Reads a single weight from a scale and reports it to the listener. Construction arms a 10-second
 * timeout and connects through the shared WeightGattManager, whose callbacks are replaced with an
 * anonymous DeviceCallbacks bound to this task. The first indication long enough to hold the
 * weight bytes is turned into one kilogram reading, timestamped with the phone's clock. A
 * disconnect closes the manager and reports onReady.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.fenbedex.fenbedex.background.sync.decode.BleSyncManager;
import com.fenbedex.fenbedex.background.sync.decode.SensorReading;
import com.fenbedex.fenbedex.monogram.TimeUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;


public class ScaleSyncTask extends BleSyncManager<WeightGattManager> {


    /**
     * The no-argument Handler runs the timeout on the looper of the constructing thread.
     */
    private Handler handler = new Handler();
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Only onDeviceReady cancels this, so if the device never becomes ready within 10
            // seconds the listener hears onDisconnected and the link is dropped.
            if (listener != null) {
                listener.onDisconnected();
            }
            disconnect();
        }
    };

    public ScaleSyncTask(Context context, BluetoothDevice device, int type, String serialNumber, BleSyncListener listener) {
        super(context, type, -1, -1, serialNumber, listener);

        handler.postDelayed(timeoutRunnable, 10 * 1000);

        connect(device);
    }

    /**
     * Returns null for null or empty input; each byte is masked to 0..255 and padded to two
     * lowercase digits, and with fullDigits the pairs are separated by spaces, with the trailing
     * space trimmed.
     */
    private String bytesToHex(byte[] bytes, boolean fullDigits) {
        if ((bytes == null) || (bytes.length < 1)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String tempStr = Integer.toHexString(bytes[i] & 0xff);
            if (tempStr.length() == 1) {
                tempStr = "0" + tempStr;
            }
            sb.append(tempStr);
            if (fullDigits)
                sb.append(" ");
        }
        return sb.toString().trim();
    }

    /**
     * Takes the bytes at hex offsets 22..26 (bytes 11 and 12), puts byte 12 first and scales by
     * 0.1; for example, bytes 2c then 02 become "022c" = 556, which gives 55.6.
     */
    private String parseWeight(String data) {
        // Little-endian raw value in tenths
        String s1 = data.substring(24, 26);
        String s2 = data.substring(22, 24);

        int weight = Integer.parseInt( s1 + s2, 16);

        float weightKg = (float)weight * 0.1f;

        // Locale.ROOT keeps the decimal point as '.' so that Float.parseFloat can read the text
        // back; "#.0" always prints one decimal place.
        DecimalFormat formatter = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return formatter.format(weightKg);
    }

    @Override
    protected WeightGattManager createBleManager(Context context) {
        WeightGattManager manager = WeightGattManager.getInstance(context);
        manager.setGattCallbacks(new DeviceCallbacks() {
            // Set on the first usable payload, so later indications in the same session are
            // ignored.
            private boolean received = false;

            @Override
            public void onDataReceived(BluetoothDevice device, byte[] bytes) {
                if (received) return;

                String data = bytesToHex(bytes, false);
                // 26 hex digits is the shortest string that contains the weight bytes, so shorter
                // payloads are skipped without setting received.
                if (data == null || data.length() < 26) return;

                received = true;
                String weight = parseWeight(data);

                if (listener == null)
                    return;

                final SensorReading reading = new SensorReading();

                // The reading is stamped with the phone's current time in seconds, not with any
                // time sent by the scale.
                reading.setTimestamp(TimeUtils.currentTimeSeconds());
                reading.setValue(Float.parseFloat(weight));

                // The anonymous nested map and list deliver one reading under this task's type.
                listener.onDataReceived(serialNumber, new HashMap<Integer, ArrayList<SensorReading>>() {{
                    put(type, new ArrayList<SensorReading>() {{
                        add(reading);
                    }});
                }});

                listener.onConnecting();
            }

            @Override
            public void onDeviceDisconnected(BluetoothDevice device) {
                // Closes the shared manager, then tells the listener it is ready again.
                manager.close();

                if (listener != null) {
                    listener.onReady();
                }
            }
            @Override
            public void onDeviceReady(BluetoothDevice device) {
                // Readiness only cancels the timeout; the scale's data then arrives through
                // indications, with no command written.
                handler.removeCallbacks(timeoutRunnable);
            }

            @Override
            public void onLinkLossOccurred(BluetoothDevice device) {

            }

            @Override
            public void onBonded(BluetoothDevice device) {

            }

            @Override
            public void onDeviceDisconnecting(BluetoothDevice device) {

            }

            @Override
            public void onBondingRequired(BluetoothDevice device) {

            }

            @Override
            public void onDeviceConnected(BluetoothDevice device) {

            }

            @Override
            public void onDeviceConnecting(BluetoothDevice device) {

            }

            @Override
            public void onBondingFailed(BluetoothDevice device) {

            }

            @Override
            public void onServicesDiscovered(BluetoothDevice device, boolean optional) {

            }

            @Override
            public void onDeviceNotSupported(BluetoothDevice device) {
                if (listener != null)
                    listener.onError(device.getName());
            }

            @Override
            public void onError(BluetoothDevice device, String name, int rssi) {

            }        });

        return manager;
    }
}

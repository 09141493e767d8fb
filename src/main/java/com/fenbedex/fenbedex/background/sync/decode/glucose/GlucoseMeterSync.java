/*
 * Runs one download session with the meter. The constructor arms a ten-second timeout and
 * connects, and when the device is ready the client sends a handshake. After that, notification
 * replies drive a page loop. The handshake reply gives the page count. Each page's date reply is
 * stored and acknowledged, then its value reply is stored and the next page is requested. After
 * the last page, finish is sent and every complete pair is decoded into readings for the listener.
 * Each handled reply cancels and re-arms the timeout, which on expiry reports disconnection, sends
 * finish and disconnects.
 */
package com.fenbedex.fenbedex.background.sync.decode.glucose;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.fenbedex.fenbedex.background.sync.decode.BleSyncManager;
import com.fenbedex.fenbedex.background.sync.decode.SensorReading;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.DeviceCallbacks;
import com.fenbedex.fenbedex.monogram.HexUtils;
import com.fenbedex.fenbedex.monogram.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GlucoseMeterSync extends BleSyncManager<GlucoseGattClient> {

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so construction must
     * happen on a thread that has one.
     */
    private Handler handler = new Handler();
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onDisconnected();
            }
            getBleManager().sendFinish();
            disconnect();
        }
    };

    public GlucoseMeterSync(Context context, BluetoothDevice device, int deviceModel, String serialNumber, BleSyncListener listener) {
        super(context, deviceModel, -1, -1, serialNumber, listener);
        // Armed before connecting, so the session also ends if the device never becomes ready or
        // never answers.
        handler.postDelayed(timeoutTask, /*timeout*/10000L);
        connect(device);
    }

    /**
     * Holds one page's date reply (0x25) and value reply (0x26); sendReadings only decodes pages
     * where both are present.
     */
    private class PacketPair {
        byte[] datePacket;
        byte[] valuePacket;
    }
    /**
     * Keyed by page index. HashMap iteration order is unspecified, so readings are not necessarily
     * in page order.
     */
    private HashMap<Integer, PacketPair> packets = new HashMap<>();

    private int pageCount = 0, pageIndex = 0;

    private void sendReadings(HashMap<Integer, PacketPair> packets) {
        final ArrayList<SensorReading> readings = new ArrayList<>();
        Iterator<Integer> iterator = packets.keySet().iterator();
        while(iterator.hasNext()) {
            PacketPair packetPair = packets.get(iterator.next());
            if (packetPair != null && packetPair.valuePacket != null && packetPair.datePacket != null) {

                // The reading value comes from bytes 2 and 3 of the value reply, read as a short.
                byte[] bytePacket = new byte[] {packetPair.valuePacket[2], packetPair.valuePacket[3]};
                float value = HexUtils.readShort(bytePacket, false);
                //Skip values smaller or equal to zero
                if (value <= 0) continue;

                // The date reply's bytes 3 and 2 form 16 bits: 7 bits of year offset, 4 of month
                // and 5 of day. The substrings assume bytesToBinary yields eight characters per
                // byte.
                String binaryDate = HexUtils.bytesToBinary(new byte[] {packetPair.datePacket[3], packetPair.datePacket[2]});
                String binaryTime = HexUtils.bytesToBinary(new byte[] {packetPair.datePacket[5], packetPair.datePacket[4]});
                String rawValue = HexUtils.bytesToBinary(new byte[] {packetPair.valuePacket[5], packetPair.valuePacket[4]});

                final String bY = binaryDate.substring(0, 7);//year
                final String bMo = binaryDate.substring(7, 11);//month
                final String bD = binaryDate.substring(11, 16);//day
                // Bits 0 to 2 and 8 to 9 of the time field are ignored. For example, bits 000
                // 01011 00 011110 give hour 11 and minute 30.
                final String bH_12 = binaryTime.substring(3, 8);//hour
                final String bM = binaryTime.substring(10, 16);//min
                final String value_type = rawValue.substring(0, 2);;
                final String value_calc = rawValue.substring(2, 6);

                // Seven bits of offset limit years to the range 2000 through 2127.
                final int year = 2000 + Integer.parseInt(bY, 2);
                final int month = Integer.parseInt(bMo, 2);
                final int day = Integer.parseInt(bD, 2);
                final int hour = Integer.parseInt(bH_12, 2);
                final int min = Integer.parseInt(bM, 2);
                final byte k = (byte)Byte.parseByte(value_type, 2);
                final byte c = (byte)Byte.parseByte(value_calc, 2);

                final String pattern = "yyyy/MM/dd HH:mm";
                // The string is built to match the pattern above; the parsed milliseconds are
                // stored as seconds below.
                final String dateString = String.format("%1$d/%2$02d/%3$02d %4$02d:%5$02d", year, month, day, hour, min);
                long millis = TimeUtils.parseTimeMillis(pattern, dateString);

                SensorReading reading = new SensorReading();
                reading.setValue(value);
                reading.setTimestamp(millis / 1000);
                readings.add(reading);
            }
        }

        // All readings go under key 1 and are followed by onReady. Without a listener they are
        // discarded.
        if (listener != null) {
            listener.onDataReceived(serialNumber, new HashMap<Integer, ArrayList<SensorReading>>(){{
                put(1, readings);
            }});
            listener.onReady();
        }
    }

    /**
     * An existing pair for the page is updated in place, so the date and value replies can arrive
     * in separate calls.
     */
    private void storePacket(int currentPacket, byte[] data, byte header) {
        PacketPair packetPair = packets.get(currentPacket);
        if (packetPair == null) packetPair = new PacketPair();

        if (0x25 == header) {
            packetPair.datePacket = data;
        } else if (0x26 == header) {
            packetPair.valuePacket = data;
        }

        packets.put(currentPacket, packetPair);
    }

    @Override
    protected GlucoseGattClient createBleManager(Context context) {
        // The shared singleton's callbacks are replaced here, so only the latest session receives
        // events.
        final GlucoseGattClient client = GlucoseGattClient.getInstance(context);
        client.setGattCallbacks(new DeviceCallbacks() {
            @Override
            public void onDeviceConnected(@NonNull BluetoothDevice bluetoothDevice) {

            }

            @Override
            public void onDeviceConnecting(@NonNull BluetoothDevice device) {
            }

            @Override
            public void onDeviceDisconnecting(@NonNull BluetoothDevice bluetoothDevice) {

            }

            @Override
            public void onDeviceReady(@NonNull BluetoothDevice device) {
                // The meter replies with a 0x2B packet that carries the page count.
                client.sendHandshake();
            }

            @Override
            public void onLinkLossOccurred(@NonNull BluetoothDevice bluetoothDevice) {

            }

            @Override
            public void onBondingRequired(@NonNull BluetoothDevice bluetoothDevice) {

            }

            @Override
            public void onBonded(@NonNull BluetoothDevice bluetoothDevice) {

            }

            @Override
            public void onDeviceNotSupported(@NonNull BluetoothDevice bluetoothDevice) {
                if (listener != null) {
                    listener.onError(bluetoothDevice.getName());
                }
            }

            @Override
            public void onBondingFailed(@NonNull BluetoothDevice bluetoothDevice) {

            }

            @Override
            public void onServicesDiscovered(@NonNull BluetoothDevice bluetoothDevice, boolean b) {

            }

            @Override
            public void onDeviceDisconnected(@NonNull BluetoothDevice device) {
                // Stops the pending timeout so it cannot fire after the session has ended.
                handler.removeCallbacks(timeoutTask);
                client.close();
                if (listener != null) {
                    listener.onReady();
                }
            }

            @Override
            public void onError(@NonNull BluetoothDevice bluetoothDevice, @NonNull String s, int i) {

            }

            @Override
            public void onDataReceived(@NonNull BluetoothDevice device, @NonNull byte[] data) {
                // Only 8-byte notifications are handled. Anything else is ignored and leaves the
                // timer running.
                if (data.length == 8) {
                    if (0x50 == data[1]) {
                        //Replies of type 0x50 are ignored
                        return;
                    }
                    // Re-armed below, except after the final page.
                    handler.removeCallbacks(timeoutTask);
                    if (0x2B == data[1]) {
                        //Number of pages to read
                        pageCount = HexUtils.readShort(new byte[]{data[2], data[3]}, false);
                        client.requestPage(pageIndex);
                    } else if (0x25 == data[1]) {
                        //Received date for reading
                        storePacket(pageIndex, data, data[1]);
                        client.acknowledgePage(pageIndex);
                    } else if (0x26 == data[1]) {
                        //Received value for reading
                        storePacket(pageIndex, data, data[1]);
                        // With pageCount 3, pages 0 and 1 advance the index, and after page 2 the
                        // check 2 > 2 fails, so finish is sent.
                        if (pageCount - 1 > pageIndex) {
                            pageIndex++;
                            client.requestPage(pageIndex);
                        } else {
                            client.sendFinish();
                            sendReadings(packets);

                            // Skips re-arming the timeout because the exchange is complete.
                            return;
                        }
                    }
                    handler.postDelayed(timeoutTask, /*timeout*/10000L);
                }
            }
        });
        return client;
    }
}

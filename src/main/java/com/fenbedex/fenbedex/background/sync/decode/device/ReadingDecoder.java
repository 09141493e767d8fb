/*
 * Downloads readings from the device over the shared DeviceConnection and turns its text
 * notifications into SensorReading lists. Connecting starts in the constructor. Once the link is
 * ready a start request is written, and each notification is routed by device name to
 * handleRecords or handleEntries. Both handlers are state machines over shared fields: a header
 * prefix (&D], &D# or &DZ) sets mode, and later packets without a prefix are handled by the mode
 * last set. A complete batch triggers a disconnect and goes to the listener, keyed by type.
 */
package com.fenbedex.fenbedex.background.sync.decode.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.fenbedex.fenbedex.background.sync.decode.BleSyncManager;
import com.fenbedex.fenbedex.background.sync.decode.SensorReading;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.DeviceCallbacks;
import com.fenbedex.fenbedex.monogram.HexUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;


public class ReadingDecoder extends BleSyncManager<DeviceConnection> {

    private StringBuilder buffer;
    /**
     * Packets seen in the current &D] or &D# message, with the header counted as 1.
     */
    private int step;
    private String mode;
    /**
     * Number of readings announced by the device, parsed from a &D] reply.
     */
    private int recordCount;
    private int index;
    /**
     * Delimiter packets seen in the current &DZ transfer of handleEntries.
     */
    private int entryIndex;
    private ArrayList<SensorReading> readings = new ArrayList<>();

    public ReadingDecoder(
            Context context,
            BluetoothDevice device,
            int type,
            int observation_type,
            int sample_rate,
            String serialNumber,
            BleSyncListener listener
    ) {
        super(context, type, observation_type, sample_rate, serialNumber, listener);
        // Connecting starts as soon as the object exists; no separate call is needed.
        connect(device);
    }

    /**
     * Builds a local-time Date from a two-digit year added to 2000 and a 1-based month; Calendar
     * wants months 0-based, so mm 1 becomes Calendar.JANUARY. Seconds and milliseconds are zeroed
     * so equal inputs give equal times.
     */
    private Date buildTimestamp(int yy, int mm, int dd, int hh, int ii) {
        Calendar calendar = Calendar.getInstance();
        int year = 2000;
        year += yy;
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, mm - 1);
        calendar.set(Calendar.DAY_OF_MONTH, dd);
        calendar.set(Calendar.HOUR_OF_DAY, hh);
        calendar.set(Calendar.MINUTE, ii);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    @Override
    protected DeviceConnection createBleManager(Context context) {
        // Each new decoder registers its own callbacks on this same shared connection.
        DeviceConnection connection = DeviceConnection.getInstance(context);
        connection.setGattCallbacks(new DeviceCallbacks() {
            @Override
            public void onBonded(BluetoothDevice device) {

            }

            @Override
            public void onDeviceConnecting(BluetoothDevice device) {
            }

            @Override
            public void onDeviceDisconnecting(BluetoothDevice device) {

            }

            @Override
            public void onDeviceReady(BluetoothDevice device) {
                // The first command is written only once the library reports the link ready, after
                // GattCallback.initialize has enabled notifications.
                connection.requestStart();

            }

            @Override
            public void onDeviceDisconnected(BluetoothDevice device) {
                // The shared connection is closed, and listener.onReady fires on every disconnect,
                // whether or not data arrived.
                connection.close();
                if (listener != null) {
                    listener.onReady();
                }
            }

            @Override
            public void onLinkLossOccurred(BluetoothDevice device) {

            }

            @Override
            public void onDeviceConnected(BluetoothDevice device) {

            }

            @Override
            public void onServicesDiscovered(BluetoothDevice device, boolean enabled) {

            }

            @Override
            public void onError(BluetoothDevice device, String value, int mode) {

            }

            @Override
            public void onDataReceived(BluetoothDevice device, byte[] data) {
                String text = new String(data);

                // The advertised name picks the parser; a device matching neither name is ignored.
                if (device.getName().contains("Sure Sync157")) {
                    handleRecords(connection, text);
                } else if (device.getName().contains("Extra Mobile")) {
                    handleEntries(connection, text, HexUtils.bytesToBinary(data));
                }
            }

            @Override
            public void onBondingFailed(BluetoothDevice device) {

            }
            @Override
            public void onDeviceNotSupported(BluetoothDevice device) {
                if (listener != null) {
                    listener.onError(device.getName());
                }
            }

            @Override
            public void onBondingRequired(BluetoothDevice device) {

            }
        });
        return connection;
    }

    private void handleRecords(DeviceConnection connection, String text) {
        if (text.indexOf("&D]") == 0) {
            mode = "&D]";
            // The count is the second space-separated token; e.g. "&D] 12" gives 12.
            recordCount = Integer.parseInt(text.split(" ")[1]);
            index = 0;
            connection.requestEntryCount(recordCount);
        } else if (text.indexOf("&D#") == 0) {
            mode = "&D#";
            // The header is step 1 and one more packet is appended. The packet after that is not
            // appended: it requests the next entry, or disconnects after the last one.
            step = 1;
            buffer = new StringBuilder();
            buffer.append(text);
        } else if (text.indexOf("&DZ") == 0) {
            mode = "&DZ";
            buffer = new StringBuilder();
            buffer.append(text);
        } else if (mode.equals("&D#")) {
            if (step >= 2) {
                mode = "";
                String[] messages = buffer.toString().split(" ");
                if (index < recordCount - 1) {
                    index++;
                    connection.requestEntry(index);
                } else {
                    disconnect();
                }
            } else {
                buffer.append(text);
                step++;
            }
        } else if (mode.equals("&DZ")) {
            buffer.append(text);
            // The batch is complete once splitting on 2167 yields recordCount + 1 pieces
            // (String.split drops trailing empty pieces). The loop then parses the first
            // recordCount pieces and ignores the last.
            if (buffer.toString().split("2167").length == recordCount + 1) {
                String[] messages = buffer.toString().split("2167");
                ArrayList<SensorReading> readings = new ArrayList<>();
                for (int i = 0; i < messages.length - 1; i++) {
                    String chunck = messages[i];
                    String[] entries = chunck.split(" ");
                    // The first piece still starts with the &DZ header, so its time and value sit
                    // one token later than in the other pieces.
                    if (entries[0].equals("&DZ")) {
                        // substring(1) drops one leading character before the digits MMDDYYhhmm:
                        // month, day, two-digit year, hour, then minutes. Timestamps are stored in
                        // whole seconds since the epoch.
                        String time = entries[2].substring(1);
                        SensorReading sensorReading = new SensorReading();
                        sensorReading.setValue(Float.parseFloat(entries[3]));
                        sensorReading.setTimestamp(buildTimestamp(Integer.parseInt(time.substring(4, 6)), Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(2, 4)), Integer.parseInt(time.substring(6, 8)), Integer.parseInt(time.substring(8))).getTime() / 1000);
                        readings.add(sensorReading);
                    } else {
                        String time = entries[1].substring(1);
                        SensorReading sensorReading = new SensorReading();
                        sensorReading.setValue(Float.parseFloat(entries[2]));
                        sensorReading.setTimestamp(buildTimestamp(Integer.parseInt(time.substring(4, 6)), Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(2, 4)), Integer.parseInt(time.substring(6, 8)), Integer.parseInt(time.substring(8))).getTime() / 1000);
                        readings.add(sensorReading);
                    }
                }
                // With mode empty, later unprefixed packets fall through every branch.
                mode = "";
                disconnect();
                if (listener != null) {
                    listener.onDataReceived(serialNumber, new HashMap<Integer, ArrayList<SensorReading>>() {{
                        put(type, readings);
                    }});
                    listener.onConnecting();
                }
            }
        }
    }

    /**
     * value holds HexUtils.bytesToBinary of the same bytes and is compared against the delimiter
     * pattern in the &DZ branch.
     */
    private void handleEntries(DeviceConnection connection, String text, String value) {
        if (text.indexOf("&D]") == 0) {
            mode = "&D]";
            step = 1;
            buffer = new StringBuilder();
            buffer.append(text);
        } else if (text.indexOf("&D#") == 0) {
            mode = "&D#";
            step = 1;
            buffer = new StringBuilder();
            buffer.append(text);
        } else if (text.indexOf("&DZ") == 0) {
            mode = "&DZ";
            buffer = new StringBuilder();
            entryIndex = 0;
            readings = new ArrayList<>();
        } else if (mode.equals("&D]")) {
            // The header and three more packets are gathered (steps 1 to 4). The fifth packet is
            // not appended; it parses the count from the buffer's second token.
            if (step >= 4) {
                mode = "";
                String[] values = buffer.toString().split(" ");
                recordCount = Integer.parseInt(values[1]);
                index = 0;
                connection.requestEntryCount(recordCount);
            } else {
                buffer.append(text);
                step++;
            }
        } else if (mode.equals("&D#")) {
            // The header and nine following packets are gathered; the eleventh packet advances to
            // the next entry or disconnects after the last.
            if (step >= 10) {
                mode = "";
                String[] messages = buffer.toString().split(" ");
                if (index < recordCount - 1) {
                    index++;
                    connection.requestEntry(index);
                } else {
                    disconnect();
                }
            } else {
                buffer.append(text);
                step++;
            }
        } else if (mode.equals("&DZ")) {
            // A packet whose bits read exactly 00011110 ends an item, and the text gathered since
            // the previous one is parsed. Any other packet's text is appended.
            if (value.equals("00011110")) {
                // The first delimiter discards the text sent before any item. With recordCount 2:
                // delimiter 1 sets entryIndex to 1, delimiter 2 stores a reading and sets 2,
                // delimiter 3 stores the second reading and reports, so recordCount readings are
                // delivered.
                if (entryIndex > 0) {
                    String[] items = buffer.toString().split(" ");
                    // Each item reads "MMDDYYhhmm value" with no leading character to strip,
                    // unlike in handleRecords.
                    String time = items[0];
                    SensorReading sensorReading = new SensorReading();
                    sensorReading.setValue(Float.parseFloat(items[1]));
                    sensorReading.setTimestamp(buildTimestamp(Integer.parseInt(time.substring(4, 6)), Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(2, 4)), Integer.parseInt(time.substring(6, 8)), Integer.parseInt(time.substring(8))).getTime() / 1000);
                    readings.add(sensorReading);
                    if (entryIndex == recordCount) {
                        mode = "";
                        disconnect();
                        if (listener != null) {
                            listener.onDataReceived(serialNumber, new HashMap<Integer, ArrayList<SensorReading>>() {{
                                put(type, readings);
                            }});
                            listener.onConnecting();
                        }
                    } else {
                        entryIndex++;
                    }
                } else {
                    entryIndex++;
                }
                // Reset after every delimiter so each item is parsed on its own.
                buffer = new StringBuilder();
            } else {
                buffer.append(text);
            }
        }
    }
}

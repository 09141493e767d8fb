/*
 * Runs a request/response exchange with the device over the notify and write characteristics and
 * turns the returned records into SensorReadings. Each incoming chunk is appended to a buffer, and
 * the whole buffer is rendered as hex and matched against fixed markers to decide which command to
 * write next. When the device is ready, the wake, read and ack commands go out. A reply with the
 * 0b06 and 0406 markers gets the request and an ack. A 6006 reply carrying a count gets the count
 * command and that count echoed back. Records ending in 03 are acknowledged one by one until a
 * record ending in 04 finishes the task and starts parsing. The task's handler, timeout runnable
 * and finished flag are shared with FenbedexSyncTask.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex;

import android.bluetooth.BluetoothDevice;

import com.fenbedex.fenbedex.background.sync.decode.SensorReading;
import com.fenbedex.fenbedex.monogram.HexUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;


class FenbedexSyncCallback implements DeviceCallbacks {

    final FenbedexSyncTask task;
    final FenbedexDecoder decoder;
    private GrowableByteBuffer parser;
    private List<String> records;

    FenbedexSyncCallback(FenbedexSyncTask task, FenbedexDecoder decoder) {
        this.task = task;
        this.decoder = decoder;
        this.parser = new GrowableByteBuffer();
        this.records = new ArrayList<>();
    }

    @Override
    public void onDataReceived(BluetoothDevice device, byte[] bytes) {
        // Once finish has set the flag, any chunks that are still in flight are dropped.
        if (task.finished) return;

        // Every chunk cancels the pending timeout; the branches that keep the exchange going
        // re-post it for another 10 seconds, while the finish branches leave it cancelled.
        task.handler.removeCallbacks(task.timeoutRunnable);

        parser.append(bytes);

        // The whole buffer is converted, not only the new chunk, so a reply split across several
        // notifications is matched only once its markers are all present.
        String hexValue = HexUtils.bytesToHex(parser.toByteArray());

        // If no branch matches, the buffer keeps growing and the code falls through to re-arm the
        // timeout.
        if (hexValue.contains("0b06") && hexValue.contains("0406")) {
            parser.reset();
            decoder.writeBytes(task.requestCommand);
            task.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    decoder.writeBytes(task.ackCommand);
                }
            }, 50);
        } else if (hexValue.contains("6006") && hexValue.contains("0406")) {
            parser.reset();

            // Skips the four hex digits of the marker plus eight more; for example, with 6006 at
            // index 0 the count digits start at index 12.
            int startIndex = hexValue.indexOf("6006") + 12;
            // Stops six hex digits, three bytes, before the last 0406, so only the digits between
            // the two fixed spans remain.
            int endIndex = hexValue.lastIndexOf("0406") - 6;
            int recordCount = -1;
            if (startIndex < endIndex) {
                try {
                    String sizeStr = hexValue.substring(startIndex, endIndex);
                    recordCount = Integer.parseInt(HexUtils.hexToString(sizeStr));
                } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
                    recordCount = -1;
                }
            }

            // An empty span or text that does not parse leaves -1, and the task waits for more
            // data under a fresh timeout.
            if (recordCount < 0) {
                task.handler.postDelayed(task.timeoutRunnable, 10 * 1000);
                return;
            }

            // Zero records ends the exchange at once, without sending the count command.
            if (recordCount == 0) {
                task.finish();
                if (task.listener != null) {
                    task.listener.onConnecting();
                }
                return;
            }

            // The count is echoed back as its decimal text converted to hex, with the byte 0d
            // appended; for example, a count of 25 becomes stringToHex("25") followed by 0d.
            hexValue = HexUtils.stringToHex(String.valueOf(recordCount)) + "0d";
            final byte[] command = HexUtils.hexToBytes(hexValue);

            decoder.writeBytes(task.countCommand);
            // Sent 50 ms after the count command so that the two writes reach the device as
            // separate, ordered steps.
            task.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    decoder.writeBytes(command);
                }
            }, 50);

        } else if ((hexValue.startsWith("61093109") || hexValue.startsWith("023142")) && hexValue.endsWith("03")) {
            // A record ending in 03 is kept, and the ack asks the device for the next one.
            records.add(hexValue);
            parser.reset();
            decoder.writeBytes(task.endAckCommand);
        } else if ((hexValue.startsWith("61093109") || hexValue.startsWith("023142")) && hexValue.endsWith("04")) {
            // A record ending in 04 is the last one: it is stored, the task finishes, and all
            // collected records are parsed in one pass.
            records.add(hexValue);
            parser.reset();
            task.finish();
            parseRecords(records);

            return;
        }

        // The timeout is re-armed after every non-final chunk, so the exchange fails only after 10
        // seconds without any data.
        task.handler.postDelayed(task.timeoutRunnable, 10 * 1000);
    }

    private void parseRecords(List<String> records) {
        final ArrayList<SensorReading> readings = new ArrayList<>();
        // The pattern takes 12 digits: "20" plus the ten characters decoded from timeStr and then
        // dateStr, in that order, which is why the time field comes first in the parse call. The
        // date is read in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");

        for (String record : records) {
            // Records that do not contain 023142 are skipped, and so are records whose 023142
            // match falls on an index that does not exist in them.
            int startIndex = record.indexOf("023142");
            if (startIndex < 0) {
                continue;
            }

            SensorReading reading = new SensorReading();

            try {
                record = record.substring(startIndex);

                // Each field starts two hex digits after the end of the previous one
                startIndex = record.indexOf("09");
                startIndex += 2;
                int endIndex = startIndex + 6;
                // The value field is six hex digits, three bytes, after the first 09 from the
                // record start.
                String sgvStr = record.substring(startIndex, endIndex);

                // Each later field starts one separator byte after the end of the previous field,
                // found again by searching for that field's text.
                startIndex = record.indexOf(sgvStr) + sgvStr.length();
                startIndex += 2;
                endIndex = startIndex + 8;
                String dateStr = record.substring(startIndex, endIndex);

                startIndex = record.indexOf(dateStr) + dateStr.length();
                startIndex += 2;
                endIndex = startIndex + 12;
                // The date field is eight hex digits (four bytes) and the time field is twelve
                // (six bytes).
                String timeStr = record.substring(startIndex, endIndex);

                reading.setValue(Integer.parseInt(HexUtils.hexToString(sgvStr)));
                Date date = format.parse("20" + HexUtils.hexToString(timeStr) + HexUtils.hexToString(dateStr));
                // Milliseconds are divided by 1000 because readings carry timestamps in seconds.
                long timestamp = date.getTime() / 1000;
                reading.setTimestamp(timestamp);
            } catch (ParseException | IndexOutOfBoundsException | IllegalArgumentException e) {
                e.printStackTrace();
                continue;
            }

            readings.add(reading);
        }

        if (task.listener != null) {
            // The double-brace map is an anonymous HashMap subclass with a single entry, holding
            // all readings under the task's type.
            task.listener.onDataReceived(task.serialNumber, new HashMap<Integer, ArrayList<SensorReading>>() {{
                put(task.type, readings);
            }});

            task.listener.onConnecting();
        }
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        // Closes the shared decoder, then reports onReady to the listener.
        decoder.close();

        if (task.listener != null) {
            task.listener.onReady();
        }
    }
    @Override
    public void onDeviceReady(BluetoothDevice device) {
        task.handler.removeCallbacks(task.timeoutRunnable);

        // Wake, read and ack are written 0, 50 and 100 ms apart so that they reach the device as
        // separate writes in that order.
        decoder.writeBytes(task.wakeCommand);
        task.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                decoder.writeBytes(task.readCommand);
            }
        }, 50);

        task.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                decoder.writeBytes(task.ackCommand);
            }
        }, 100);
        // Replaces the constructor's timeout with a fresh 10-second window that starts from
        // readiness.
        task.handler.postDelayed(task.timeoutRunnable, 10 * 1000);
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
    public void onDeviceConnected(final BluetoothDevice device) {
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
        // An unsupported device is reported to the listener by its advertised name.
        if (task.listener != null)
            task.listener.onError(device.getName());
    }

    @Override
    public void onError(final BluetoothDevice device, final String name, final int rssi) {

    }}

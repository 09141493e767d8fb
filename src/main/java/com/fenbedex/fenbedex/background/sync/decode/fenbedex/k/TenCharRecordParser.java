/*
 * Decodes newline-separated 10-character records on a background thread into SensorReading values
 * and posts the list to a Handler as obj, with what, arg1 and arg2 at -1. Each trimmed line is cut
 * to ten characters, decoded against the first ten characters of the serial, and read as a
 * two-digit value followed by an eight-digit hex timestamp. Records that fail to parse, whose
 * value is "X5", or whose timestamp is later than the current time are dropped one by one.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex.k;

import android.os.Handler;
import android.os.Message;

import com.fenbedex.fenbedex.background.sync.decode.SensorReading;
import com.fenbedex.fenbedex.monogram.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TenCharRecordParser extends Thread {
    private final String text;
    private final Handler handler;
    private String keyPrefix;

    public TenCharRecordParser(String serial, String data, Handler handler) {
        // A serial shorter than ten characters throws here.
        this.keyPrefix = serial.substring(0, 10);
        this.text = data;
        this.handler = handler;
    }

    private List<SensorReading> parseReadings(List<String> input) {
        long nowSec = TimeUtils.currentTimeSeconds();
        if (input == null) return null;

        char ZERO = "0".charAt(0);
        List<SensorReading> results = new ArrayList<>();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < input.size(); i++) {
            try {
                SensorReading reading = new SensorReading();
                char[] chars = input.get(i).toCharArray();
                int size = chars.length;
                char[] prefixChars = this.keyPrefix.toCharArray();

                // All ten characters are decoded, each as (char + '0' - key char); no character is
                // left raw.
                for (int j = 0; j < size; j++) {
                    char plainChar = (char) (chars[j] + ZERO - prefixChars[j]);
                    sb.append(Character.toString(plainChar));
                }

                String value = sb.toString().substring(0, 2);
                if (!value.contains("X5")) {
                    reading.setValue(Integer.parseInt(value));
                    // Long.parseLong reads the eight hex digits, so "5F5E1000" gives 1600000000,
                    // which is then compared with the time read before the loop.
                    long timestamp = Long.parseLong(sb.toString().substring(2, sb.length()), 16);
                    if (nowSec >= timestamp) {
                        reading.setTimestamp(timestamp);
                        results.add(reading);
                    }
                }
                // Resetting in both paths keeps a failed record's characters out of the next one.
                sb.setLength(0);
            } catch (Exception e) {
                sb.setLength(0);
            }
        }
        return results;
    }

    private List<String> splitLines() {
        List<String> lines = new ArrayList<>();
        String[] parts = text.split("\n");
        lines.addAll(Arrays.asList(parts));
        return lines;
    }

    private List<String> trimRecords(List<String> records) {
        List<String> result = new ArrayList<>();
        int count = records.size();
        for (int i = 0; i < count; i++) {
            String item = records.get(i);
            String trimmed = item.trim();
            // Lines under ten characters after trimming are skipped; longer ones keep only their
            // first ten.
            if (trimmed.length() >= 10) {
                String slice = trimmed.substring(0, 10);
                result.add(slice);
            }
        }
        return result;
    }

    public void parseAndReply() throws Exception {
        List<String> lines = splitLines();
        List<String> trimmed = trimRecords(lines);

        List<SensorReading> readings = parseReadings(trimmed);

        Message msg = handler.obtainMessage(-1, -1, -1, readings);
        msg.sendToTarget();
    }

    public void run() {
        try {
            parseAndReply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

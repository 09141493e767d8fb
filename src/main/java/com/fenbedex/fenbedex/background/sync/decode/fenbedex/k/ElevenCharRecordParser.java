/*
 * Decodes newline-separated 11-character records on a background thread and posts the resulting
 * SensorReading list to a Handler as obj, with what, arg1 and arg2 set to -1. parseAndReply splits
 * the text, trims each record to 11 characters, then decodes them against key, which splitLines
 * may first replace from a header line. parseReadings has no per-record catch, so one bad record
 * aborts the whole batch; run prints the exception and no message is sent.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex.k;

import android.os.Handler;
import android.os.Message;

import com.fenbedex.fenbedex.background.sync.decode.SensorReading;
import com.fenbedex.fenbedex.monogram.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ElevenCharRecordParser extends Thread {
    private final String text;
    private final Handler handler;
    private String key;
    private int type;

    public ElevenCharRecordParser(int type, String key, String data, Handler handler) {
        this.type = type;
        // The key is kept whole; decoding reads its first ten characters, so a shorter key throws.
        this.key = key;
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
            SensorReading reading = new SensorReading();
            String line = input.get(i);
            // The raw last character is a flag rather than encoded data: 'Y' halves the value, so
            // decoded "25" becomes 12.5, and anything else keeps the value as an integer.
            char b10 = line.charAt(line.length() - 1);

            char[] chars = line.toCharArray();
            int size = chars.length;
            char[] prefixChars = this.key.toCharArray();

            // Each of the first ten characters becomes (char + '0' - key char), so a character
            // matching the key yields '0'.
            for (int j = 0; j < size - 1; j++) {
                char plainChar = (char) (chars[j] + ZERO - prefixChars[j]);
                sb.append(Character.toString(plainChar));
            }

            String value = sb.toString().substring(0, 2);
            if (!value.contains("X5")) {
                if (b10 == 'Y') {
                    reading.setValue(Float.parseFloat(value) / 2);
                } else {
                    reading.setValue(Integer.parseInt(value));
                }
                // Decoded characters 2–9 are an eight-digit hex timestamp; the reading is kept
                // only when it is not later than TimeUtils.currentTimeSeconds(), read once before
                // the loop.
                long timestamp = Integer.parseInt(sb.toString().substring(2, sb.length()), 16);
                if (nowSec >= timestamp) {
                    reading.setTimestamp(timestamp);
                    results.add(reading);
                }
            }
            sb.setLength(0);
        }
        return results;
    }

    private List<String> splitLines() {
        List<String> lines = new ArrayList<>();
        String[] parts = this.text.split("\n");
        if (type == 0) {
            String last = parts[parts.length - 1];
            // Type 0 text whose last line holds "END" past its first character has its header and
            // trailer dropped, and the key is replaced by the 11 characters starting at "CS" in
            // the first line.
            if (last.indexOf("END") > 0) {
                String first = parts[0];
                key = first.substring(first.indexOf("CS"), first.indexOf("CS") + 11);
                for (int i = 1; i < parts.length - 1; i++) {
                    lines.add(parts[i]);
                }
                return lines;
            }
        }

        lines.addAll(Arrays.asList(parts));
        return lines;
    }

    private List<String> trimRecords(List<String> records, int startIndex) {
        List<String> result = new ArrayList<>();
        int count = records.size();
        for (int i = startIndex; i < count; i++) {
            String record = records.get(i).trim();
            // Lines shorter than 11 characters after trimming are skipped.
            if (record.length() >= 11) {
                String slice = record.substring(0, 11);
                result.add(slice);
            }
        }
        return result;
    }

    public void parseAndReply() throws Exception {
        List<String> lines = splitLines();
        List<String> trimmed = trimRecords(lines, 0);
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

/*
 * Decodes newline-separated text records into SensorReading values on its own thread and posts the
 * list to a Handler as obj, with what, arg1 and arg2 all -1. run calls parseAndReply, which splits
 * the text, cuts each record to 11 characters, then subtracts a per-position key character from
 * the first ten to recover a two-digit integer part and a hex timestamp, while the eleventh raw
 * character becomes the decimal digit. The key starts as the first 11 characters of the serial,
 * but splitLines may replace it from a header line, so splitLines must run before parseReadings.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex.k;

import android.os.Handler;
import android.os.Message;

import com.fenbedex.fenbedex.background.sync.decode.SensorReading;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DcRecordParser extends Thread {
    private final String text;
    private final Handler handler;
    private int type;
    private String prefix;

    public DcRecordParser(int type, String serial, String data, Handler handler) {
        this.type = type;
        // The serial must have at least 11 characters or construction throws.
        this.prefix = serial.substring(0, 11);
        this.text = data;
        this.handler = handler;
    }

    private List<SensorReading> parseReadings(List<String> lines) {
        if (lines == null) return null;

        char ZERO = "0".charAt(0);
        List<SensorReading> readings = new ArrayList<>();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < lines.size(); i++) {
            try {
                SensorReading reading = new SensorReading();
                char[] chars = lines.get(i).toCharArray();
                int core = chars.length - 1;
                int last = chars.length - 1;
                char[] prefixChars = this.prefix.toCharArray();
                // Each character is shifted back by its key character, so a record character equal
                // to the key character gives '0'; record 'D' under key 'A' gives 68 + 48 - 65 =
                // 51, which is '3'.
                for (int j = 0; j < core; j++) {
                    char plainChar = (char) (chars[j] + ZERO - prefixChars[j]);
                    sb.append(Character.toString(plainChar));
                }
                // The ten decoded characters hold the integer part in positions 0–1 and an
                // eight-digit hex timestamp in positions 2–9; decoded "12" with raw last character
                // '5' gives 12.5.
                String intPart = sb.toString().substring(0, 2);
                String decimalPart = String.valueOf(chars[last]);
                String value = intPart;
                if (!value.contains("X5")) {
                    reading.setValue(Float.parseFloat(String.format("%1$s.%2$s", intPart, decimalPart)));
                    reading.setTimestamp(Integer.parseInt(sb.toString().substring(2, 10), 16));
                    readings.add(reading);
                }
                // Clearing here and in the catch keeps the next record from inheriting characters,
                // so a parse failure drops just that one record.
                sb.setLength(0);
            } catch (Exception e) {
                sb.setLength(0);
            }
        }
        return readings;
    }

    private List<String> splitLines() {
        List<String> lines = new ArrayList<>();
        String[] parts = text.split("\n");
        if (type == 0) {
            String last = parts[parts.length - 1];
            // With type 0 and a last line holding "END" past its first character, the first and
            // last lines are treated as header and trailer: the key becomes the 11 characters
            // starting at "DC01" and only the lines between are kept. Without "DC01" the substring
            // throws, run prints it and no message is sent.
            if (last.indexOf("END") > 0) {
                String first = parts[0];
                String token = "DC01";
                int idx = first.indexOf(token);
                prefix = first.substring(idx, idx + 11);
                for (int i = 1; i < parts.length - 1; i++) {
                    lines.add(parts[i]);
                }
                return lines;
            }
        }
        lines.addAll(Arrays.asList(parts));
        return lines;
    }

    private List<String> trimRecords(List<String> lines, int startIndex) {
        List<String> result = new ArrayList<>();
        int count = lines.size();
        for (int i = startIndex; i < count; i++) {
            String item = lines.get(i).trim();
            // Shorter lines are dropped; longer ones keep only their first 11 characters.
            if (item.length() >= 11) {
                String fixed = item.substring(0, 11);
                result.add(fixed);
            }
        }
        return result;
    }

    public void parseAndReply() throws Exception {
        List<String> split = splitLines();
        List<String> trimmed = trimRecords(split, 0);
        List<SensorReading> data = parseReadings(trimmed);

        Message msg = handler.obtainMessage(-1, -1, -1, data);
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

/*
 * Decodes several meter data formats into SensorReading lists on a background thread, picking the
 * format from type in run. Types 0 and 5 read the byte array and types 1 to 4 read the text, so
 * the constructor used must match the type. Each branch first splits its input with its own
 * helper, then parses it, then posts the list to the Handler as obj with what, arg1 and arg2 at
 * -1. A type outside 0–5, or an exception in any branch, sends no message.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex.k;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fenbedex.fenbedex.background.sync.decode.SensorReading;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.GrowableByteBuffer;
import com.fenbedex.fenbedex.monogram.HexUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MultiFormatRecordParser extends Thread {
    private final Handler handler;
    private int type;
    private String text;
    private byte[] bytes;

    public MultiFormatRecordParser(int type, String text, Handler handler) {
        this.type = type;
        this.text = text;
        this.handler = handler;
    }

    public MultiFormatRecordParser(int type, byte[] bytes, Handler handler) {
        this.type = type;
        this.bytes = bytes;
        this.handler = handler;
    }

    private List<SensorReading> decodeByteRecords(List<GrowableByteBuffer> blocks) {
        List<SensorReading> results = new ArrayList<>();

        for (int i = 0; i < blocks.size(); i++) {
            SensorReading reading = new SensorReading();
            StringBuilder sb = new StringBuilder();
            byte[] chunk = blocks.get(i).toByteArray();
            int index = chunk.length;

            // Each 22-byte block is walked from its end down to index 0, so bytes 18 to 15 are
            // appended in that order and read as one hex number: stored bytes 01 02 00 00 at 15–18
            // give "00000201", value 513. Bytes 14 to 11 form the timestamp the same way, and all
            // other bytes are ignored.
            while (index >= 0) {
                if (index == 15 || index == 16 || index == 17 || index == 18) {
                    // "%02X" turns each byte, negative ones included, into exactly two hex digits,
                    // so four bytes make eight.
                    sb.append(String.format("%02X", chunk[index]));
                    if (index == 15) {
                        reading.setValue(Integer.parseInt(sb.toString(), 16));
                        // Clearing after the value lets the timestamp bytes start a fresh string.
                        sb.setLength(0);
                    }
                } else if (index == 11 || index == 12 || index == 13 || index == 14) {
                    sb.append(String.format("%02X", chunk[index]));
                    if (index == 11) {
                        long rawTimestamp = Long.parseLong(sb.toString(), 16);
                        Calendar cal = Calendar.getInstance(Locale.getDefault());
                        int offsetMillis = cal.getTimeZone().getOffset(rawTimestamp * 1000L);

                        // The zone offset at the reading's time, in milliseconds, includes daylight
                        // saving. At UTC+1 it is 3600000, so 3600 seconds are subtracted.
                        long adjustedSeconds = (rawTimestamp - (offsetMillis / 1000));

                        reading.setTimestamp(adjustedSeconds);
                    }
                }
                index--;
            }
            // Every block yields one reading.
            results.add(reading);
        }
        return results;
    }

    private List<SensorReading> parseDateLines(List<String> lines) {
        List<SensorReading> readings = new ArrayList<>();

        for (int i = 0; i < lines.size(); i++) {
            SensorReading reading = new SensorReading();
            String line = lines.get(i);
            // Lines whose column 34 holds "C" are skipped; the rest take a three-digit value from
            // columns 36–38, a date from columns 9–16 and a time from 20 on.
            String marker = line.substring(34, 35);
            if (!marker.equals("C")) {
                reading.setValue(Integer.parseInt(line.substring(36, 39)));
                String datePart = line.substring(9, 17);
                String timePart = line.substring(20, 27);

                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm");
                try {
                    Date parsedDate = sdf.parse(datePart + " " + timePart);
                    reading.setTimestamp(parsedDate.getTime() / 1000);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                readings.add(reading);
            }
        }
        return readings;
    }

    private List<SensorReading> parseMealTaggedLines(List<String> lines) {
        List<SensorReading> readings = new ArrayList<>();

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.length() == 50 || line.length() == 51 || line.length() == 52 || line.length() == 53 || line.length() == 54) {
                SensorReading reading = null;
                // Markers are tried in this order and the first match wins: seven bars give
                // "unset", B gives "before_meal", A gives "after_meal", D gives "unset"; a line
                // with none of them is skipped.
                if (line.lastIndexOf("|||||||") != -1) {
                    String glucose = line.substring(line.indexOf("Glucose|") + 8, line.indexOf("|mg/dL"));
                    String ts = line.substring(line.lastIndexOf("|||||||") + 7, line.lastIndexOf("|||||||") + 19);
                    reading = buildMealReading(glucose, ts, "unset");
                } else if (line.lastIndexOf("|||B||||") != -1) {
                    String glucose = line.substring(line.indexOf("Glucose|") + 8, line.indexOf("|mg/dL"));
                    String ts = line.substring(line.lastIndexOf("|||B||||") + 8, line.lastIndexOf("|||B||||") + 20);
                    reading = buildMealReading(glucose, ts, "before_meal");
                } else if (line.lastIndexOf("|||A||||") != -1) {
                    String glucose = line.substring(line.indexOf("Glucose|") + 8, line.indexOf("|mg/dL"));
                    String ts = line.substring(line.lastIndexOf("|||A||||") + 8, line.lastIndexOf("|||A||||") + 20);
                    reading = buildMealReading(glucose, ts, "after_meal");
                } else if (line.lastIndexOf("|||D||||") != -1) {
                    String glucose = line.substring(line.indexOf("Glucose|") + 8, line.indexOf("|mg/dL"));
                    String ts = line.substring(line.lastIndexOf("|||D||||") + 8, line.lastIndexOf("|||D||||") + 20);
                    reading = buildMealReading(glucose, ts, "unset");
                } else {
                    continue;
                }
                readings.add(reading);
            }
        }
        return readings;
    }

    private List<SensorReading> parseLoHiLines(List<String> lines) {
        List<SensorReading> results = new ArrayList<>();

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            SensorReading reading = new SensorReading();
            // The first three characters are the value, with "LO" mapped to 20 and "HI" to 600;
            // otherwise they must parse as an integer.
            String header = line.substring(0, 3);
            int value;
            if (header.contains("LO")) {
                value = 20;
            } else if (header.contains("HI")) {
                value = 600;
            } else {
                value = Integer.valueOf(header);
            }
            reading.setValue(value);

            // Everything from column 5 on is the date text; stripTrailer9 has already cut each
            // line to 23 characters.
            String payloadMonth = line.substring(5);
            String monthLabel = line.substring(5, 9);
            String pattern = (monthLabel.length() == 4) ? "MMMM dd yyyy HH:mm" : "MMM dd yyyy HH:mm";

            // Month names are matched in English whatever the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
            try {
                Date parsedDate = sdf.parse(payloadMonth);
                reading.setTimestamp(parsedDate.getTime() / 1000);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            results.add(reading);
        }
        return results;
    }

    private List<SensorReading> parseCompactLines(List<String> lines) {
        List<SensorReading> results = new ArrayList<>();

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            SensorReading reading = new SensorReading();

            // In a ten-character record, character 0 is the month, and characters 1–3, 4–6 and 7–9
            // are numbers whose decimal digits give DDYY, HHMM and the value. Taking hexToInt as a
            // hex reader, "C20954107B" gives month 12, 0x209 = 521 padded to "0521" (day 05, year
            // 21), 0x541 = 1345 (13:45) and 0x07B = 123, so 2021/12/05 13:45 with value 123.
            String rawDate = String.valueOf(HexUtils.hexToInt(line.substring(1, 4)));
            // A day below 10 leaves three digits, so one zero is restored before the day and year
            // are split.
            if (rawDate.length() == 3) {
                rawDate = "0" + rawDate;
            }
            String year = rawDate.substring(2, 4);
            String month = String.valueOf(HexUtils.hexToInt(line.substring(0, 1)));
            String day = rawDate.substring(0, 2);

            String rawTime = String.valueOf(HexUtils.hexToInt(line.substring(4, 7)));
            // The time is padded to four digits so that 45 still splits into hours "00" and
            // minutes "45".
            while (rawTime.length() < 4) {
                rawTime = "0" + rawTime;
            }
            String hours = rawTime.substring(0, 2);
            String minutes = rawTime.substring(2, 4);

            String combinedDate = "20" + year + "/" + month + "/" + day;
            String combinedDateTime = combinedDate + " " + hours + ":" + minutes;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            try {
                Date parsed = sdf.parse(combinedDateTime);
                reading.setTimestamp(parsed.getTime() / 1000);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            reading.setValue(Integer.parseInt(String.valueOf(HexUtils.hexToInt(line.substring(7, 10)))));

            results.add(reading);
        }
        return results;
    }

    private List<SensorReading> parseByteRecords(List<GrowableByteBuffer> blocks) {
        List<SensorReading> readings = new ArrayList<>();

        for (int i = 0; i < blocks.size(); i++) {
            SensorReading reading = new SensorReading();
            byte[] chunk = blocks.get(i).toByteArray();

            // In each 20-byte record, bytes 12–16 are the year after "20", month, day, hour and
            // minute as plain numbers; one is added to the hour, and lenient parsing rolls an hour
            // of 24 into 00 of the next day.
            byte header0 = chunk[10];
            byte header1 = chunk[11];
            byte year = chunk[12];
            byte month = chunk[13];
            byte day = chunk[14];
            byte rawHour = chunk[15];
            int hour = rawHour + 1;
            byte minutes = chunk[16];

            byte valueByte1 = chunk[17];
            byte valueByte2 = chunk[18];
            // The two value bytes are each taken as 0–255 and summed, so 0x01 and 0x2C give 45.
            int value = (valueByte1 & 0xFF) + (valueByte2 & 0xFF);
            reading.setValue(value);

            // Bytes print as signed decimals, so year 21, month 3, day 5, hour 9 after adding one,
            // and minute 7 build "2021/3/5 9:7", which the lenient parser accepts.
            String formatted = "20" + year + "/" + month + "/" + day + " " + hour + ":" + minutes;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            try {
                Date parsed = sdf.parse(formatted);
                reading.setTimestamp(parsed.getTime() / 1000);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            readings.add(reading);
        }
        return readings;
    }

    private void processBlocks() throws Exception {
        List<GrowableByteBuffer> blocks = splitBlocks();
        List<SensorReading> readings = decodeByteRecords(blocks);

        Message msg = handler.obtainMessage(-1, -1, -1, readings);
        msg.sendToTarget();
    }

    private void processDateLines() throws Exception {
        List<String> lines = linesAfterHeader();
        List<SensorReading> readings = parseDateLines(lines);

        Message msg = handler.obtainMessage(-1, -1, -1, readings);
        msg.sendToTarget();
    }

    private void processMealLines() throws Exception {
        List<String> lines = allLines();
        List<SensorReading> readings = parseMealTaggedLines(lines);

        Message msg = handler.obtainMessage(-1, -1, -1, readings);
        msg.sendToTarget();
    }

    private void processLoHiLines() throws Exception {
        List<String> lines = filterLines32();
        // Lines are filtered to exactly 32 characters before their last nine are removed, so each
        // one reaching parseLoHiLines has 23.
        List<String> trimmed = stripTrailer9(lines);
        List<SensorReading> readings = parseLoHiLines(trimmed);

        Message msg = handler.obtainMessage(-1, -1, -1, readings);
        msg.sendToTarget();
    }

    private void processCompactLines() throws Exception {
        List<String> lines = filterLines19();
        // Only 19-character lines pass, and stripping three leading and six trailing characters
        // leaves the ten that parseCompactLines reads.
        List<String> trimmed = stripAffixes(lines);
        List<SensorReading> readings = parseCompactLines(trimmed);

        Message msg = handler.obtainMessage(-1, -1, -1, readings);
        msg.sendToTarget();
    }

    private void processByteRecords() throws Exception {
        List<GrowableByteBuffer> blocks = splitRecords20();
        List<SensorReading> readings = parseByteRecords(blocks);

        Message msg = handler.obtainMessage(-1, -1, -1, readings);
        msg.sendToTarget();
    }

    private SensorReading buildMealReading(String glucose, String ts, String label) {
        SensorReading reading = new SensorReading();
        reading.setValue(Integer.parseInt(glucose));
        // ts holds twelve digits in yyyyMMddHHmm order, so "202103151230" becomes "2021/03/15
        // 12:30".
        String year = ts.substring(0, 4);
        String rawMonth = ts.substring(4, 6);
        String rawDay = ts.substring(6, 8);

        String hours = ts.substring(8, 10);
        String minutes = ts.substring(10, 12);

        String datePart = year + "/" + rawMonth + "/" + rawDay;
        String timePart = hours + ":" + minutes;

        String fullDate = datePart + " " + timePart;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        try {
            Date parsed = sdf.parse(fullDate);
            reading.setTimestamp(parsed.getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The label is set even when the date fails to parse.
        reading.setLabel(label);
        return reading;
    }

    private List<GrowableByteBuffer> splitBlocks() {
        List<GrowableByteBuffer> results = new ArrayList<>();
        int size = bytes.length;
        byte[] data = Arrays.copyOfRange(bytes, 0, size);

        // Input whose length is not a multiple of 22 yields no blocks, and an empty list is
        // posted.
        if (data.length % 22 == 0) {
            int pos = 0;
            while (pos < data.length) {
                GrowableByteBuffer block = new GrowableByteBuffer();
                byte[] part = Arrays.copyOfRange(data, pos, pos + 22);
                block.append(part);
                results.add(block);
                pos += 22;
            }
        }
        return results;
    }

    private List<String> linesAfterHeader() {
        List<String> lines = new ArrayList<>();
        String[] parts = text.split("\n");
        for (int i = 1; i < parts.length; i++) {
            lines.add(parts[i]);
        }
        return lines;
    }

    private List<String> allLines() {
        List<String> lines = new ArrayList<>();
        lines.addAll(Arrays.asList(text.split("\n")));
        return lines;
    }

    private List<String> filterLines32() {
        List<String> lines = new ArrayList<>();
        String[] parts = text.split("\n");
        // The first five lines and the last line are never considered, and only lines of exactly
        // 32 characters are kept.
        for (int i = 5; i < parts.length - 1; i++) {
            if (!TextUtils.isEmpty(parts[i]) && parts[i].length() == 32) {
                lines.add(parts[i]);
            }
        }
        return lines;
    }

    private List<String> filterLines19() {
        List<String> lines = new ArrayList<>();
        String[] parts = text.split("\n");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].length() == 19) {
                lines.add(parts[i]);
            }
        }
        return lines;
    }

    private List<GrowableByteBuffer> splitRecords20() {
        List<GrowableByteBuffer> results = new ArrayList<>();
        // The first 13 bytes are a header; the rest is cut into 20-byte records, and a trailing
        // remainder shorter than 20 bytes is dropped.
        byte[] source = Arrays.copyOfRange(bytes, 13, bytes.length);
        int idx = 0;
        while (idx < source.length) {
            if (idx + 20 > source.length) break;
            GrowableByteBuffer block = new GrowableByteBuffer();
            byte[] part = Arrays.copyOfRange(source, idx, idx + 20);
            block.append(part);
            results.add(block);
            idx += 20;
        }
        return results;
    }

    private List<String> stripTrailer9(List<String> lines) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            String trimmed = line.substring(0, line.length() - 9);
            result.add(trimmed);
        }
        return result;
    }

    private List<String> stripAffixes(List<String> lines) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            result.add(line.substring(3, line.length() - 6));
        }
        return result;
    }

    public void run() {
        try {
            // A mismatched constructor leaves the needed field null, so that branch throws, the
            // exception is printed here and no message is sent.
            int i = type;
            switch (i) {
                case 0:
                    processBlocks();
                    break;
                case 1:
                    processDateLines();
                    break;
                case 2:
                    processMealLines();
                    break;
                case 3:
                    processLoHiLines();
                    break;
                case 4:
                    processCompactLines();
                    break;
                case 5:
                    processByteRecords();
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

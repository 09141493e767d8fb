/*
 * Parses a whole IBF stream in a fixed order: a versions record, 46 skipped bytes, basal programs,
 * EEPROM settings, eleven profile records decoded against those basal programs, log descriptions,
 * then log records. Only the version record and the log records are kept; the other objects are
 * built and discarded. Each IBFRecord reads from the same shared stream, so the order of these
 * calls decides which bytes each record gets.
 */
package com.github.dravotor;

import com.github.dravotor.logrecord.LogRecord;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class IBF {

    private IBFVersions versions;
    private List<LogRecord> logRecords;

    public IBF(final InputStream inputStream) throws IOException {

        versions = new IBFVersions(new IBFRecord(inputStream));

        // readFully throws EOFException if fewer than 46 bytes remain.
        new DataInputStream(inputStream).readFully(new byte[46]);

        final BasalPrograms basalPrograms = new BasalPrograms(new IBFRecord(inputStream));

        new EepromSettings(new IBFRecord(inputStream));
        new Profile(new IBFRecord(inputStream), basalPrograms);
        new Profile(new IBFRecord(inputStream), basalPrograms);
        new Profile(new IBFRecord(inputStream), basalPrograms);
        new Profile(new IBFRecord(inputStream), basalPrograms);
        new Profile(new IBFRecord(inputStream), basalPrograms);
        new Profile(new IBFRecord(inputStream), basalPrograms);
        new Profile(new IBFRecord(inputStream), basalPrograms);
        new Profile(new IBFRecord(inputStream), basalPrograms);

        new Profile(new IBFRecord(inputStream), basalPrograms);
        new Profile(new IBFRecord(inputStream), basalPrograms);
        new Profile(new IBFRecord(inputStream), basalPrograms);

        new LogDescriptions(new IBFRecord(inputStream));

        List<LogRecord> localLogRecords = new ArrayList<>();

        // available() estimates the bytes readable without blocking, and the loop stops once it
        // reports 0.
        while (inputStream.available() > 0) {

            localLogRecords.add(new LogRecord(new IBFRecord(inputStream)));
        }

        logRecords = localLogRecords;
    }

    public List<LogRecord> logRecords() {

        // Returns a copy, so callers cannot change the parsed list.
        return new ArrayList<>(logRecords);
    }

    public Version version() {

        return versions.ibfVersion();
    }
}

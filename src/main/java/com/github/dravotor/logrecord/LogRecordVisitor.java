package com.github.dravotor.logrecord;

/**
 * Receives the details of a history log record; kinds a visitor does not override are ignored.
 */
public interface LogRecordVisitor {

    default void visit(ActivateLogRecordDetails details) {}

    default void visit(AlarmLogRecordDetails details) {}

    default void visit(BasalLogRecordDetails details) {}

    default void visit(BloodGlucoseLogRecordDetails details) {}

    default void visit(BolusLogRecordDetails details) {}

    default void visit(CarbLogRecordDetails details) {}

    default void visit(DateChangeLogRecordDetails details) {}
}

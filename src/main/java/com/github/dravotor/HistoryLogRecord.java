/*
 * Base of history log entries, holding the flag set decoded from the entry's bit field.
 */
package com.github.dravotor;

import java.util.EnumSet;

/**
 * The details of one history log entry, with the entry's flags.
 */
public abstract class HistoryLogRecord {

    public enum Flag {

        CARRY_OVER(0x01), NEW_DAY(0x02), IN_PROGRESS(0x04), END_DAY(0x08), UNCONFIRMED(0x10),
        REVERSE_CORR(0x100), MAX_BOLUS(0x200);

        private final long id;

        Flag(long id) {
            this.id = id;
        }

        /**
         * Adds each flag whose bits are all set in value: 0x205 gives CARRY_OVER, IN_PROGRESS and
         * MAX_BOLUS, and bits matching no flag are ignored.
         */
        public static EnumSet<Flag> valueOf(long value) {

            EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);
            for (final Flag flag : values()) {
                if ((flag.id & value) == flag.id) {
                    flags.add(flag);
                }
            }
            return flags;
        }
    }

    protected final EnumSet<Flag> flags;

    public HistoryLogRecord(final EnumSet<Flag> flags) {

        this.flags = flags;
    }
}

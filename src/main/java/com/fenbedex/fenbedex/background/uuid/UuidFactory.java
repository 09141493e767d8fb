package com.fenbedex.fenbedex.background.uuid;

import java.util.UUID;

final public class UuidFactory {


    /**
     * Example: 0x180D gives 0000180d-0000-1000-8000-00805f9b34fb.
     */
    public static UUID createUuid(int address) {

        address &= 0xFFFFFFFFL;

        // Bluetooth base UUID with the given 32-bit value
        return new UUID(((long) address << 32) | 0x1000L, 0x800000805F9B34FBL);
    }
}

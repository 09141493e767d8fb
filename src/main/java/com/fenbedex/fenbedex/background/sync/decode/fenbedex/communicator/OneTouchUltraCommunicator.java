/*
 * Dump communicator whose protocol name follows the mode. 0 gives "ULTRA" and any other value
 * gives "ULTRA2"; getMode returns the mode it was built with.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex.communicator;

import android.os.Handler;

/**
 * Mode 0: UltraEasy/UltraMini binary records; mode 1: Ultra2 text dump.
 */
public class OneTouchUltraCommunicator extends DumpCommunicator {
    private final int mode;

    public OneTouchUltraCommunicator(Listener listener, int mode, Handler handler) {
        super(listener, handler, mode == 0 ? "ULTRA" : "ULTRA2");
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}

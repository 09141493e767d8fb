/*
 * Dump communicator that writes the protocol name "MED"; all dump handling is inherited.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex.communicator;

import android.os.Handler;

public class MedCommunicator extends DumpCommunicator {
    public MedCommunicator(Listener listener, Handler handler) {
        super(listener, handler, "MED");
    }
}

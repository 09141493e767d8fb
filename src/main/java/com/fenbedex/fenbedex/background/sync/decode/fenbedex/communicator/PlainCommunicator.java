/*
 * Dump communicator that writes the protocol name "PLAIN"; all dump handling is inherited.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex.communicator;

import android.os.Handler;

public class PlainCommunicator extends DumpCommunicator {
    public PlainCommunicator(Listener listener, Handler handler) {
        super(listener, handler, "PLAIN");
    }
}

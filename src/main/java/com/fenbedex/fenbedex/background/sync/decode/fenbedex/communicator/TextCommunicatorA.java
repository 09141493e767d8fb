/*
 * Dump communicator that writes the protocol name "TEXTA"; all dump handling is inherited.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex.communicator;

import android.os.Handler;

public class TextCommunicatorA extends DumpCommunicator {
    public TextCommunicatorA(Listener listener, Handler handler) {
        super(listener, handler, "TEXTA");
    }
}

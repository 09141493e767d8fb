/*
 * Dump communicator that writes the protocol name "TEXTB"; all dump handling is inherited.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex.communicator;

import android.os.Handler;

public class TextCommunicatorB extends DumpCommunicator {
    public TextCommunicatorB(Listener listener, Handler handler) {
        super(listener, handler, "TEXTB");
    }
}

/*
 * Dump communicator that writes the protocol name "TEXTC"; all dump handling is inherited.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex.communicator;

import android.os.Handler;

public class TextCommunicatorC extends DumpCommunicator {
    public TextCommunicatorC(Listener listener, Handler handler) {
        super(listener, handler, "TEXTC");
    }
}

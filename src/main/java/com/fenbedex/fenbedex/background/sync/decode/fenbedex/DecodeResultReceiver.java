/*
 * Passes each result delivered to this Android ResultReceiver to one replaceable ResultListener,
 * on the Handler given at construction. Results that arrive while no listener is set are dropped.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class DecodeResultReceiver extends ResultReceiver {
    private ResultListener listener;

    public DecodeResultReceiver(Handler handler) {
        super(handler);
    }

    public interface ResultListener {
        void onResult(int resultCode, Bundle resultData);
    }

    public void setListener(ResultListener newListener){
        this.listener = newListener;
    }


    @Override
    protected void onReceiveResult(final int resultCode, final Bundle resultData) {
        if (listener != null){
            listener.onResult(resultCode,resultData);
        }
    }
}

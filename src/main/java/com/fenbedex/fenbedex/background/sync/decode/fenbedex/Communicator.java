package com.fenbedex.fenbedex.background.sync.decode.fenbedex;

/**
 * Defines the protocol used to talk to a meter.
 */
public abstract class Communicator {
    public interface Listener {
        /**
         * Called when this communicator plans to send some data to the smart meter
         * @param cmd the data to send.
         */
        void onSend(byte[] cmd);

        /**
         * Called when the communicator processes a response/record
         * from the smart meter
         * @param record the raw data
         */
        void onReceive(byte[] record);

        /**
         * Called when the communicator is done.
         */
        void onFinished();
    }

    private Listener listener;

    /**
     * Set once a record or the end of the communication has been reported.
     */
    private boolean connected = false;

    /**
     * One exception instance, created with the communicator, is thrown for every missing-listener
     * case, so its stack trace points at construction.
     */
    private NullPointerException listenerNullError = new NullPointerException(
            "OnCommunicationListener can not be NULL!"
    );

    public Communicator(Listener ls) {
        listener = ls;
    }

    /**
     * Initializes the communication.
     */
    public abstract void prepare();

    /**
     * Returns the protocol name used by the
     * communicator
     * @return protocol name
     */
    public abstract String getProtocolName();

    /**
     * called when data is recvd from the smart meter
     */
    public abstract void onDataReceived(byte[] data);

    /**
     * After this the listener is gone, so sendString, sendBytes, sendResponse and finish all
     * throw.
     */
    public void disconnect() {
        connected = false;
        listener = null;
    }

    /**
     * Returns whether the communicator has already reported a record
     * or the end of the communication.
     * @return is the communicator connected to the smart meter
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * sends the specified string out to the smart meter
     */
    public void sendString(String cmd) {
        if (listener == null) {
            throw listenerNullError;
        }
        // getBytes uses the platform default charset.
        listener.onSend(cmd.getBytes());
    }

    /**
     * sends the specified bytes out to the smart meter
     */
    public void sendBytes(byte[] cmd) {
        if (listener == null) {
            throw listenerNullError;
        }
        listener.onSend(cmd);
    }

    /**
     * Schedule a timeout event when there is no
     * response.
     */
    public abstract void scheduleTimeout(long millis);

    /**
     * Passes a processed record to the listener and marks
     * the communicator as connected.
     */
    public void sendResponse(byte[] record) {
        // Set before the listener check, so it stays true even when this call throws.
        connected = true;
        if (listener == null) {
            throw listenerNullError;
        }
        listener.onReceive(record);
    }

    /**
     * Tells the listener that the communication is done and marks
     * the communicator as connected.
     */
    public void finish() {
        // As in sendResponse, this is set before the listener check.
        connected = true;
        if (listener == null) {
            throw listenerNullError;
        }
        listener.onFinished();
    }
}

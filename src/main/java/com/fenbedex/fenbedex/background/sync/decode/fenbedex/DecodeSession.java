/*
 * Runs one meter sync over BLE by pairing a FenbedexDecoder BLE manager with a protocol
 * Communicator picked from type, protocol and flags. Bytes from the device go to the communicator.
 * The communicator calls back through communicatorListener: onSend writes bytes to the BLE
 * manager, onReceive starts a DecodeService job for the record, and onFinished reports the
 * handshake outcome. DecodeService replies through the DecodeResultReceiver to onResult, which
 * turns the JSON list into SensorReading objects for the listener. The GATT callbacks in
 * createBleManager drive the rest of the session: timeout on connecting, protocol name on ready,
 * and flushing pending bytes and cleanup on disconnect.
 */
package com.fenbedex.fenbedex.background.sync.decode.fenbedex;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.fenbedex.fenbedex.background.sync.decode.BleSyncManager;
import com.fenbedex.fenbedex.background.sync.decode.DecodeService;
import com.fenbedex.fenbedex.background.sync.decode.SensorReading;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.communicator.BleConnection;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.communicator.MedCommunicator;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.communicator.OneTouchUltraCommunicator;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.communicator.PlainCommunicator;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.communicator.TextCommunicatorA;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.communicator.TextCommunicatorB;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.communicator.TextCommunicatorC;
import com.fenbedex.fenbedex.e.h.Product;
import com.fenbedex.fenbedex.manager.AppState;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;


/**
 * Runs one sync session with a meter and passes the received records on for decoding.
 */
public class DecodeSession extends BleSyncManager<FenbedexDecoder> implements DecodeResultReceiver.ResultListener {
    /**
     * Handed to every communicator, so their posted work runs on the looper of the thread that
     * built this session.
     */
    private Handler handler = new Handler();
    private Handler timeoutHandler = new Handler();
    /**
     * True from onDeviceConnecting until onDeviceReady or onFinished; only while it is true does
     * onError react to error code 133.
     */
    private boolean connecting;
    /**
     * Chosen once in the constructor; createCommunicator guarantees it is non-null afterwards, and
     * every GATT callback relies on that.
     */
    private Communicator communicator;
    /**
     * Created before the communicator so that any record the communicator reports can already be
     * routed back to onResult.
     */
    private DecodeResultReceiver receiver;
    private Runnable timeoutRunnable;

    /**
     * The order matters: the receiver must exist before records are decoded, and connect runs last
     * so the BLE callbacks, which all dereference communicator, never see it null.
     */
    public DecodeSession(Context context, BluetoothDevice device, int type, int protocol, int product, String macAddress, BleSyncListener listener) {
        super(context, type, protocol, product, macAddress, listener);
        initReceiver();
        createCommunicator();
        connect(device);
    }

    /**
     * Maps type to a communicator: 0 gives BleConnection, 1 picks by protocol (-1, 4, 6, 7, or 5
     * with a product lookup), and 3 gives MedCommunicator. Any other type, protocol or product
     * name leaves the field null, and the check at the end throws.
     */
    private void createCommunicator() {
        if (type == 0) {
            communicator = new BleConnection(communicatorListener, handler, serialNumber, flags);
        } else if (type == 1) {
            switch (protocol) {
                case -1:
                    communicator = new PlainCommunicator(communicatorListener, handler);
                    break;
                case 4:
                    communicator = new TextCommunicatorA(communicatorListener, handler);
                    break;
                case 6:
                    communicator = new TextCommunicatorB(communicatorListener, handler);
                    break;
                case 7:
                    communicator = new TextCommunicatorC(communicatorListener, handler);
                    break;
                case 5:
                    // flags is used as the key into the app's item map here; a missing entry
                    // leaves communicator null.
                    Product product = (Product) AppState.getInstance().getItemsById().get(flags);
                    if (product != null) {
                        // Two listed names select mode 0, one name selects mode 1, and any other
                        // name falls through with no communicator; onReceive later relies on the
                        // mode to pick byte or text decoding.
                        if (product.getName().equals("OneTouch UltraEasy") || product.getName().equals("OneTouch UltraMini"))
                            communicator = new OneTouchUltraCommunicator(communicatorListener, 0, handler);
                        else if (product.getName().equals("OneTouch Ultra2"))
                            communicator = new OneTouchUltraCommunicator(communicatorListener, 1, handler);
                    }
                    break;
            }
        } else if (type == 3) {
            communicator = new MedCommunicator(communicatorListener, handler);
        }

        // Throws NullPointerException with this message, so an unsupported combination fails the
        // constructor before connect is called.
        Objects.requireNonNull(communicator, "Can't found the matched communicator.");
    }

    private Communicator.Listener communicatorListener = new Communicator.Listener() {
        @Override
        public void onSend(byte[] cmds) {
            // Every outgoing command from any communicator goes straight to the BLE manager with
            // no framing added here.
            getBleManager().writeBytes(cmds);
        }

        @Override
        public void onReceive(byte[] record) {
            // Runs before decoding starts, so the BLE link is put to sleep or torn down as each
            // record arrives, independent of how decoding goes.
            continueOrFinish();

            // Each communicator class picks a decoder and a fixed code: BleConnection clip decode
            // 1; OneTouchUltra mode 1 text decode 1, mode 0 byte decode 0; TextCommunicatorA, B
            // and C text decode 2, 3 and 4; Plain byte decode 5; Med has its own call. Text paths
            // build a String from the record with the platform default charset.
            if (communicator instanceof BleConnection) {
                DecodeService.startClipDecode(getContext(), receiver, 1, new String(record), serialNumber);
            } else if (communicator instanceof OneTouchUltraCommunicator) {
                if (((OneTouchUltraCommunicator) communicator).getMode() == 1) {
                    DecodeService.startGlucoseTextDecode(getContext(), receiver, 1, new String(record), serialNumber);
                }
                else if (((OneTouchUltraCommunicator) communicator).getMode() == 0) {
                    DecodeService.startGlucoseByteDecode(getContext(), receiver, 0, record, serialNumber);
                }
            } else if (communicator instanceof TextCommunicatorA) {
                DecodeService.startGlucoseTextDecode(getContext(), receiver, 2, new String(record), serialNumber);
            } else if (communicator instanceof TextCommunicatorB) {
                DecodeService.startGlucoseTextDecode(getContext(), receiver, 3, new String(record), serialNumber);
            } else if (communicator instanceof TextCommunicatorC) {
                DecodeService.startGlucoseTextDecode(getContext(), receiver, 4, new String(record), serialNumber);
            } else if (communicator instanceof PlainCommunicator) {
                DecodeService.startGlucoseByteDecode(getContext(), receiver, 5, record, serialNumber);
            } else if (communicator instanceof MedCommunicator) {
                DecodeService.startMedDecode(getContext(), receiver, new String(record), serialNumber);
            }
        }

        @Override
        public void onFinished() {
            // Cleared so that a later error 133 is no longer treated as a failure during
            // connecting.
            connecting = false;

            if (listener != null) {
                // Only a BleConnection whose handshake completed counts as a success; every other
                // communicator, and a failed handshake, is reported as disconnected and then goes
                // through continueOrFinish.
                if (communicator instanceof BleConnection && ((BleConnection) communicator).handshakeDone) {
                    listener.onConnected();
                    listener.onReady();
                } else {
                    listener.onDisconnected();
                    continueOrFinish();
                }
            }
        }
    };

    /**
     * Keeps the link only while the BLE manager reports both connected and ready; sleep mode is
     * set to true for type 0 and false for every other type. Otherwise the whole session
     * disconnects.
     */
    private void continueOrFinish() {
        if (getBleManager().isConnected() && getBleManager().isReady()) {
            getBleManager().setSleepMode(type == 0);
        } else {
            disconnect();
        }
    }

    private void initReceiver() {
        // Handler() binds to the constructing thread's looper, so onResult runs on that thread.
        receiver = new DecodeResultReceiver(new Handler());
        receiver.setListener(this);
    }

    @Override
    public void onResult(int resultCode, final Bundle resultData) {
        // Only result code 1000 is handled; any other code is ignored with no callback.
        if (resultCode == 1000) {
            if (listener == null)
                return;

            // A success code without a bundle is reported as a disconnect.
            if (resultData == null) {
                listener.onDisconnected();
                return;
            }

            final ArrayList<SensorReading> records = new ArrayList<>();

            String decodedDataString = resultData.getString(DecodeService.DECODE_DATA);

            // Guards against both an empty payload and the literal text "null", either of which
            // ends in onDisconnected instead of parsing.
            if (!TextUtils.isEmpty(decodedDataString) && !decodedDataString.equals("null")) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic List<SensorReading> type
                    // so Gson can build SensorReading elements.
                    Type listType = new com.google.gson.reflect.TypeToken<List<SensorReading>>() {
                }.getType();
                records.addAll((Collection<? extends SensorReading>) gson.fromJson(decodedDataString, listType));
                // Delivers a one-entry map keyed by this session's type, for example type 1 gives
                // {1: records}.
                listener.onDataReceived(serialNumber, new HashMap<Integer, ArrayList<SensorReading>>() {{
                    put(type, records);
                }});

                // After delivering data the listener is told the session is connecting again,
                // ready for more records.
                listener.onConnecting();
            }
            else
                listener.onDisconnected();
        }
    }

    @Override
    protected FenbedexDecoder createBleManager(Context context) {
        // The decoder is a shared instance, so setting callbacks here replaces those of any
        // earlier session that used it.
        final FenbedexDecoder decoder = FenbedexDecoder.getInstance(context);
        decoder.setGattCallbacks(new DeviceCallbacks() {
            @Override
            public void onDeviceConnected(BluetoothDevice device) {

            }

            @Override
            public void onDeviceConnecting(BluetoothDevice device) {
                final boolean reading = communicator instanceof BleConnection;
                // Gives the communicator a 10,000 ms (10 s) window for a response once the link
                // starts connecting.
                communicator.scheduleTimeout(10000L);
                connecting = true;
            }

            @Override
            public void onDeviceDisconnecting(BluetoothDevice device) {

            }

            @Override
            public void onDeviceDisconnected(BluetoothDevice device) {

                // If a BleConnection has not finished but still holds buffered bytes, they are
                // sent as one last record. This must run before communicator.disconnect(), which
                // clears the listener and would make sendResponse throw.
                if (communicator instanceof BleConnection && !((BleConnection) communicator).finished && ((BleConnection) communicator).pending != null && ((BleConnection) communicator).pending.size() > 0)
                    communicator.sendResponse(((BleConnection) communicator).pending.toByteArray());

                // Closes the BLE manager first, then detaches the communicator's listener, so any
                // later send from the communicator throws instead of writing.
                decoder.close();
                communicator.disconnect();
                if (listener != null)
                    listener.onReady();
            }

            @Override
            public void onLinkLossOccurred(BluetoothDevice device) {

            }

            @Override
            public void onDeviceNotSupported(BluetoothDevice device) {
                // Reports the device name as the error; for type 0 it also cancels the pending
                // timeout runnable when one is set.
                if (listener != null)
                    listener.onError(device.getName());

                if (type == 0 && timeoutRunnable != null)
                    timeoutHandler.removeCallbacks(timeoutRunnable);
            }

            @Override
            public void onBondingRequired(BluetoothDevice device) {

            }

            @Override
            public void onError(BluetoothDevice device, String message, int errorCode) {
                Log.d("Ble", "-------------->onError " + errorCode);
                // Error 133 is acted on only during connecting. A BleConnection is re-prepared and
                // reported as connected; any other communicator is reported as disconnected.
                if (errorCode == 133 && connecting) {
                    if (listener != null) {
                        if (communicator instanceof BleConnection) {
                            communicator.prepare();
                            listener.onConnected();
                        } else
                            listener.onDisconnected();
                    }
                }
            }

            @Override
            public void onBonded(BluetoothDevice device) {

            }

            @Override
            public void onDeviceReady(BluetoothDevice device) {
                // Order: prepare the communicator, clear connecting, wait 500 ms on the calling
                // thread, then send the protocol name. An interrupt only prints its stack trace,
                // and the command is still written.
                communicator.prepare();
                connecting = false;
                // Short pause before the protocol name is sent
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                decoder.writeCommand(communicator.getProtocolName());
            }

            @Override
            public void onDataReceived(BluetoothDevice device, byte[] data) {
                // Raw notification bytes are passed on unparsed; the communicator decides when a
                // full record exists.
                communicator.onDataReceived(data);
            }

            @Override
            public void onBondingFailed(BluetoothDevice device) {

            }

            @Override
            public void onServicesDiscovered(BluetoothDevice device, boolean secured) {

            }        });

        return decoder;
    }
}

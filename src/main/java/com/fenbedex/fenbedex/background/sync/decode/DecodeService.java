/*
 * Decodes device data off the main thread and returns the parsed records to the caller's receiver.
 * Static start helpers pack an action, a text or byte payload, a protocol or transfer type, a
 * serial number and a DecodeResultReceiver into an intent. onHandleIntent takes these one at a
 * time on the IntentService worker, picks a parser by action and protocol, and starts that parser
 * as its own Thread. Each parser gets a ResultHandler bound to that request's receiver. The
 * handler expects a Message whose obj is a List, serialises it to JSON and sends it back on the
 * main thread.
 */
package com.fenbedex.fenbedex.background.sync.decode;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;

import com.fenbedex.fenbedex.background.sync.decode.fenbedex.DecodeResultReceiver;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.k.DcRecordParser;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.k.ElevenCharRecordParser;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.k.MultiFormatRecordParser;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.k.TenCharRecordParser;
import com.google.gson.Gson;

import java.util.List;

public class DecodeService extends IntentService {
    private final ResultHandler resultHandler;
    /**
     * Static and not used for delivery. Each request's handler holds the receiver of that
     * request.
     */
    private static ResultReceiver resultReceiver;

    /**
     * The action strings are the dispatch keys in onHandleIntent, and an intent whose action
     * matches none of them does nothing.
     */
    public static final String ACTION_GLUC_DECODE_BYTE = "com.shenghuotech.fenbedex.action.GLUCDECODE_BYTE";
    public static final String ACTION_GLUC_DECODE_TEXT = "com.shenghuotech.fenbedex.action.GLUCDECODE_TEXT";
    public static final String GLUC_PROTOCOL_TYPE = "gluconext_protocol_type";

    public static final String ACTION_CLIP_DECODE = "com.shenghuotech.fenbedex.action.CLIPDECODE";
    public static final String TRANSFER_TYPE = "transfer_type";

    public static final String ACTION_MED_DECODE = "com.shenghuotech.fenbedex.action.MEDDECODE";
    public static final String ACTION_TEMP_DECODE = "com.shenghuotech.fenbedex.action.TEMPERATUREDECODE";

    /**
     * Extra keys shared by the start helpers and onHandleIntent. GLUC_SN is packed for every
     * helper, but only clip, med and temperature requests read it.
     */
    public static final String ENCODE_DATA = "encode_data";
    public static final String BYTE_DATA = "byte_data";
    public static final String RESULT_RECEIVER = "result_receiver";
    public static final String DECODE_DATA = "decode_data";
    public static final String GLUC_SN = "sn";


    /**
     * A clip request carries text data, a transfer type and a serial number, and is decoded by
     * ElevenCharRecordParser.
     */
    public static void startClipDecode(Context context, DecodeResultReceiver decodeResultReceiver, int transferType, String encodeData, String sn) {
        Bundle bundle = new Bundle();
        bundle.putInt(TRANSFER_TYPE, transferType);
        bundle.putString(ENCODE_DATA, encodeData);
        bundle.putString(GLUC_SN,sn);

        Intent intent = new Intent(context, DecodeService.class);
        intent.setAction(ACTION_CLIP_DECODE);
        // The receiver is put on the intent directly and the bundle is merged after it. Their keys
        // differ, so neither overwrites the other.
        intent.putExtra(RESULT_RECEIVER, decodeResultReceiver);
        intent.putExtras(bundle);
        // startService only queues the request; results arrive later through the receiver, or not
        // at all if the request is dropped.
        context.startService(intent);
    }


    /**
     * Only protocols 1 to 4 are decoded for text data; any other value is dropped in
     * onHandleIntent without a reply.
     */
    public static void startGlucoseTextDecode(Context context, DecodeResultReceiver decodeResultReceiver,
                                              int gluconextProtocol, String encodeData, String sn) {
        Bundle bundle = new Bundle();
        bundle.putInt(GLUC_PROTOCOL_TYPE, gluconextProtocol);
        bundle.putString(ENCODE_DATA, encodeData);
        bundle.putString(GLUC_SN,sn);

        Intent intent = new Intent(context, DecodeService.class);
        intent.setAction(ACTION_GLUC_DECODE_TEXT);
        intent.putExtra(RESULT_RECEIVER, decodeResultReceiver);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * Only protocols 0 and 5 are decoded for byte data; other values get no reply.
     */
    public static void startGlucoseByteDecode(Context context, DecodeResultReceiver decodeResultReceiver,
                                              int gluconextProtocol, byte[] byteData, String sn) {
        Bundle bundle = new Bundle();
        bundle.putInt(GLUC_PROTOCOL_TYPE, gluconextProtocol);
        bundle.putByteArray(DecodeService.BYTE_DATA, byteData);
        bundle.putString(GLUC_SN,sn);

        Intent intent = new Intent(context, DecodeService.class);
        intent.setAction(ACTION_GLUC_DECODE_BYTE);
        intent.putExtra(RESULT_RECEIVER, decodeResultReceiver);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * Carries only the text and serial number, with no protocol or transfer type, and is decoded
     * by TenCharRecordParser.
     */
    public static void startMedDecode(Context context, DecodeResultReceiver decodeResultReceiver, String encodeData, String sn) {
        Bundle bundle = new Bundle();
        bundle.putString(ENCODE_DATA, encodeData);
        bundle.putString(GLUC_SN,sn);

        Intent intent = new Intent(context, DecodeService.class);
        intent.setAction(ACTION_MED_DECODE);
        intent.putExtra(RESULT_RECEIVER, decodeResultReceiver);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    public DecodeService() {
        super(DecodeService.class.getSimpleName());
        resultHandler = new ResultHandler(null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or one without extras, is ignored, and no receiver is called.
        if (null == intent)
            return;

        final String action = intent.getAction();
        final Bundle extras = intent.getExtras();
        // Each request gets its own handler, bound to the receiver sent with that request.
        final ResultHandler resultHandler = new ResultHandler((ResultReceiver) intent.getParcelableExtra(RESULT_RECEIVER));
        if (null == extras)
            return;


        if (ACTION_CLIP_DECODE.equals(action)) {
            int transferType = extras.getInt(TRANSFER_TYPE);
            String encodeData = extras.getString(ENCODE_DATA);
            String sn = extras.getString(GLUC_SN);

            // The parser runs on its own thread, so onHandleIntent returns at once and the next
            // queued request can start while this one is still decoding. Results therefore reach
            // receivers in the order the threads finish.
            Thread decodeRunnable = new ElevenCharRecordParser(transferType, sn, encodeData, resultHandler);
            decodeRunnable.start();
            return;
        }

        if (ACTION_GLUC_DECODE_TEXT.equals(action)) {
            Thread decodeRunnable;
            // -1 is the fallback when the extra is missing; it hits the default branch and the
            // request is dropped.
            int protocol = extras.getInt(GLUC_PROTOCOL_TYPE, -1);
            String encodeData = extras.getString(ENCODE_DATA);

            // The case value is passed through unchanged; protocol 3, for example, builds
            // MultiFormatRecordParser(3, text, handler).
            switch (protocol) {
                case 1:
                    decodeRunnable = new MultiFormatRecordParser(1, encodeData, resultHandler);
                    break;
                case 2:
                    decodeRunnable = new MultiFormatRecordParser(2, encodeData, resultHandler);
                    break;
                case 3:
                    decodeRunnable = new MultiFormatRecordParser(3, encodeData, resultHandler);
                    break;
                case 4:
                    decodeRunnable = new MultiFormatRecordParser(4, encodeData, resultHandler);
                    break;
                default:
                    return;
            }

            decodeRunnable.start();
            return;
        }

        if (ACTION_GLUC_DECODE_BYTE.equals(action)) {
            Thread decodeRunnable;
            int protocol = extras.getInt(GLUC_PROTOCOL_TYPE, -1);
            byte[] byteData = extras.getByteArray(BYTE_DATA);

            // Byte payloads use the same parser class as text, through its byte-array constructor.
            switch (protocol) {
                case 0:
                    decodeRunnable = new MultiFormatRecordParser(0, byteData, resultHandler);
                    break;
                case 5:
                    decodeRunnable = new MultiFormatRecordParser(5, byteData, resultHandler);
                    break;
                default:
                    return;
            }

            decodeRunnable.start();
            return;
        }

        if (ACTION_MED_DECODE.equals(action)) {
            String encodeData = extras.getString(ENCODE_DATA);
            String sn = extras.getString(GLUC_SN);

            // Unlike the clip and temperature parsers, this one takes no transfer type, and the
            // serial number comes first.
            Thread decodeRunnable = new TenCharRecordParser(sn,encodeData, resultHandler);
            decodeRunnable.start();
            return;
        }

        if(ACTION_TEMP_DECODE.equals(action)){
            // Same extras as a clip request, but decoded by DcRecordParser. getInt gives 0 when no
            // transfer type was supplied.
            int transferType = extras.getInt(TRANSFER_TYPE);
            String encodeData = extras.getString(ENCODE_DATA);
            String sn = extras.getString(GLUC_SN);

            Thread decodeRunnable = new DcRecordParser(transferType, sn, encodeData, resultHandler);
            decodeRunnable.start();

        }
    }


    /**
     * Static, so it holds no reference to the service, which can be destroyed once its queue
     * empties while parser threads are still running.
     */
    private static class ResultHandler extends Handler{
        private final ResultReceiver receiver;

        ResultHandler(ResultReceiver receiver) {
            // Bound to the main looper, so handleMessage runs on the main thread whichever thread
            // the parser posts from.
            super(Looper.getMainLooper());
            this.receiver = receiver;
        }

        @Override
        public void handleMessage(Message msg) {
            // The raw List cast accepts any element type, and a null obj serialises to the JSON
            // text null.
            List<?> decodeData = (List)msg.obj;

            Bundle bundle = new Bundle();
            Gson gson = new Gson();
            bundle.putString(DECODE_DATA,gson.toJson(decodeData));

            // Without a receiver the decoded data is discarded; 1000 is the only result code this
            // handler sends.
            if (receiver != null)
                receiver.send(1000, bundle);
        }
    }
}

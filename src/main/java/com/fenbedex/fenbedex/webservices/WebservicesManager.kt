/*
 * Wraps a socket.io connection and a plain HTTP POST so that callers get server replies as JSON
 * through a success or error listener. connect opens the socket, optionally asking for LZ4
 * compression, and emit then sends events over that socket, which is held in shared state. Every
 * reply string, compressed or not, goes to the main thread through mainHandler and is judged by
 * ResponseRunnable: an "error" key or a missing "success":"OK" goes to the error listener. A
 * synchronized list of pending event names lets callers drop repeats of an event still waiting for
 * its ack, and the loading dialog and analytics calls are placed around each request.
 */
package com.fenbedex.fenbedex.webservices

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.fenbedex.fenbedex.R
import com.fenbedex.fenbedex.app.App
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity
import com.fenbedex.fenbedex.manager.AnalyticsManager
import com.fenbedex.fenbedex.manager.DialogManager
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.Collections
import net.jpountz.lz4.LZ4Factory
import org.json.JSONObject

/**
 * Single shared instance reached through getInstance or obtain; the private constructor keeps
 * callers from making a second socket holder.
 */
class WebservicesManager private constructor() {

    /**
     * Chosen per call to connect and emit, and it decides both the shape of the outgoing arguments
     * and how the reply arguments are read.
     */
    enum class CompressionMode {
        NO_COMPRESSION,
        LZ4_COMPRESSION
    }

    interface SuccessListener {
        @Throws(Exception::class)
        fun onSuccess(jsonData: JSONObject?)
    }

    fun interface ErrorListener : RequestListener

    /**
     * Every listener callback and loading-dialog change is posted here, so UI work runs on the
     * main looper whatever socket or worker thread the reply arrived on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val lz4Factory = LZ4Factory.fastestInstance()
    private val lz4Compressor = lz4Factory.fastCompressor()
    /**
     * The safe decompressor needs a maximum output length, which is why each decompress call below
     * passes the reported size plus a margin.
     */
    private val lz4Decompressor = lz4Factory.safeDecompressor()

    /**
     * Holds the names of events sent but not yet acknowledged; emit checks and adds under the
     * list's own lock so two threads cannot both pass the duplicate check for the same event.
     */
    private val pendingEvents: MutableList<String> = Collections.synchronizedList(ArrayList<String>())

    var socket:Socket? = null
        private set
    /**
     * A JVM system property, when set, takes precedence over the assigned URL on every read.
     */
    var socketUrl:String? = null
        get() = System.getProperty("fenbedex.server") ?: field

    /**
     * Requires data to hold a "token" string, otherwise getString throws and the outer catch
     * reports the message to onError; the same dataConfig must later be used in emit so both sides
     * agree on the payload format.
     */
    fun connect(data: JSONObject, onSuccess: SuccessListener, onError: ErrorListener, dataConfig:CompressionMode) {
        try {
            val token = data.getString("token")

            val opts = IO.Options()
            opts.secure = true
            // forceNew gives a fresh manager on each connect instead of reusing a cached one for
            // the same URL.
            opts.forceNew = true
            opts.reconnection = true
            opts.transports = arrayOf("websocket")
            opts.query = "token=$token"

            if (dataConfig==CompressionMode.LZ4_COMPRESSION) {
                try {
                    val config = JSONObject()
                    config.put("server_emit_type", "compression")
                    config.put("method", "lz4")

                    // The config object is appended as its JSON text, e.g.
                    // token=abc&config={"server_emit_type":"compression","method":"lz4"}, telling
                    // the server to send compressed payloads.
                    opts.query = opts.query + "&config=" + config
                } catch (e:Exception) {
                    // catch json exception
                    Log.d("MyAppTAG", "WebservicesManager -> connectWebsocket error LZ4 -> $e")
                }
            }

            socket = IO.socket(socketUrl, opts)

            socket?.let{
                // The reply sits in args[1]; under LZ4 args[1] holds the compressed bytes and
                // args[2] their uncompressed length.
                it.on("WELCOME") { args ->
                    AnalyticsManager.getInstance().sendEvent("socket:connect:welcome")
                    if (dataConfig==CompressionMode.NO_COMPRESSION) postResult(args[1] as String, onSuccess, onError)
                    else if (dataConfig==CompressionMode.LZ4_COMPRESSION)
                        // The output limit is the reported length plus 1024, so a reported 5000
                        // bytes allows up to 6024 decompressed bytes.
                        postResult(String(lz4Decompressor.decompress(args[1] as ByteArray, (args[2] as Int) + (1024*1)), Charsets.UTF_8), onSuccess, onError)
                }

                // An error payload matching the compression mode is passed through
                // ResponseRunnable like a normal reply; any other shape falls through to
                // restarting the app at the splash screen.
                it.on("error") { args ->
                    if (dataConfig==CompressionMode.NO_COMPRESSION && args[0] is String) {
                        postResult(args[0] as String, onSuccess, onError)
                    } else if (dataConfig==CompressionMode.LZ4_COMPRESSION && args[0] is ByteArray) {
                        postResult(String(lz4Decompressor.decompress(args[0] as ByteArray, (args[1] as Int) + (1024*1)), Charsets.UTF_8), onSuccess, onError)
                    } else {
                        val intent = Intent(App.getInstance().getContext(), SplashScreenActivity::class.java)
                        // NEW_TASK is needed because the intent is built from the application
                        // context, and CLEAR_TASK drops the existing activity stack so the splash
                        // screen starts clean.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        App.getCurrentActivity().startActivity(intent)
                        App.getCurrentActivity().overridePendingTransition(R.anim.fade_in, R.anim.nothing)
                    }
                }

                it.on("connect_error") { it1 ->
                    AnalyticsManager.getInstance().sendEvent("socket:connect:error")
                    try {
                        val obj = JSONObject()
                        obj.put("error", "CONNECTION ERROR (APP)")
                        // The connection failure is turned into a JSON reply with an "error" key
                        // so ResponseRunnable routes it to onError like any server error.
                        postResult(obj.toString(), onSuccess, onError)
                    } catch (e1:Exception) {
                        Log.d("error", e1.toString())
                    }
                }

                it.on("disconnect") { _ ->
                    AnalyticsManager.getInstance().sendEvent("socket:connect:disconnect")
                    // disconnect() calls off(), which removes every listener registered here,
                    // including the reconnect ones, so events are only heard again after a new
                    // connect.
                    disconnect()
                }

                // The reconnect listeners are stateless objects that only send analytics events.
                it.on("reconnect", ReconnectListener)
                it.on("reconnect_attempt", ReconnectAttemptListener)
                it.on("reconnecting", ReconnectingListener)
                it.on("reconnect_error", ReconnectErrorListener)
                it.on("reconnect_failed", ReconnectFailedListener)
            }

            // Handlers are registered before connecting so an early WELCOME or connect_error is
            // not missed.
            socket?.connect()

        } catch (e:Exception) {
            // Any failure while building options or the socket goes straight to onError on the
            // calling thread, not through mainHandler.
            onError.onError(e.message)
        }
    }

    /**
     * Clearing pendingEvents first means acks that never arrive no longer block later emits with
     * preventWarning set.
     */
    fun disconnect() {
        pendingEvents.clear()
        socket?.let{
            it.off()
            it.disconnect()
        }
    }

    /**
     * Needs connect to have run first, since socket!! throws when it is null; that exception is
     * caught below and reported through onError.
     */
    fun emit(event:String, data: JSONObject?, dataConfig:CompressionMode, success_listener: SuccessListener?, onError: ErrorListener, show_loading:Boolean, preventWarning:Boolean) {
        try {
            synchronized(pendingEvents) {
                // With preventWarning, a second emit of an event still awaiting its ack is dropped
                // silently with no listener called; without it the name is added again and each
                // ack removes one copy.
                if (preventWarning && pendingEvents.contains(event)) return
                pendingEvents.add(event)
            }

            if (show_loading) mainHandler.post ( ShowLoadingRunnable )

            // Passed to ResponseRunnable so it can log results for emits only and tag them with
            // the event and compression mode.
            val requestDataReference = JSONObject()
            requestDataReference.put("source", "emit")
            requestDataReference.put("event", event)
            requestDataReference.put("compression_method", dataConfig.toString())

            var dataToLogAnalytics: Any? = data
            // Keeps analytics small: with 10 records the full data is logged, with 25 only
            // {"number_new_records":25} is sent.
            if (event == "ADD_MANY_RECORDS" && data != null) {
                val inserted_records = data.getJSONArray("records").length()
                when {
                    // overall logs will be less
                    inserted_records <= 10 -> {
                    }
                    else -> {
                        dataToLogAnalytics = JSONObject().put("number_new_records", inserted_records)
                    }
                }
            }

            AnalyticsManager.getInstance().sendEvent("webservice:emit:send", JSONObject()
                .put("data", dataToLogAnalytics)
                .put("event", event)
                .put("compression_method", dataConfig.toString()))

            if (dataConfig==CompressionMode.NO_COMPRESSION) {
                // A null payload is sent as an empty string; the ack's first argument is expected
                // to be the JSON reply text.
                socket!!.emit(event, data ?: "", Ack { args ->
                    try {
                        AnalyticsManager.getInstance().sendEvent("webservice:emit:received", JSONObject()
                            .put("event", event))

                        if (show_loading) mainHandler.post ( LoadingHideOnEmit )
                        postResultOnMain(requestDataReference, args[0] as String, success_listener, onError)
                        // The event is freed only after the reply has been queued, so a repeat
                        // emit is still blocked until the ack arrives.
                        pendingEvents.remove(event)
                    } catch (e:Exception) {
                        try {
                            AnalyticsManager.getInstance().sendEvent("webservice:emit:received:error", JSONObject()
                                .put("error", e.toString())
                                .put("event", event)
                                .put("compression_method", dataConfig.toString()))
                        } catch (e:Exception) {}
                        pendingEvents.remove(event)
                        // Errors inside the ack, such as a bad cast of args[0], are reported on
                        // the main thread to match the normal reply path.
                        mainHandler.post { onError.onError(e.message) }
                    }
                })
            } else if (dataConfig==CompressionMode.LZ4_COMPRESSION) {
                var dataSize = 0L
                var inputBytes:ByteArray? = null

                // With no data, inputBytes stays null and size stays 0, so the event carries only
                // the config object.
                data?.let {
                    val object_data_string = it.toString()
                    val inputBytesArray = object_data_string!!.toByteArray(Charsets.UTF_8)
                    inputBytes = lz4Compressor.compress(inputBytesArray)

                    // The size sent is the uncompressed UTF-8 length, which the server needs to
                    // decompress the payload.
                    dataSize = inputBytesArray.size.toLong()
                }

                val config = JSONObject()
                config.put("server_emit_type", "compression")
                config.put("method", "lz4")
                config.put("size", dataSize)

                socket!!.emit(event, config, inputBytes , Ack { args ->
                    try {
                        AnalyticsManager.getInstance().sendEvent("webservice:emit:received", JSONObject()
                            .put("event", event))

                        if (show_loading) mainHandler.post ( LoadingHideOnEmitLz4 )

                        // The ack carries compressed bytes and their uncompressed length; the
                        // margin here is 2048, so a reported 3000 bytes allows up to 5048.
                        postResultOnMain(requestDataReference, String(lz4Decompressor.decompress(args[0] as ByteArray, (args[1] as Int) + (1024*2)), Charsets.UTF_8), success_listener, onError)
                        pendingEvents.remove(event)
                    }  catch (e:Exception) {
                        try {
                            AnalyticsManager.getInstance().sendEvent("webservice:emit:received:error", JSONObject()
                                .put("error", e.toString())
                                .put("event", event)
                                .put("compression_method", dataConfig.toString()))
                        } catch (e:Exception) {}
                        pendingEvents.remove(event)
                        mainHandler.post { onError.onError(e.message) }
                    }
                })
            }
        } catch (e:Exception) {
            try {
                AnalyticsManager.getInstance().sendEvent("webservice:emit:send:error", JSONObject()
                    .put("error", e.toString())
                    .put("event", event)
                    .put("compression_method", dataConfig.toString()))
            } catch (e:Exception) {}
            // Frees the event so a failed send does not block later emits of the same name.
            pendingEvents.remove(event)
            if (show_loading) mainHandler.post ( LoadingHideOnEmit )
            // Unlike the ack paths, this error is reported on the calling thread.
            onError.onError(e.message)
        }
    }

    /**
     * Runs the request on a new thread, and the reply body, whatever its status code, is judged by
     * ResponseRunnable on the main thread.
     */
    fun postJson(url_string:String, data: JSONObject?, successListener: SuccessListener, errorListener: ErrorListener, show_loading:Boolean) {
        if (show_loading) DialogManager.getInstance().showLoader()
        Thread(Runnable {
            try {
                val url = URL(url_string)
                val urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.requestMethod = "POST"
                urlConnection.doInput = true

                // headers
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // doOutput is set only when there is a body, so a null data posts with no body.
                if (data!=null) {
                    urlConnection.doOutput = true
                    // body
                    val bytes = data.toString().toByteArray(StandardCharsets.UTF_8)
                    val os = urlConnection.outputStream
                    os.write(bytes)

                    os.flush()
                    os.close()
                }

                urlConnection.connect()

                val status_code = urlConnection.responseCode
                var responseString = ""
                // A 2xx status reads the normal stream, any other status reads the error stream,
                // so a server error body containing an "error" key still reaches errorListener
                // through ResponseRunnable.
                if (status_code in 200..299) {
                    responseString = urlConnection.inputStream.use { readText(it) }
                } else {
                    responseString = urlConnection.errorStream.use { readText(it) }
                }
                urlConnection.disconnect()

                postResult(responseString, successListener, errorListener)
            } catch (e:Exception) {
                // Exceptions here reach errorListener on this worker thread, not through
                // mainHandler.
                errorListener.onError(e.message)
            }

            // Runs after both success and failure, so the loader shown at the start is always
            // hidden.
            if (show_loading) mainHandler.post ( LoadingHideOnPost )
        }).start()
    }

    /**
     * Analytics-only handlers for the socket's reconnect lifecycle events, shared across
     * connections.
     */
    private object ReconnectListener : Emitter.Listener {
        override fun call(vararg args: Any?) {
            AnalyticsManager.getInstance().sendEvent("socket:reconnect:welcomeBack")
        }
    }

    private object ReconnectAttemptListener : Emitter.Listener {
        override fun call(vararg args: Any?) {
            AnalyticsManager.getInstance().sendEvent("socket:reconnectAttempt:welcomeBack")
        }
    }

    private object ReconnectingListener : Emitter.Listener {
        override fun call(vararg args: Any?) {
            AnalyticsManager.getInstance().sendEvent("socket:reconnectiing:welcomeBack")
        }
    }

    private object ReconnectErrorListener : Emitter.Listener {
        override fun call(vararg args: Any?) {
            AnalyticsManager.getInstance().sendEvent("socket:reconnectError:welcomeBack")
        }
    }

    private object ReconnectFailedListener : Emitter.Listener {
        override fun call(vararg args: Any?) {
            AnalyticsManager.getInstance().sendEvent("socket:reconnectFailed:welcomeBack")
        }
    }

    /**
     * The loading runnables are single objects, so each post reuses the same instance.
     */
    private object ShowLoadingRunnable : Runnable {
        override fun run() {
            DialogManager.getInstance().showLoader()
        }
    }

    private object LoadingHideOnEmit : Runnable {
        override fun run() {
            DialogManager.getInstance().fadeOutAndDismiss()
        }
    }

    private object LoadingHideOnPost : Runnable {
        override fun run() {
            DialogManager.getInstance().fadeOutAndDismiss()
        }
    }

    private object LoadingHideOnEmitLz4 : Runnable {
        override fun run() {
            DialogManager.getInstance().fadeOutAndDismiss()
        }
    }

    /**
     * Runs on the main thread and turns a raw reply string into a call of exactly one listener, or
     * none when a listener is null.
     */
    private class ResponseRunnable(private val data: String, private val success_listener: SuccessListener?, private val requestDataReference: JSONObject?, private val error_listener: ErrorListener?) : Runnable {
        override fun run() {
            try {
                // Text that is not a JSON object makes this throw and lands in the catch, which
                // reports it as an error.
                var response_object = JSONObject(data)

                // An "error" key wins even if "success" is also present.
                if (response_object.has("error")) {
                    throw Exception(response_object.getString("error"))
                } else if (response_object.has("success") && response_object.getString("success")=="OK") {
                    (success_listener as WebservicesManager.SuccessListener?)?.onSuccess(response_object)

                    // Only emits carry a reference whose source is "emit"; connect and postJson
                    // pass null, so no result analytics are sent for them.
                    if (requestDataReference!=null && requestDataReference.optString("source")=="emit") {
                        // only run analytics if refference exists (emit only)
                        val event = requestDataReference.getString("event")
                        // For these two events, more than 10 collected records are logged as just
                        // their count, e.g. {"number_records":40}; this runs after onSuccess, so
                        // the listener still saw the full object.
                        if ((event == "ADD_MANY_RECORDS" || event == "GET_COLLECTED_DATA")) {
                            val number_records = response_object.getJSONArray("collected_data").length()
                            when {
                                // overall logs will be less
                                number_records <=10 -> { }
                                else -> {
                                    response_object = JSONObject().put("number_records", number_records)
                                }
                            }
                        }

                        AnalyticsManager.getInstance().sendEvent("webservice:emit:results", JSONObject()
                            .put("data", response_object)
                            .put("is_success", true)
                            .put("event", event)
                            .put("compression_method", requestDataReference.getString("compression_method")))
                    }
                } else {
                    // A reply with neither "error" nor "success":"OK" counts as a failure with
                    // this message.
                    throw Exception("NO SUCCESS OK")
                }
            } catch (e:Exception) {
                // The catch also handles exceptions thrown by onSuccess itself, so such a failure
                // reaches the error listener too.
                if (requestDataReference!=null && requestDataReference.optString("source")=="emit") {
                    try {
                        AnalyticsManager.getInstance().sendEvent("webservice:emit:results:error", JSONObject()
                            .put("error", e.toString())
                            .put("is_success", false)
                            .put("event", requestDataReference.getString("event"))
                            .put("compression_method", requestDataReference.getString("compression_method")))
                    } catch (e:Exception) {}
                }

                Log.d("MyAppTAG", "WebservicesManager -> ${e.toString()}")
                if (error_listener!=null) {
                    error_listener.onError(e.message)
                }
            }
        }
    }

    /**
     * Reads until read returns -1 and does not close the stream; the callers close it through use.
     */
    private fun readText(inputStream: InputStream): String {
        var buffersize = 4*1024 // 4kB
        var buffer = ByteArray(buffersize)
        // collect all bytes first so multi-byte characters split across reads decode correctly
        val responseBytes = ByteArrayOutputStream()

        var read = inputStream.read(buffer)
        while (read != -1) {
            responseBytes.write(buffer, 0, read)
            read = inputStream.read(buffer)
        }
        return String(responseBytes.toByteArray(), StandardCharsets.UTF_8)
    }

    /**
     * Used where there is no emit reference, so ResponseRunnable skips the emit analytics.
     */
    private fun postResult(data: String, success_listener: SuccessListener?, error_listener: ErrorListener?) {
        postResultOnMain(null, data, success_listener, error_listener)
    }

    /**
     * Queues the reply on the main looper; replies are handled in the order they are posted.
     */
    private fun postResultOnMain(requestDataReference: JSONObject?, data: String, success_listener: SuccessListener?, error_listener: ErrorListener?) {
        mainHandler.post ( ResponseRunnable(data, success_listener, requestDataReference, error_listener) )
    }

    /**
     * The instance is created lazily on the first call and reused after that.
     */
    companion object {
        private var instance: WebservicesManager? = null

        @JvmStatic
        fun getInstance(): WebservicesManager {
            if (instance == null) {
                instance = WebservicesManager()
            }

            return instance!!
        }

        /**
         * Another name for getInstance that returns the same instance.
         */
        fun obtain() = getInstance()
    }
}

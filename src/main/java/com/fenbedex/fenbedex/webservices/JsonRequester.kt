/*
 * Sends JSON POST requests on a background thread and delivers the parsed reply on the main
 * thread. sendPost can show a loader, writes the body, reads the response through readFully, then
 * posts a ResponseRunnable to the main-looper handler, which parses the JSON and calls the success
 * or error listener. StopRunnable is posted afterwards to dismiss the loader. Callers get the
 * shared instance from obtain().
 */
package com.fenbedex.fenbedex.webservices

import android.os.Handler
import android.os.Looper
import com.fenbedex.fenbedex.manager.DialogManager
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets

class JsonRequester private constructor() {

    interface SuccessListener {
        @Throws(Exception::class)
        fun onSuccess(response: JSONObject)
    }

    interface ErrorListener {
        fun onError(message: String?)
    }

    companion object {

        private var instance: JsonRequester? = null

        /**
         * Creates the instance on the first call and returns that same instance on later calls.
         */
        fun obtain(): JsonRequester {
            return if (instance == null) {
                instance = JsonRequester()
                instance!!
            } else {
                instance!!
            }
        }
    }

    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    @Throws(Exception::class)
    private fun readFully(input: InputStream): String {
        val result = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        var readed: Int
        while (true) {
            readed = input.read(buffer)
            if (readed == -1)
                break
            result.write(buffer, 0, readed)
        }
        // decode once so multi-byte characters split across reads stay intact
        return String(result.toByteArray(), StandardCharsets.UTF_8)
    }

    private fun postResult(result: String, listener: SuccessListener?, errorListener: ErrorListener?) {
        handler.post(ResponseRunnable(result, listener, errorListener))
    }

    /**
     * The loader is shown on the calling thread; it is hidden on the main thread once the worker
     * finishes, whether the request succeeded or failed.
     */
    fun sendPost(urlItem: String, jsonObject: JSONObject?, listener: SuccessListener?, errorListener: ErrorListener, withEffect: Boolean) {
        if(withEffect) DialogManager.instance.showLoader()
        object : Thread() {
            override fun run() {
                try {
                    val url = URL(urlItem)
                    val urlConnection: HttpURLConnection

                    urlConnection = url.openConnection() as HttpURLConnection

                    urlConnection.requestMethod = "POST"
                    urlConnection.doInput = true
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8")

                    // A body is written only when one is given, and doOutput must be set before
                    // the output stream is requested.
                    if (jsonObject != null) {
                        urlConnection.doOutput = true
                        val outputStream = urlConnection.outputStream
                        outputStream.write(jsonObject.toString().toByteArray(StandardCharsets.UTF_8))
                        outputStream.flush()
                        outputStream.close()
                    }

                    urlConnection.connect()
                    // For a status outside 200..299 the error stream is read, and that body still
                    // goes through ResponseRunnable, so a 404 with a JSON body reaches onSuccess.
                    val response = if (urlConnection.responseCode >= 200 && urlConnection.responseCode < 300) {
                        urlConnection.inputStream.use { readFully(it) }
                    } else {
                        urlConnection.errorStream.use { readFully(it) }
                    }
                    urlConnection.disconnect()

                    postResult(response, listener, errorListener)

                } catch (e: Exception) {
                    // Connection and read failures call the error listener here on the worker
                    // thread, not on the main thread.
                    errorListener.onError(e.message)
                }
                // Posted after the response runnable, so the handler's queue dismisses the loader
                // only after the listener has run.
                if(withEffect) handler.post(StopRunnable)
            }
        }.start()
    }

    /**
     * JSON parse failures and exceptions thrown by onSuccess both end up in the error listener.
     */
    private class ResponseRunnable internal constructor(private val mResult: String, private val listener: SuccessListener?, private val errorListener: ErrorListener?) : Runnable {
        override fun run() {
            try {
                val responseJson = JSONObject(this.mResult)
                listener?.onSuccess(responseJson)
            } catch (e: Exception) {
                e.printStackTrace()
                errorListener?.onError(e.message)
            }
        }
    }

    private object StopRunnable : Runnable {
        override fun run() {
            DialogManager.instance.fadeOutAndDismiss()
        }
    }

}

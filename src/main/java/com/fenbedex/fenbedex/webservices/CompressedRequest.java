/*
 * Sends a request as an action name plus JSON body through WebservicesManager.emit. It also passes
 * a compression mode that defaults to LZ4 and a compressed flag that defaults to false.
 */
package com.fenbedex.fenbedex.webservices;

public class CompressedRequest extends ApiRequest {
    private WebservicesManager.CompressionMode compression = WebservicesManager.CompressionMode.LZ4_COMPRESSION;
    private boolean compressed;
    protected String action;

    @Override
    public void send(WebservicesManager.SuccessListener successListener, WebservicesManager.ErrorListener errorListener,
                     boolean showProgress) {
        WebservicesManager.Companion.obtain().emit(action, body, compression, successListener, errorListener, showProgress, compressed);
    }

    protected final void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }
}

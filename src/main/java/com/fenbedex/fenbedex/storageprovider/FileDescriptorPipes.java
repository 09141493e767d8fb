/*
 * Exposes Java streams as ParcelFileDescriptor pipes. A daemon thread copies between the stream
 * and the pipe end kept here, while the other end is returned to the caller.
 */
package com.fenbedex.fenbedex.storageprovider;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class FileDescriptorPipes {
    /**
     * Whoever reads the returned descriptor receives the bytes of input. The auto-closing write
     * end gives the reader end-of-file once the copy finishes.
     */
    public static ParcelFileDescriptor createInputPipe(InputStream input) throws IOException {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]);
        TransferThread t = new TransferThread(input, out);
        t.start();
        return pipe[0];
    }

    /**
     * Bytes written to the returned descriptor are copied into output until the writer closes it.
     */
    public static ParcelFileDescriptor createOutputPipe(OutputStream output) throws IOException {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(pipe[0]);
        TransferThread t = new TransferThread(in, output);
        t.start();
        return pipe[1];
    }

    static class TransferThread extends Thread {
        final InputStream input;
        final OutputStream output;

        TransferThread(InputStream input, OutputStream output) {
            super("ParcelFileDescriptor Transfer Thread");
            this.input = input;
            this.output = output;
            // A daemon thread does not keep the process alive if a copy blocks.
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                IOUtils.copy(input, output);
                output.flush();
            } catch (IOException e) {
                Log.e("TransferThread", "writing failed");
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(input);
                IOUtils.closeQuietly(output);
            }
        }
    }}

/*
 * Wraps an HttpEntity so that, while its body is written, each chunk passes through a counting
 * stream and the listener receives the running byte total. Everything else is delegated to the
 * wrapped entity.
 */
package com.garvenor.swanapp.utils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 上传时统计已写出的字节数
 */
public class ProgressOutHttpEntity extends HttpEntityWrapper {

    public interface ProgressListener {
        void transferred(long transferedBytes);
    }

    private final ProgressListener listener;

    public ProgressOutHttpEntity(HttpEntity entity, ProgressListener listener) {
        super(entity);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(new FilterOutputStream(out) {
            // The counter belongs to each writeTo call, so a repeated write starts counting from
            // zero.
            private long transferred;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Writing straight to the underlying stream matters here. FilterOutputStream's own
                // array write would pass each byte through write(int) and count it twice.
                out.write(b, off, len);
                transferred += len;
                // The listener runs on the writing thread after every chunk and gets the
                // cumulative count, not the chunk size.
                listener.transferred(transferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                transferred++;
                listener.transferred(transferred);
            }
        });
    }
}

package com.android.thinkive.framework.network.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An entity that tells its listener how many of its bytes have been written.
 */
public class ProgressEntity extends HttpEntityWrapper {

    public interface ProgressListener {
        void transferred(long num, long size);
    }

    private final ProgressListener mListener;

    public ProgressEntity(HttpEntity entity, ProgressListener listener) {
        super(entity);
        this.mListener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        final long size = getContentLength();
        super.writeTo(mListener == null ? out : new FilterOutputStream(out) {
            private long num;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                num += len;
                mListener.transferred(num, size);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                mListener.transferred(++num, size);
            }
        });
    }
}

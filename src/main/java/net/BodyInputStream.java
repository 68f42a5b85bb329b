package net;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The body stream of an HTTP response; closing it also ends the connection.
 */
public final class BodyInputStream extends FilterInputStream {
    public final ResponseViewHolder response;

    public BodyInputStream(ResponseViewHolder response, InputStream in) {
        super(in);
        this.response = response;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            ((java.net.HttpURLConnection) response.source).disconnect();
        }
    }
}

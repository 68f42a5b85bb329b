/*
 * Holds one of two unrelated things, chosen by the constructor. The view form inflates a layout,
 * adds it to a horizontal LinearLayout with an equal weight, and keeps its text view, its image
 * view and a presenter. The HTTP form wraps an HttpURLConnection and records its status code, its
 * message and its header pairs. getBody works only on the HTTP form, because it casts source to
 * HttpURLConnection.
 */
package net;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import presenter.PresenterOwner;
import app.listener.ActionClickListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ResponseViewHolder {
    /**
     * Holds the inflated View or the HttpURLConnection.
     */
    public final Object source;
    /**
     * Holds the presenter or the response message.
     */
    public final Object detail;
    public int code;
    /**
     * Holds the TextView or the list of header names; in the list, the name at each index belongs
     * with the value at the same index in values.
     */
    public final Object names;
    public final Object values;

    public InputStream getBody() {
        HttpURLConnection connection = (HttpURLConnection) source;
        InputStream stream;

        try {
            // HttpURLConnection throws here for error statuses, so the error stream is read
            // instead.
            stream = connection.getInputStream();
        } catch (IOException e) {
            stream = connection.getErrorStream();
        }

        // Returns null when neither stream exists. Otherwise the stream is returned wrapped
        // together with this holder.
        return ((stream == null) ? null : new BodyInputStream(this, stream));
    }

    public ResponseViewHolder(LayoutInflater inflater, LinearLayout container, PresenterOwner p1) {
        super();
        // -1 marks that this holder has no HTTP status.
        this.code = -1;
        // The view is inflated with no parent, so its layout params come from addView and are
        // LinearLayout params.
        this.source = inflater.inflate(2131492913, null);
        this.names = ((TextView) ((View) this.source).findViewById(2131296667));
        this.values = ((ImageView) ((View) this.source).findViewById(2131296477));
        container.addView ((View) this.source);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((View) this.source).getLayoutParams();
        // A weight of 1 with a width of 0 makes the sibling views share the width equally.
        layoutParams.weight = 1.00F;
        layoutParams.width = 0;
        ((View) this.source).setLayoutParams(layoutParams);
        this.detail = p1;
        ((View) this.source).setOnClickListener(new ActionClickListener(2, this));
    }

    public ResponseViewHolder(HttpURLConnection connection) throws IOException {
        super();
        this.names=new ArrayList<String>();
        this.values=new ArrayList<String>();
        this.source = connection;
        this.code = connection.getResponseCode();
        // getResponseCode returns -1 when the response is not valid HTTP; that case is stored as
        // 0.
        if (this.code == -1) {this.code = 0;}

        this.detail = connection.getResponseMessage();
        Iterator<Map.Entry<String, List<String>>> iterator = connection.getHeaderFields().entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, List<String>> entry = iterator.next();
            String headerName = entry.getKey();

            // HttpURLConnection reports the status line under a null key, so that entry is
            // skipped.
            if (headerName == null) {continue;}
            // Each value becomes its own pair, so a repeated header name appears once for every
            // value it has.
            for (String headerValue : entry.getValue()) {
                if (headerValue == null) {continue;}

                ((ArrayList<String>) this.names).add(headerName);
                ((ArrayList<String>) this.values).add(headerValue);
            }
        }
    }
}

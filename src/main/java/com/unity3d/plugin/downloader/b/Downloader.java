/*
 * Wraps one DefaultHttpClient whose request interceptor is handed this downloader in the
 * constructor, so settings set later by enableLogging can be reached from it at request time.
 * logSettings stays null until enableLogging, which replaces it with a new object on each call.
 */
package com.unity3d.plugin.downloader.b;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;

/**
 * HTTP client of the downloads. Each request is logged once logging is turned on.
 */
public final class Downloader {

    final DefaultHttpClient client = new DefaultHttpClient();
    LogSettings logSettings;

    public Downloader() {
        client.addRequestInterceptor(new LogInterceptor(this));
    }

    public final void enableLogging(final String tag, final int priority) {
        final LogSettings settings = new LogSettings();
        settings.tag = tag;
        settings.priority = priority;
        this.logSettings = settings;
    }

    public final HttpResponse execute(final HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    /**
     * One line: the method, the URI and each header.
     */
    static String describe(final HttpUriRequest request) {
        final StringBuilder line = new StringBuilder(request.getMethod()).append(' ').append(request.getURI());
        for (final Header header : request.getAllHeaders()) {
            line.append(' ').append(header.getName()).append(": ").append(header.getValue());
        }
        return line.toString();
    }

}

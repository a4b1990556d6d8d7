package com.unity3d.plugin.downloader.b;

import android.util.Log;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Logs each outgoing URI request through Downloader.describe, only when logSettings is set and
 * loggable for its tag and priority.
 */
final class LogInterceptor implements HttpRequestInterceptor {

    final Downloader downloader;

    private LogInterceptor(final Downloader downloader) {
        this.downloader = downloader;
    }

    /**
     * The marker is ignored.
     */
    LogInterceptor(final Downloader downloader, final byte marker) {
        this(downloader);
    }

    public final void process(final HttpRequest request, final HttpContext context) {
        final LogSettings l = this.downloader.logSettings;
        if(l != null && Log.isLoggable(l.tag, l.priority) && request instanceof HttpUriRequest) Log.println(l.priority, l.tag, Downloader.describe((HttpUriRequest)request));
    }

}

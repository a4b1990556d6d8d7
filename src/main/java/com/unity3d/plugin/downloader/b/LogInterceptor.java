/*
 * An HTTP request interceptor that, before each request is sent, writes a description of it to the
 * Android log using the tag and priority from the downloader's log settings. Nothing is logged
 * when no settings are set, when that tag and priority are not loggable, or when the request is
 * not an HttpUriRequest.
 */
package com.unity3d.plugin.downloader.b;

import android.util.Log;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

final class LogInterceptor implements HttpRequestInterceptor {

    final Downloader downloader;

    LogInterceptor(final Downloader downloader) {
        this.downloader = downloader;
    }

    public final void process(final HttpRequest request, final HttpContext context) {
        final LogSettings settings = this.downloader.logSettings;
        if(settings != null && Log.isLoggable(settings.tag, settings.priority) && request instanceof HttpUriRequest) Log.println(settings.priority, settings.tag, Downloader.describe((HttpUriRequest)request));
    }

}

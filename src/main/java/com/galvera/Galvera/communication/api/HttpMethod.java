/*
 * The two methods ApiClient sends; anything but POST goes out as GET.
 */
package com.galvera.Galvera.communication.api;

public enum HttpMethod {
    GET, POST
}

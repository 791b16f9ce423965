/*
 * Status codes sent to the page through NativeApi.finally and NativeApi.error; SUCCESS is 0 and
 * every other value marks an error.
 */
package com.renralia.joshige.baktn.webapi;

/**
 * WebAPIのステータスです。
 */

public enum WebApiStatus {
    SUCCESS(0),
    UNHANDLED_ERROR(1),
    CLASS_NOT_FOUND_ERROR(101),
    PARAM_ERROR(201);

    private final int statusCode;
    private WebApiStatus(int code) {
        this.statusCode = code;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

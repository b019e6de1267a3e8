/*
 * Checked exception whose message names the failing status, such as "request failed with status
 * 500".
 */
package com.brabetix.authenticcamera.data.remote.exception;

/**
 * A response whose message was not SUCCESS.
 */
public class ApiException extends Exception {

    public ApiException(int status) {
        super("request failed with status " + status);
    }
}

/*
 * Reply envelope of status, message and a T payload; Gson fills the private fields by reflection
 * from JSON keys of the same names.
 */
package com.brabetix.authenticcamera.data.remote.response;

/**
 * The JSON envelope the server answers with.
 */
public class ApiResponse<T> {
    private int status;
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}

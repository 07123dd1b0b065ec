/*
 * Holds the outcome of one call: an untyped response, an error flag and a message. All three are
 * fixed at construction and can only be read afterwards.
 */
package com.lorrolio.apps.igub2.objects;

public class ResponseObject {

    private Object response;
    private boolean error;
    private String message;

    public ResponseObject(Object response, boolean error, String message) {
        this.response = response;
        this.error = error;
        this.message = message;
    }

    public Object getResponse() {
        return response;
    }

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}

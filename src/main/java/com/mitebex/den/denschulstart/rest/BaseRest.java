package com.mitebex.den.denschulstart.rest;

/**
 * Base of every response body: success tells whether the call worked, error carries the server's
 * message otherwise.
 */
public class BaseRest {
    private boolean success;
    private String error;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}

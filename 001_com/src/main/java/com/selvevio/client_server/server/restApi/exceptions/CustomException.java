/*
 * Carries an error code, optional message parameters and an HTTP status as an unchecked exception,
 * and skips stack-trace capture to keep creation cheap.
 */
package com.selvevio.client_server.server.restApi.exceptions;

import org.springframework.http.HttpStatus;

public class CustomException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ExceptionCode code;
    private final String[] params;
    private final HttpStatus status;

    /**
     * Returning this without calling the superclass stops the stack from being recorded, so a
     * logged instance shows no stack trace.
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }

    /**
     * When no params are passed, the varargs become an empty array, not null, and the array is
     * stored as given.
     */
    public CustomException(ExceptionCode message, HttpStatus status, String... params) {
        this.code = message;
        this.params = params;
        this.status = status;
    }

    /**
     * Leaves code and params null, so readers of getCode or getParams must handle null for
     * instances built this way.
     */
    public CustomException(HttpStatus status) {
        this.code = null;
        this.params = null;
        this.status = status;
    }

    public ExceptionCode getCode() {
        return code;
    }

    public String[] getParams() {
        return params;
    }

    public HttpStatus getStatus() {
        return status;
    }
}

package com.selvevio.client_server.server.restApi.exceptions;

import org.json.JSONObject;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers a CustomException that leaves a controller with its HTTP status and, when it has one,
 * its code and text, e.g. 404 {"code":"BC005","message":"Node cannot be null"}.
 */
@RestControllerAdvice
public class CustomExceptionHandler {

    @ExceptionHandler(CustomException.class)
    public ResponseEntity<String> handleCustomException(CustomException e) {
        // An exception without a status is answered with 500.
        HttpStatus status = e.getStatus() != null ? e.getStatus() : HttpStatus.INTERNAL_SERVER_ERROR;
        // Without a code there is nothing to explain, so only the status is sent with an empty
        // body, as for 204.
        if (e.getCode() == null) {
            return ResponseEntity.status(status).build();
        }
        JSONObject body = new JSONObject().put("code", e.getCode().name()).put("message", e.getCode().message);
        // The params key is left out when there are none, rather than sent as an empty array.
        if (e.getParams() != null && e.getParams().length > 0) {
            body.put("params", e.getParams());
        }
        return ResponseEntity.status(status).contentType(MediaType.APPLICATION_JSON).body(body.toString());
    }
}

package com.mingle.inbox.model;

/**
 * Error body of the servers: {"message": "..."}.
 */
public class MingleErrorMessage {
    private String message;

    public String getMessage() {
        return message;
    }
}

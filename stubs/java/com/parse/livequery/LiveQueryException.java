/*
 * Stand-in for the unserved Parse LiveQuery client (com.parse.livequery): an error the LiveQuery
 * server reported, or a message the client could not read.
 */
package com.parse.livequery;

public class LiveQueryException extends Exception {

    public LiveQueryException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Checked exception for a failed server exchange; each constructor only passes its optional
 * message and cause on to Exception.
 */
package com.jalvidor.lectranetwork;

public class FipCommunicationException extends Exception {

    public FipCommunicationException() {}

    /**
     * The message can carry an unexpected HTTP status code as text, such as "404".
     */
    public FipCommunicationException(String message) {
        super(message);
    }

    public FipCommunicationException(Throwable cause) {
        super(cause);
    }

    public FipCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }

}

/*
 * Unchecked, message-only error that callBase passes to onWelvarenException.
 */
package com.welvaren.net;

public class WelvarenException extends RuntimeException {

    public WelvarenException(String message) {
        super(message);
    }
}

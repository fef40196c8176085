/*
 * A checked exception carrying only a message, declared by SDK.applicationOnCreate.
 */
package com.sdk.game.open.exception;

public class ParametersException extends Exception {

    public ParametersException(String message) {
        super(message);
    }
}

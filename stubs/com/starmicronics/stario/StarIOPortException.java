/*
 * Stand-in for the Star Micronics StarIO SDK (com.starmicronics.stario), which no registry serves.
 * Only what the app calls; written from the app's callers.
 */
package com.starmicronics.stario;

/** A failure to reach or use a Star printer; the message is shown to the user. */
public class StarIOPortException extends Exception {

    public StarIOPortException(String message) {
        super(message);
    }
}

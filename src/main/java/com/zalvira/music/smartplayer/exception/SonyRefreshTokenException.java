package com.zalvira.music.smartplayer.exception;

/** The Sony account's session could not be renewed: the user must sign in again. */
public class SonyRefreshTokenException extends Exception {
    public SonyRefreshTokenException(String message) {
        super(message);
    }
}

package com.zalvira.music.smartplayer.exception;

/** The Sony session token could not be refreshed: the account must sign in again. */
public class SonyRefreshTokenException extends Exception {
    public SonyRefreshTokenException(String message) {
        super(message);
    }
}

package com.cysavan.publiclib.exception;

/**
 * An error of a media engine, carrying the engine's error code in its message.
 */
public class MediaExceptionData extends Exception {

    public MediaExceptionData(int code) {
        // The code lives only in the text, e.g. "media engine error 3".
        super("media engine error " + code);
    }
}

package com.syvotec.woreply.utils;

/**
 * Receives the outcome of a VolleyPostUtils post: the response text, or the error.
 */
public interface Logger {
    void log(String response);

    void logError(String message, Throwable cause);
}

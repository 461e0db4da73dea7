package com.syvotec.woreply.utils;

/**
 * Result of a server request: the response text, or the exception that stopped it.
 */
public interface ErrorTextCallback {
    void onError(Exception e);

    void onText(String text);
}

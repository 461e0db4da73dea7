package com.syvotec.woreply.utils;

/**
 * Progress of a send: a status code (such as "start"), then the success text or the exception.
 */
public interface ExtendedCallback {
    void onSuccess(String successMsg);

    void onCode(String code);

    void onError(Exception e);
}

package com.syvotec.woreply.utils;

/**
 * Supplies the text a task posts, built at the moment the task runs.
 */
public interface TextSupplier {
    String get2();
}

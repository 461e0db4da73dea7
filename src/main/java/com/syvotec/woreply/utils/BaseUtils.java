package com.syvotec.woreply.utils;

/**
 * Declares no members and cannot be instantiated, only extended.
 */
public abstract class BaseUtils {
}

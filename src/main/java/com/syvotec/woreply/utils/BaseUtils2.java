/*
 * Empty abstract base class with no fields or methods of its own.
 */
package com.syvotec.woreply.utils;

public abstract class BaseUtils2 {
}
